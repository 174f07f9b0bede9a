package com.synonex.ecomm;

import telvofen.ssl.JCharge;
import telvofen.ssl.JOrder;
import telvofen.ssl.JOrderItem;
import telvofen.ssl.JPayment;
import telvofen.ssl.JRequest;

import com.synonex.ecomm.LinkPoint.pem2der;
import com.synonex.fm.FMPluginBroker;

import java.io.File;
import java.io.IOException;

/**
 * PSIGate is a very multi-faceted API. Calls are made on three separate
 * classes which between them provide access to *all* the possible structures
 * and data. This plugin attempts to make some generaliztions to meet the
 * common denominator of FileMaker data.
 */
public class PSIGateGateway	extends PaymentGateway {

	final String		test_hostname	="secure.psigate.com",
										live_hostname	="secure.psigate.com";

	private int			fChargeType		= 0;
	private boolean		isVoidSale		= false;

	private final int	CERTIFICATE_FILE	= 1;
    private final int	KEY_FILE		= 2;



	public PaymentResponse	sendTransaction() {
		debug("sendTransaction","Creating PSIGate Transaction",false);

		return this.authorize();
	}



	public PSIGateResponse	authorize(){

		PSIGateResponse	response	= new PSIGateResponse();

		try{

			this.fChargeType	= this.translateChargeType();
			this.isVoidSale		= this.fChargeType == 9;

            //make sure the key and certificate files exist, converting the PEM file if needed
            this.checkPemFile(this.getLogin() == null ? null : this.getLogin().trim());

			//Now process the request
			JRequest	request	= this.createJRequest();
			debug("authorize","Request created",false);

			JOrder	order	= this.createJOrder();
			debug("authorize","Order created",false);

			if( this.fChargeType != 9 ){
				//set total
				request.setChargeTotal(this.stringToDouble(this.getAmount()));

				//Ensure subtotal is sum of all items
				order.setSubtotal(request.getChargeTotal()-order.getTax()-order.getShipping());
			}

			//do order items
			order.addItems(this.createJOrderItem());
			debug("authorize","Order Item created",false);

			this.dumpTransaction(request,order);

			JPayment	payment	= new JPayment();

			JCharge		charge	= payment.processTransaction(request,order);
			debug("authorize","Response from PSIGate server received: Result = "+charge.getApproved()
										+" - "+charge.getError()+"; Order # = "+charge.getOrdernum(),false);

			response.setNativeResponseObject(charge);

		 } catch(Exception e){
			this.debug("PSIGate:authorize", e.getMessage(), true);
			response.setResponseCode(3);
			response.setResponseText("Plugin Error: "+e.getMessage());
		}

		return response;
	}


	//-----------------------  Request Creation  -----------------------------

	/**
	 * Creates the JRequest structure that holds all of the transaction
	 * identification and authentication data needed to process transactions.
	 */
	private JRequest	createJRequest() throws PSIGateException{

		JRequest	request	= new JRequest();

		try{

			//have to have a store ID
			String	store_id	= this.getLogin();
			if( store_id == null || store_id.length() == 0 ){
				throw new PSIGateException("Missing merchant store ID (login id)");}
			store_id	= store_id.trim();

			//set config file and type
			request.setConfigFile(store_id);
			request.setChargeType(this.translateChargeType());

			request.setHost( this.sendTestRequest()?this.test_hostname:this.live_hostname );

			// force a Approved result if it's test Mode and it's a VOID sale
			if( this.sendTestRequest() && this.isVoidSale ){
				request.setResult(1);}

			//do card and address fields only if not a void sale transaction
			if( this.isVoidSale == false ){
				//credit card info
				request.setCardNumber(this.getCC());

				//get expiry info
				request.setExpMonth(this.monthFromDate(this.getExp()));
				String	exp_year= this.yearFromDate(this.getExp());

				if( exp_year.length() > 2 ){
					exp_year	= exp_year.substring(2);}

				request.setExpYear(exp_year);

				//add reference number if it exists
				String	ref_no	= this.getTransactionId();
				if( ref_no != null && ref_no.length() > 0 ){
					request.setReferenceNumber(ref_no);}

				//add email
				request.setEmail(this.getEmail());

				//add zip
				request.setZip(this.getZIP());

				//add billing address
				request.setAddr(this.getAddress());

			}//end if void sale

			//cert files always required
			request.setCertfile(this.getMerchantFileLocation(store_id,this.CERTIFICATE_FILE).getCanonicalPath());
			request.setKeyfile(this.getMerchantFileLocation(store_id,this.KEY_FILE).getCanonicalPath());

			return request;

		 } catch(PSIGateException e){
				this.debug("createJRequest", e.getMessage(), true);
				e.fillInStackTrace();
				throw e;
		 } catch(PaymentException e){
				this.debug("createJRequest", e.getMessage(), true);
				throw new PSIGateException(e.getMessage());
		 } catch(Exception e){
				this.debug("createJRequest", e.getMessage(), true);
				throw new PSIGateException(e.getMessage());
		}

	}//end creatJRequest()


	/**
	 * Creates the Order structure.
	 *
	 */
	private JOrder	createJOrder()  throws PSIGateException{

		JOrder	order	= new JOrder();

		try{

			order.setOid(this.getInvoiceNum());

			if( this.isVoidSale == false ){

				//add bill to info
				order.setUserid(this.getCustomerID());
				order.setBname(this.getFirstName()+" "+this.getLastName());
				order.setBcompany(this.getCompany());
				order.setPhone(this.getPhone());
				order.setFax(this.getFax());
				order.setBaddr1(this.getAddress());
				order.setBcity(this.getCity());
				order.setBstate(this.getBillingState());
				order.setBzip(this.getZIP());
				order.setBcountry(this.getCountry());

				//add ship to info
				order.setSname(this.getShipToFirstName()+" "+this.getShipToLastName());
				order.setSaddr1(this.getShipToAddress());
				order.setScity(this.getShipToCity());
				order.setSstate(this.getShipToState());
				order.setSzip(this.getShipToZIP());
				order.setScountry(this.getShipToCountry());

				//add shipping amount
				order.setShipping(this.stringToDouble(this.getFreight()));

				//add tax amount
				order.setTax(this.stringToDouble(this.getTax()));
				order.setVattax(this.stringToDouble(this.getDuty()));

			}//end of void sale

			return order;

		} catch (Exception e) {
				this.debug("createJOrder", e.getMessage(), true);
				throw new PSIGateException(e.getMessage());
		}

	}//end createOrder


	/**
	 * Creates the Item.
	 */
	private JOrderItem	createJOrderItem()  throws PSIGateException{

		JOrderItem	order_item	= new JOrderItem();

		try{

			//add required first item info
			order_item.setItemNumber(1);
			order_item.setItemID(this.getDescription());
			order_item.setDescription(this.getDescription());
			order_item.setPrice(this.stringToDouble(this.getAmount()));
			order_item.setQuantity(1);

		 } catch (Exception e) {
		}

		return order_item;

	}//end getOrderItem


	/**
	 * Attempt to locate the file that caries the Pem data
	 */
	private	File getMerchantFileLocation(String prefix, int file_type) throws PSIGateException{

		String		filename		= "", fullname = "";
		final	String		ending		= ".der";
		File		product_prefs	= null;
		File		key_file_handle	= null;

		try{

			product_prefs	= FMPluginBroker.getPreferencesDir();
            if (file_type==this.CERTIFICATE_FILE) {
                filename = prefix+"cert"+ending;
            } else {
                filename = prefix+"key"+ending;
            }

			key_file_handle	= new File(product_prefs,filename);

			//fail if it doesn't exist
			if( !key_file_handle.exists() ){
				String s="PSIGate key or certicate file not found (using name: "+filename+")";
				System.out.println(s);
				throw new PSIGateException(s);
			}


			//fail if it can't be read
			if( !key_file_handle.canRead() ){
				String s="PSIGate key or certicate file cannot be read (using name: "+filename+")"
								+". Check file permissions.";
				System.out.println(s);
				throw new PSIGateException(s);
			}


			this.debug("getMerchantFile","Filepath: "+key_file_handle.getName(),false);
			this.debug("getMerchantFile","Filepath: "+key_file_handle.getCanonicalPath(),false);

		 } catch(IOException e){
				this.debug("getMerchantFileLocation",e.getMessage(),true);
				throw new PSIGateException(e.getMessage());
		}

		return key_file_handle;

	} // end getMerchantFileLocation



	//------------------------  Misc Helpers  ------------------------------------

	private int		translateChargeType(){

		int		type_code	= 0;
		String	type_string	= this.getType();

		if( type_string.equals( "AUTH_CAPTURE" ) ){
			type_code	= 0;	// Sale
		}else if( type_string.equals( "AUTH_ONLY" ) ){
			type_code	= 1;	// Pre-Auth
		}else if( type_string.equals( "CREDIT" ) ){
			type_code	= 3;	// Credit
		}else if( type_string.equals( "PRIOR_AUTH_CAPTURE" ) ){
			type_code	= 2;	// PostAuth
		}else if( type_string.equals( "VOID" ) ){
			type_code	= 9;}	// Void

		return type_code;

	}//end translateChargeType()


	/**
	* Convert a numeric string to a double
	*/
	private double	stringToDouble(String numeric_string) throws NumberFormatException{

		try{

			if( numeric_string == null || numeric_string.length() == 0 ){
				numeric_string	= "0.00";}

			return new Double(numeric_string).doubleValue();

		} catch(NumberFormatException e){
			throw new NumberFormatException("Unable to convert an amount for this transaction to numeric value");
		}

	}//end of stringToDouble

	/**
	 * display all settings for debugging purposes
	 */
	private void		dumpTransaction(JRequest ins, JOrder order){

		if( FMPluginBroker._debug == false ){
				return;}

		FMPluginBroker.debug(this, "Dumping PSIGate transaction:");

		// the card number is masked so it never reaches the log
		FMPluginBroker.debug(this, "CC = "		+"XXXX-XXXX-XXXX-XXXX");
		FMPluginBroker.debug(this, "ExMon = "		+ins.getExpMonth());
		FMPluginBroker.debug(this, "ExYear = "		+ins.getExpYear());
		FMPluginBroker.debug(this, "Type = "		+ins.getChargeType());
		FMPluginBroker.debug(this, "RefNum = "		+ins.getReferenceNumber());
		FMPluginBroker.debug(this, "ConfigFile = "	+ins.getConfigFile());
		FMPluginBroker.debug(this, "Tax = "   		+order.getTax());
		FMPluginBroker.debug(this, "Shipping = " 	+order.getShipping());
		FMPluginBroker.debug(this, "Total = "		+ins.getChargeTotal());
		FMPluginBroker.debug(this, "Email = "		+ins.getEmail());
		FMPluginBroker.debug(this, "Zip = "		+ins.getZip());
		FMPluginBroker.debug(this, "Addrs = "		+ins.getAddr());

		return;
	}


	private void debug(String position, String msg, boolean as_error){
		try {
		if(as_error){
			System.out.println(msg+" @ "+position);
        }else {
			if (FMPluginBroker._debug)
            FMPluginBroker.debug(this,msg+" @ "+position);
		}
        } catch (Exception e) {
        }
    }


    	private void checkPemFile(String prefix)
            throws IOException{
		File		prefs_dir	= null;
		String	temp_prefs_dir= System.getProperty("JavaCompanion.dir");
		if(temp_prefs_dir==null){prefs_dir=FMPluginBroker.getPreferencesDir();}
		else{prefs_dir=new File(temp_prefs_dir);}
        debug("CheckPEMFile","Searching for PSIGate files in "+prefs_dir.getCanonicalPath(),false);
		//check to see if there is an unconverted file
        if((new File(prefs_dir,prefix+"key.der")).exists()) {
            debug("CheckPEMFile","Found key file for "+prefix,false);
            if((new File(prefs_dir,prefix+"cert.der")).exists()) {
                debug("CheckPEMFile","Found Certificate file for "+prefix,false);
                return;
            }
        } else {
            debug("CheckPEMFile","key file for "+prefix+" not found, looking for PEM file.",false);
            if(!(new File(prefs_dir,prefix+".pem")).exists()) {
                throw new IOException("Cannote find PSIGate PEM file named "
                                        +prefix+".pem in the FileMaker Java Extensions Directory");
            }
        }
        debug("CheckPEMFile","Found PEM file for "+prefix,false);
		pem2der.convertPemFile(prefix,prefs_dir);

    }
}
