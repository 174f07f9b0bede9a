package telvofen.ssl;

import java.util.Hashtable;

/**
 * Tax inputs for one order, sent by calculateTax the same way calculateShipping sends shipping
 * inputs.
 */
public class JTaxInfo {

        protected String state;
        protected int stateMax = 2;      // 2-char state code (mandatory)
        protected String zip;
        /**
         * JRequest keeps up to 19 characters for its zip, but this class keeps only five, so
         * "12345-6789" becomes "12345".
         */
        protected int zipMax = 5;        // 5-char zip code (mandatory)
        protected String merchant;       // merchant name
        protected int merchantMax = 39;
        protected double total;          // total amount of the order (mandatory)
		
        // blank constructor
        public JTaxInfo() {
                setTotal(0.0);
                setState("");
                setZip("");
                setMerchant("");   // optional
        }

        // constructor w/ no merchant name
        public JTaxInfo(double total, String state, String zip) {
                setTotal(total);
                setState(state);
                setZip(zip);
                setMerchant("");
        }

        // constructor w/ merchant name
        public JTaxInfo(double total, String state, String zip, String merchant) {
                setTotal(total);
                setState(state);
                setZip(zip);
                setMerchant(merchant);
        }

	// setting functions for tax information
	
	public void setState( String s ) {
		state = JUtil.boundString( s, stateMax );  	// 2-char state code (mandatory)
	}

	public void setZip(String z) {
                zip = JUtil.boundString(z, zipMax);     // 5-char zip code (mandatory)
        }

	public void setMerchant( String s ) { 
                merchant = JUtil.boundString( s, merchantMax );   // merchant name
	}

	public void setTotal( double t ) {
	       total = t;                            // total amount of the order (mandatory)
	}

	public String getState() {
		return state;
	}

	public String getZip() {
		return zip;
	}

	public String getMerchant() {
		return merchant;
	}

	public double getTotal() {
		return total;
	}

	// calculateTax:  Calculates the tax due for an order
	public double calculateTax(JRequest RM )
	{
		Hashtable CDRInput = new Hashtable();
		Hashtable CDROutput = null;

		/* Required fields */
		CDRInput.put("module", "tax");
		CDRInput.put("CF", RM.getConfigFile());
		// Merchant is never sent.
		CDRInput.put("state", getState());
		CDRInput.put("zip", getZip());
		CDRInput.put("total", new Double(total));

		try {
			JTransport t = new JTransport();
			CDROutput = t.SSLsend(CDRInput, RM);

			Double dtax;
			// Null output, a missing TAX key, a non-Double value or any exception all raise an
			// IllegalStateException, so they are not mistaken for a true zero tax.
			if(CDROutput == null) {
				throw new IllegalStateException("No response from tax module");
			}
			dtax = (Double) CDROutput.get("TAX");
			if(dtax != null) {
				return dtax.doubleValue();
			}
		}
		catch (Exception e) {
			throw new IllegalStateException("Tax calculation failed", e);
		}

		throw new IllegalStateException("No tax entry in tax module response");
	}
}
