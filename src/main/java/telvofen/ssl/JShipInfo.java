package telvofen.ssl;

import java.util.Hashtable;

/**
 * Shipping inputs for one order. calculateShipping sends them, with the config file from a
 * JRequest, and reads back the charge.
 */
public class JShipInfo {

        protected String country;
        protected int countryMax = 2;    // 2-char country code (mandatory)
        protected String state;
        protected int stateMax = 2;      // 2-char state code (mandatory)
        protected String merchant;       // merchant name (optional)
        protected int merchantMax = 39;
        protected double total;          // total amount of the order (mandatory)
        protected double weight;         // weight of the entire order (optional)
        protected int items;             // number of items in the order (optional)
        protected int carrier;           // for shipment quotes only (optional)
		
        // blank constructor
        public JShipInfo() {
                setCountry("");      // country is mandatory
                setState("");        // state is mandatory
                setMerchant("");     // merchant is optional
                setTotal(0.0);       // total is mandatory
                setWeight(0.0);      // optional; needed for shipment quotes with real-time carrier rates
                setItems(0);         // optional
                setCarrier(0);       // optional; needed for shipment quotes with real-time carrier rates
        }

        // constructor w/ mandatory fields, but no merchant name
        public JShipInfo(String country, String state, double total, double weight, int items, int carrier) {
                setCountry(country);
                setState(state);
                setMerchant("");     // no merchant name given; this sets a default value
                setWeight(weight);
                setTotal(total);
                setItems(items);
                setCarrier(carrier);
        }

        // this constructor used if you have a merchant name
        public JShipInfo(String country, String state, String merchant, double total, double weight, int items, int carrier) {
                setCountry(country);
                setState(state);
                setMerchant(merchant);
                setWeight(weight);
                setTotal(total);
                setItems(items);
                setCarrier(carrier);
        }

	// setting functions for shipping information
	
	public void setCountry( String c ) {
		// A longer code is cut, so "USA" becomes "US".
		country = JUtil.boundString( c, countryMax );  // 2-char country code (mandatory)
	}

	public void setState( String s ) {
		state = JUtil.boundString( s, stateMax );  	// 2-char state code (mandatory)
	}

	public void setMerchant( String s ) { 
                merchant = JUtil.boundString( s, merchantMax );   // merchant name (optional)
	}

	public void setWeight( double w ) {
	       weight = w;                          // weight of the entire order (optional)
	}

	public void setTotal( double t ) {
	       total = t;                            // total amount of the order (mandatory)
	}

	public void setItems( int i ) {
	       items = i;                            // number of items in the order (optional)
	}

	public void setCarrier( int c ) {
	       carrier = c;                          // for shipment quotes only (optional)
	}
	
	public String getCountry() {
		return country;
	}

	public String getState() {
		return state;
	}

	public String getMerchant() {
		return merchant;
	}

	public double getTotal() {
		return total;
	}

	public double getWeight() {
		return weight;
	}

	public int getItems() {
		return items;
	}

	public int getCarrier() {
		return carrier;
	}

	// calculateShipping:  Calculates the total shipping due for an order
	public double calculateShipping(JRequest RM )
	{
		// Values are boxed because the table holds only objects.
		Hashtable CDRInput = new Hashtable();
		Hashtable CDROutput = null;

		/* Required fields */
		CDRInput.put("module", "shipping");
		// RM also supplies the host, port, key file and certificate file that JTransport uses.
		CDRInput.put("CF", RM.getConfigFile());
		// Merchant is never sent. Items, weight and carrier go out even when left at 0.
		CDRInput.put("country", country);
		CDRInput.put("state", state);
		CDRInput.put("total", new Double(total));
		CDRInput.put("items", new Integer(items));
		CDRInput.put("weight", new Double(weight));
		CDRInput.put("carrier", new Integer(carrier));

		try {
			JTransport t = new JTransport();
			CDROutput = t.SSLsend(CDRInput, RM);

			Double dshipping;
			// SSLsend reports its own failures as a table holding only "ENUM". Such a table has no
			// SHIPPING entry, so it raises an IllegalStateException, as does null output.
			if(CDROutput == null) {
				throw new IllegalStateException("No response from shipping module");
			}
			// A SHIPPING value that is not a Double throws ClassCastException, which the catch
			// below turns into an IllegalStateException.
			dshipping = (Double) CDROutput.get("SHIPPING");
			if(dshipping != null) {
				return dshipping.doubleValue();
			}
		}
		catch (Exception e) {
			throw new IllegalStateException("Shipping calculation failed", e);
		}

		throw new IllegalStateException("No shipping entry in shipping module response");
	}

}
