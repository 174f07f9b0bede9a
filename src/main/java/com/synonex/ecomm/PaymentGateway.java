package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.io.EOFException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class is the 'abstract' super class for all payment processing systems.
 * Subclasses will provide implementations of the <code>sendTransaction</code>
 * method to integrate with services such as Authorize.Net.
 */
public abstract class PaymentGateway implements Runnable
{
    // define the HTTP end-of-line separator
    protected final String CRLF = "\r\n";
    
    // define all parameter member variables
    protected String fLogin = "";
    /**
     * This field, fOriginalAmount, fLogin and fCc start as "" rather than null, so their getters
     * return "" until set.
     */
    protected String fAmount = "";
    protected String fOriginalAmount = "";
    protected String fPassword = null;
    /**
     * Starts as "FALSE", which sendTestRequest reads as false.
     */
    protected String fTest_req = "FALSE";
    protected String fCc = "";
    protected String fExp = null;
    protected String fStartDate = null;
    protected String fIssueNumber = null;
    protected String fCurrency = null;
    protected String fABA = null;
    protected String fBankAcct = null;
    protected String fBankAcctType = null;
    protected String fBankName = null;
    protected String fTransID = null;
    protected String fPayMethod = null;  // Payment (cc or e-check)
    protected String fBankAuthCode = null;
    protected String fInvoice = null;
    protected String fCustomerID = null;
    protected String fFname = null;
    protected String fLname = null;
    protected String fDesc = null;
    protected String fType = null;
    protected String fAddress = null;
    protected String fEmail = null;
    protected String fEmailCustomer = null;
    protected String fEmailMerchant = null;
    protected String fCompany = null;
    protected String fCity = null;
    protected String fState = null;
    protected String fZip = null;
    protected String fCountry = null;
    protected String fPhone = null;
    protected String fFax = null;
    protected String fShipFirstName = null;
    protected String fShipLastName = null;
    protected String fShipCompany = null;
    protected String fShipAddress = null;  // Shipping info
    protected String fShipCity = null;
    protected String fShipState = null;
    protected String fShipZip = null;
    protected String fShipCountry = null;
    protected String fTax = null;
    protected String fDuty = null;
    protected String fFreight = null;
    protected String fTaxExempt = null;
    protected String fPONum = null;
    protected String fAuthnetRefererURL = null;
    protected String fPartnerID = null;
    protected String fVendor = null;
    protected String fCardVerificationValue = null;  // the 3 or 4 digit security code for credit cards
    protected String fSwipeString = null;
    protected String fTrack1 = null;
    protected String fTrack2 = null;
    protected String fEncryptionKey = null;
    protected String fAcccountToken = null;
    protected String fMerchantId = null;
    protected String fLocationId = null;
    protected String fDriversLicState = null;

    // these params are used for ECHECK transactions
    protected String fCheckNumber = null;
    protected String fDriversLicense = null;
    protected String fCheckType = null;  // indicates whether the check is standard personal, business or corporate check
    protected String fMicrNum = null;
    protected String fNameOnCheckAcct = null;
    protected String fSSNum = null;
    protected String fDOB = null;
    protected String fPayee = null;

    // parameters used to more easily deal with gateway connections
    protected String fTimeout = "45";  // connection timeout in seconds
    
    // used for hashtable retrieval of extra parameters
    protected Hashtable ExtraParams = new Hashtable();

    // define gateway transaction TYPES
    public final static String TRANS_TYPE_SALE = "AUTH_CAPTURE";
    public final static String TRANS_TYPE_VOID = "VOID";
    /**
     * Named for a delayed capture, but the value sent is "PRIOR_AUTH_CAPTURE", the capture of a
     * prior authorization.
     */
    public final static String TRANS_TYPE_DELAYED_CAPTURE = "PRIOR_AUTH_CAPTURE";
    public final static String TRANS_TYPE_CAPTURE_ONLY = "CAPTURE_ONLY";
    public final static String TRANS_TYPE_CREDIT = "CREDIT";
    public final static String TRANS_TYPE_AUTHONLY = "AUTH_ONLY";

    // define gateway payment METHODS
    public final static String METHOD_CC = "CC";
    public final static String METHOD_ECHECK = "ECHECK";
    public final static String METHOD_ACH = "ACH";

    // keep this constant up to date with the method that extracts the month and year from a variety of formats
    public final static String VALID_DATE_FORMATS = "MMYY, MMYYYY, MM/YY, MM/YYYY, MM-YY";


    
    /**
     * This method, of the <code>Runnable</code> interface, does nothing here.
     * Transactions are processed through <code>sendTransaction</code>.
     */
    public void run()
    {
        // does nothing -- just implements interface
    }
    
    	
    
    /**
     *  This method will send the transaction to the appropriate server for processing and 
     * return a PaymentResponse object containing the results of the transaction.
    */
    public abstract PaymentResponse sendTransaction();
    	
	
    /**
	 * This method allows the user to add extra keys to the data being sent to 
	 * the server. This <STRONG>must be</STRONG> performed <EM>before</EM> the 
	 * call to <CODE>sendTransaction</CODE>! 
	 * @param ParamName - The key name of the extra parameter. It is stored
	 * in all upper case letters.
	 * @param ParamValue - The value of the extra parameter to send along with 
	 * the request.
	 */
	public void addExtraParameter(String ParamName, String ParamValue) {
		// Names are upper-cased so lookups ignore case, and a repeated name replaces the earlier
		// value. A null name is ignored, but a null value makes Hashtable.put throw
		// NullPointerException.
		if (ParamName != null)
			ExtraParams.put(ParamName.toUpperCase(), ParamValue);
	}
	
	/**
	 * This method allows the user to retrieve a parameter found by an earlier
	 * call to <CODE>addExtraParameter</CODE> where the Key matches the given
	 * parameter. If no such key exists, the key with the <CODE>X_</CODE>
	 * prefix is tried.
	 * @param ParamName - The name of the extra key to try to retrieve.
	 * @return The value being sent for that key, or null if no such key found.
	 */
	public String getExtraParameter(String ParamName) {
		// ParamName must not be null. It is upper-cased the same way addExtraParameter stored it.
		String ret = null;
		
		// first, let's try to just return the extra parameter as-is
		ret = (String) ExtraParams.get(ParamName.toUpperCase());
		
		if (ret == null) {
			// ok, if that didn't work, let's see if it's an X_ option
			StringBuffer temp = new StringBuffer("X_");
			// The fallback adds the "X_" prefix, so getExtraParameter("amount") also finds a value
			// stored as "x_amount" or "X_AMOUNT".
			temp.append(ParamName);
		
			ret = (String) ExtraParams.get(temp.toString().toUpperCase());
		}

		return ret;		
	}

	/**
	 * This method allows the user to replace the extra parameters for a
	 * <CODE>PaymentGateway</CODE> instance.
	 * @param SetT - the new table; ignored if null
	 */
	public void setExtraParametersTable(Hashtable SetT) {
		// The given table is used itself, not copied, so later addExtraParameter calls write into
		// the caller's table. Its keys are not upper-cased, so lower-case keys placed there are
		// never found by getExtraParameter.
		if (SetT != null)
			ExtraParams = SetT;
	}
	
	
	
	
	
	/**
	 * This method sets the timeout for a connection
	 * 
	 * @param time
	 *                The timeout in seconds
	 */
	public void setTimeout(String time)
  {
    // Stored as text and not checked. The default is "45", read as seconds.
    this.fTimeout = time;
    return;
  }
	

    /**
	 * This method returns the timeout for a connection 
	 * 
	 */
	public String getTimeout()
	{
		return fTimeout;
	}
	


	public void setParaDataAccountToken(String SetAccountToken)
	{
		fAcccountToken = SetAccountToken;
	}
    
	public String getParaDataAccountToken()
	{
		return fAcccountToken;
	}
    
	public boolean hasParaDataAccountToken()
	{
		// Only null means absent; an empty string counts as a token.
		if (fAcccountToken == null)
			return false;
		else
			return true;
	}
    	
	
	/**
	 * This method is used to identify the referring site to the AuthorizeNet server.
	 */
	public String getAuthnetRefererURL()
    {
	    return fAuthnetRefererURL;
    }
    
	public void setAuthnetRefererURL(String authnetRefererURL)
    {
		// Null or "" leaves the earlier value in place, so a referer once set cannot be cleared
		// through this setter.
		if (authnetRefererURL != null && authnetRefererURL.length() > 0)
			fAuthnetRefererURL = authnetRefererURL;
    }
    
	/**
	 * <CODE>setCheckNumber()</CODE> sets the Check Number field from an 
	 * e-check ACH transaction.  If not set, the field will remain null.
	 * @param CheckNumber - CheckNumber to set.
	 */
	public void setCheckNumber(String CheckNumber) {
		fCheckNumber = CheckNumber;
	}

	/**
	 * <CODE>getCheckNumber()</CODE> obtains the check number set in
	 * <CODE>setCheckNumber</CODE>.
	 * @return String - Check Number.
	 */
	public String getCheckNumber() {
		return fCheckNumber;
	}

	/**
	 * <CODE>setDriversLicense()</CODE> sets the Driver's License field
	 * from an e-check ACH transaction.
	 * @param DriversLicense
	 */
	public void setDriversLicense(String DriversLicense) {
		fDriversLicense = DriversLicense;
	}

	/**
	 * <CODE>getDriversLicense()</CODE> obtains the Driver's License field from an
	 * ACH transaction.
	 * @return Driver's license set in <CODE>setDriversLicense()</CODE>
	 */
	public String getDriversLicense() {
		return fDriversLicense;
	}



	public void setPayee(String SetPayee) {
		fPayee = SetPayee;
	}
	
	public String getPayee() {
		return fPayee;
	}

	public void setMicrNum(String SetMICR) {
		fMicrNum = SetMICR;
	}
	
	public String getMicrNum() {
		return fMicrNum;
	}
	
	public void setNameOnAccount(String SetNameOnAcct) {
		fNameOnCheckAcct = SetNameOnAcct;
	}
	
	public String getNameOnAccount() {
		return fNameOnCheckAcct;
	}
	
	public void setSsNumber(String SSNum) {
		fSSNum = SSNum;
	}

	public String getSsNumber() {
		return fSSNum;
	}
	
	public void setDateOfBirth(String DateOfBirth) {
		fDOB = DateOfBirth;
	}
	
	public String getDateOfBirth() {
		return fDOB;
	}

	/**
	 * This method sets the merchant account Login ID
	 * @param value The account login ID
	 */
	public void setLogin(String value)
  {
    this.fLogin = value;
    return;
  }
	



	/**
	 * This method returns the current merchant account login
	 */
	public String getLogin()
  {
    return this.fLogin;
  }

	

	/**
	 * This method sets the payment method of the transaction, either CC or E-CHECK/ACH
	 * @param value - String value such as METHOD_CC, METHOD_ECHECK or METHOD_ACH
	 */
	public void setPaymentMethod(String value)
  {
    this.fPayMethod = value;
    return;
  }
 


	/**
	 * This method returns the current payment method.  If PaymentMethod is null, assume credit card
	 */
	public String getPaymentMethod()
  {
    // A null method reads as METHOD_CC. A set value is returned as given and is not checked
    // against the METHOD_ constants.
    if (fPayMethod == null)
      return METHOD_CC;
    else
      return fPayMethod;
  }



	/**
	 * This method sets the password for the merchant account
	 * @param value The account password to use
	 */
	public void setPassword(String value)
  {
    this.fPassword = value;
    return;
  }
	
	

	/**
	 * This method returns the password for the merchant account
	 */
	public String getPassword()
  {
    return this.fPassword;
  }


	
	
	
	/**
	 * This method sets the total amount of the transaction
	 * @param value The amount to charge
	 */
	public void setAmount(String value)
  {
    fAmount = value;
    return;
  }
	




	/**
	 * This method returns the total amount of the transaction
	 */
	public String getAmount()
  {
    return fAmount;
  }

	
 
	/**
	 * This method sets the original transaction amount.  This is used for refunds and credits.
	 * @param value The original amount
	 */
	public void setOriginalAmount(String value)
  {
    this.fOriginalAmount = value;
  }
    
	/**
	 * This method returns the original transaction amount.  This is used for refunds and credits
	 */
  	public String getOriginalAmount()
  {
    return fOriginalAmount;
  }

	


	/**
	 * This method sets the currency in which the transaction will be processed
	 * Note: Care should be given to supported and convertible currencies that are configured for
	 * the merchant account you provided login/password information for
	 * @param value The currency field
	 */
	public void setCurrency(String value)
  {
    this.fCurrency = value;
    return;
  }




	/**
	 * This method returns the currency currently set for the transaction
	 */
	public String getCurrency()
  {
    return fCurrency;
  }
	



	/**
	 * This method enables you to test using mock transactions against a gateway's servers.
	 * @param value The value
	 */
	public void setTestRequest(String value)
  {
    this.fTest_req = value;
    return;
  }
	

	
	

	/**
	 * The method returns the value of the 'testing transaction field'
	 */
	public String getTestRequest()
  {
    return fTest_req;  
  }
	
	

	/**
	 * This method specifies the CC account number to use for the transaction.
	 * All non-digit characters are removed.
	 * @param value The credit card number
	 */
	public void setCC(String value)
  {
    // Only ASCII '0' to '9' survive: "4111-1111 1111 1111" is stored as "4111111111111111", and a
    // value with no digits becomes "". Null stays null. Unlike makeNumeric, non-ASCII digits are
    // dropped too.
    fCc = value;
    
    if (fCc==null)
      return;
    
    char[] chars = fCc.toCharArray();
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < chars.length; i++) {
      if (chars[i] >= '0' && chars[i] <= '9')
        b.append(chars[i]);
    }
    fCc = b.toString();
  }
	


	/**
	 * This method returns the credit card number used in the transaction
	 */
	public String getCC()
  {
    return fCc;
  }
	



	/**
	 * This method sets the expiration date of the credit card
	 * @param value  The date in a valid MM/YY format
	 */
	public void setExp(String value)
  {
    this.fExp = value;
    return;
  }
	


	/**
	 * This method returns the expiration date of the credit card
	 */
	public String getExp()
  {
    return fExp;
  }

	
	

	/**
	 * This method sets the start date of the credit card where required;
	 * may also be vendor-specific
	 * @param value  The date in a valid MM/YY format
	 */
	public void setStartDate(String value)
  {
    this.fStartDate = value;
    return;
  }
  
	


	/**
	 * This method returns the start date of the credit card
	 */
	public String getStartDate()
  {
    return fStartDate;
  }
  
	

	
	
	/**
	 * This method sets the issue number of the credit card where required;
	 * may also be vendor-specific
	 * @param value  The issue number
	 */
	public void setIssueNumber(String value)
  {
    this.fIssueNumber = value;
    return;
  }
	


	/**
	 * This method returns the issue number of the credit card
	 */
	public String getIssueNumber()
  {
    return fIssueNumber;
  }
  
	
	
	
	/**
	 * This defines <code>InvoiceNum</code>
	 */
	public void setInvoiceNum(String value)
  {
    this.fInvoice = value;
    return;
  }
    
    

	/**
	 * This method returns the value set in <code>setInvoiceNum</code>
	 */
	public String getInvoiceNum()
  {
    return fInvoice;
  }

	


	/**
	 * This method sets the CustomerID of the transaction
	 * @param value The CustomerID
	 */
	public void setCustomerID(String value)
  {
    this.fCustomerID = value;
    return;
  }

	

	
	
	/**
	 * this method returns the CustomerID
	 */
	public String getCustomerID()
  {
    return fCustomerID;
  }
	
	
	
	
	/**
	 * This method sets the first name associated with the credit card transaction
	 * @param value &nbsp;  The first name of the cardholder
	 */
	public void setFirstName(String value)
  {
    this.fFname = value;
    return;
  }



	/**
	 * This method obtains the first name
	 */
	public String getFirstName()
  {
    return fFname;
  }

	
	



	/**
	 * This method sets the last name associated with the credit card transaction
	 * @param value &nbsp;  The last name of the cardholder
	 */
	public void setLastName(String value)
  {
    this.fLname = value;
    return;
  }
  
	
	
	

	/**
	 * This method returns the last name associated with the transaction
	 */
	public String getLastName()
  {
    return fLname;
  }

	




	/**
	 * This method sets the company name associated with the transaction.
	 * @param value &nbsp;  The company name
	 */
	public void setCompany(String value)
  {
    this.fCompany = value;
    return;
  }

	
	




	/**
	 * This method returns the company name configured for the transaction
	 */
	public String getCompany()
  {
    return fCompany;
  }
	

	

	



	/**
	 * This method sets the street address associated with the cardholder
	 * @param value &nbsp;  The street address
	 */
	public void setAddress(String value)
  {
    this.fAddress = value;
    return;
  }
	

	
	
	
	/**
	 * This method returns the street address configured in the transaction information
	 */
	public String getAddress()
  {
    return fAddress;
  }

	




	/**
	 * This method sets the transaction TYPE.  Valid values include:
	 * <ul>
	 * <li>TRANS_TYPE_AUTHONLY - Authorization only. Follow this with a separate delayed capture transaction to complete.</li>
	 * <li>TRANS_TYPE_DELAYED_CAPTURE - Capture of a prior authorization.</li>
	 * <li>TRANS_TYPE_CAPTURE_ONLY - Force Transaction. You normally should not need to use this method.</li>
	 * <li>TRANS_TYPE_CREDIT - Credit. These transactions require a Transaction ID of a prior transaction to credit.</li>
	 * <li>TRANS_TYPE_SALE - Credit Card Processing Transaction. This is the default.</li>
	 * <li>TRANS_TYPE_VOID - Void transaction for cancelling prior transactions.</li>
	 * </ul>
	 * @param value
	 */
  public void setType(String value)
  {
    this.fType = value;
    return;
  }



  
	
	/**
	 * Returns the value for <code>setType</code>
	 */
	public String getType()
  {
    // A null type reads as TRANS_TYPE_SALE, that is "AUTH_CAPTURE". A set value is not checked
    // against the TRANS_TYPE_ constants.
    if (fType == null)
      return TRANS_TYPE_SALE;
    else
      return fType;
  }

	




	/**
	 * This method sets the description information associated with the transaction
	 * @param value &nbsp;  The description value
	 */
	public void setDescription(String value)
  {
    this.fDesc = value;
    return;
  }
	

	

	/**
	 * This method returns the description value
	 */
	public String getDescription()
  {
    return fDesc;
  }

	




  
	/**
	 * This method specifies the bank ABA code for an ACH transaction
	 * @param value &nbsp;  The Bank ABA code
	 */
  public void setBankABACode(String value)
  {
    this.fABA = value;
    return;
  }
	

	 
	
	
	/**
	 * This method returns the value of the Bank ABA code for an ACH transaction
	 */
	public String getBankABACode()
  {
    return fABA;
  }
	



	/**
	 * This method specifies a checking account number for an ACH transaction
	 * @param value  The Bank checking account number 
	 */
	public void setBankAccount(String value)
  {
    this.fBankAcct = value;
    return;
  }




	/**
	 * This method returns the checking account number 
	 * for an ACH transaction, as provided in setBankAccount
	 */
	public String getBankAccount()
  {
    return fBankAcct;
  }
	

	


	/**
	 * This method specifies the TYPE of checking account number for an ACH transaction
	 * @param value The bank account type
	 */
  public void setBankAccountType(String value)
  {
    this.fBankAcctType = value;
    return;
  }

	




	/**
	 * This method returns the bank account type for an ACH transaction.
	 */
  public String getBankAccountType()
  {
    return fBankAcctType;
  }
	


	/**
	 * <CODE>setBankName</CODE> sets the name of the bank associated with the ABA code.
	 * It will not be validated.
	 * @param BankName - Name to set.
	 */
	public void setBankName(String BankName) {
		fBankName = BankName;
	}

	/**
	 * <CODE>getBankName</CODE> retrieves the name provided in the <CODE>setBankName</CODE> method.
	 * @return String - Name of the Bank.
	 */
	public String getBankName() {
		return fBankName;
	}

	


	
	/**
	 * This method describes an Email address to be associated with the transaction
	 * @param value &nbsp;  The Email address
	 */
	public void setEmail(String value)
  {
    this.fEmail = value;
    return;
  }




	/**
	 * This method returns the Email address 
	 * as provided in setEmail
	 */
	public String getEmail()
  {
    return fEmail;
  }

	




	/**
	 * This method sets whether or not an E-Mail will be sent out by the Gateway to the customer.
	 * @param value  This should be some form of 'TRUE'
	 */
	public void setEmailCustomer(String value)
  {
    this.fEmailCustomer = value;
    return;
  }



	/**
	 * This method returns the value of setEmailCustomer.
	 * @return - String returned from setEmailCustomer method.
	 */
	public String getEmailCustomer()
  {
    return fEmailCustomer;
  }
	

  
	
	/**
	 * This method sets whether or not an E-Mail will be sent out by the Gateway to the Merchant.
	 * @param value  This should be some form of 'TRUE'
	 */
	public void setEmailMerchant(String value)
  {
    this.fEmailMerchant = value;
    return;
  }




	/**
	 * This method returns the value of setEmailMerchant.
	 * @return - String returned from setEmailMerchant method.
	 */
	public String getEmailMerchant()
  {
    return fEmailMerchant;
  }

	




	/**
	 * This method specified the CITY component of the cardholder's billing address
	 * @param value &nbsp;  The name of the CITY
	 */
	public void setCity(String value)
  {
    this.fCity = value;
    return;
  }



  
  
	/**
	 * This method returns the CITY component of the cardholder's billing address
	 */
	public String getCity()
  {
    return fCity;
  }
	



	/**
	 * This method specifies the STATE abbreviation of the cardholder's billing address
	 * @param value The name of the STATE
	 */
	public void setState(String value)
  {
    this.fState = value;
    return;
  }

	




	/**
	 * This method returns the STATE component of the cardholder's billing address
	 */
	public String getBillingState()
  {
    return fState;
  }
	


	/**
	 * This method specifies the ZIP code for the cardholder's billing address.
	 * @param value - ZIP code.
	 */
	public void setZIP(String value)
  {
    this.fZip = value;
    return;
  }
	
	
	

	/**
	 * This method returns the ZIP code of the cardholder's billing address
	 */
	public String getZIP()
  {
    return fZip;
  }
	




	/**
	 * This method specifies the COUNTRY component of the cardholder's billing address.
	 * @param value The COUNTRY code of the cardholder.
	 */
	public void setCountry(String value)
  {
    this.fCountry = value;
    return;
  }
	


	/**
	 * This method obtains the country of the cardholder
	 */
	public String getCountry()
  {
    return fCountry;
  }
	




	/**
	 * This method specifies the FAX number of the cardholder
	 * @param value &nbsp;  The FAX number
	 */
	public void setFax(String value)
  {
    this.fFax = value;
    return;
  }



	

	/**
	 * This method returns the FAX number of the cardholder
	 */
	public String getFax()
  {
    return fFax;
  }
	




	/**
	 * This method specifies the PHONE attribute of the cardholder's address
	 * @param value &nbsp;  The PHONE number
	 */
	public void setPhone(String value)
  {
    this.fPhone = value;
    return;
  }

	
	


  
	/**
	 * This method returns the PHONE attribute of the cardholder's address
	 */
	public String getPhone()
  {
    return fPhone;
  }
	

	


	/**
	 * This method specifies the purchase order number.
	 * @param value &nbsp;  The PO number to use
	 */
	public void setPONum(String value)
  {
    this.fPONum = value;
    return;
  }

	




	/**
	 * This method obtains the value of SetPONum method
	 */
	public String getPONum()
  {
    return fPONum;
  }
	


	/**
	 * This method defines the client address to which the transaction will be shipped
	 * @param value  The address to ship to
	 */
	public void setShiptoAddress(String value)
  {
    this.fShipAddress = value;
    return;
  }




	/**
	 * This attribute returns the address to which the transaction will be shipped to
	 */
	public String getShipToAddress()
  {
    return fShipAddress;
  }
	

	
  



  
	/**
	 * This method differs from the setShiptoAddress in that it accepts the CITY to which 
	 * the transaction will be shipped.
	 * @param value The Name of the CITY
	 */
	public void setShiptoCity(String value)
  {
    this.fShipCity = value;
    return;
  }




	/**
	 * This method returns the CITY to which the transaction will be shipped 
	 * as previously specified in setShiptoCity
	 */
	public String getShipToCity()
  {
    return fShipCity;
  }
	




	/**
	 * This method sets the STATE to which the transaction will be shipped 
	 * @param value &nbsp;  The name of the STATE
	 */
	public void setShiptoState(String value)
  {
    this.fShipState = value;
    return;
  }



	
  

	
	/**
	 * This method returns the STATE component of the 'transaction ship to address'
	 */
	public String getShipToState()
  {
    return fShipState;
  }
	


	/**
	 * This method specifies the ZIP component of the 'shipping to location'
	 * @param value The ZIP code
	 */
	public void setShiptoZIP(String value)
  {
    this.fShipZip = value;
    return;
  }




	/**
	 * This method returns the ZIP code associated with the 'shipping to address'
	 */
	public String getShipToZIP()
  {
    return fShipZip;
  }
	




	/**
	 * This method defines the COUNTRY code to which the transaction shall be shipped.
	 * @param value The Country code
	 */
	public void setShiptoCountry(String value)
  {
    this.fShipCountry = value;
    return;
  }
	

	
	

	
	/**
	 * This method returns the country code of the ship to address
	 */
	public String getShipToCountry()
  {
    return fShipCountry;
  }
  
	




	/**
	 * This method defines the 'first name' component of the 'ship to address'
	 * @param value The first name
	 */
	public void setShiptoFirstName(String value)
  {
    this.fShipFirstName = value;
    return;
  }

	




	/**
	 * This method, conversely, returns the first name of the 'ship to address'
	 */
	public String getShipToFirstName()
  {
    return fShipFirstName;
  }
	

		 
	


	

	/**
	 * This method defines the last name associated with the 'ship to address'
	 * @param value  The last name value
	 */
	public void setShiptoLastName(String value)
  {
    this.fShipLastName = value;
    return;
  }




	/**
	 * This method returns the last name associated with the 'ship to address'
	 */
	public String getShipToLastName()
  {
    return fShipLastName;
  }


  


	

	/**
	 * This method describes the 'ship to company name'
	 * @param value  The company name
	 */
	public void setShiptoCompany(String value)
  {
    this.fShipCompany = value;
    return;
  }




	/**
	 * This method returns the shipping company name
	 */
	public String getShipToCompany()
  {
    return fShipCompany;
  }
	




	/**
	 * This method specifies the shipping charge
	 * Note: This value must be a number without a $.  For example, 1.00 is correct, $1.00 is not.
	 * @param value  The FREIGHT value
	 */
	public void setFreight(String value)
  {
    this.fFreight = value;
    return;
  }




	/**
	 * This field returns the freight charge associated with the transaction 
	 * Note: The value returned by this field should not be assumed to have an implied $ sign.
	 */
	public String getFreight()
  {
    return fFreight;
  }
	


	/**
	 * This method specifies the tax charge to report with the transaction
	 * Note: This value must be a number without a $.  For example, 1.00 is correct, $1.00 is not.
	 * @param value  The TAX value
	 */
	public void setTax(String value)
  {
    this.fTax = value;
    return;
  }
	




	/**
	 * This method returns the 'Tax charge'
	 * Note: The value returned by this field should not be assumed to have an implied $ sign.
	 */
	public String getTax()
  {
    return fTax;
  }
	


	




	/**
	 * This method defines a 'duty charge' for the transaction
	 * Note: This value must be a number without a $.  For example, 1.00 is correct, $1.00 is not.
	 * @param value  
	 */
	public void setDuty(String value)
  {
    this.fDuty = value;
    return;
  }

	

	
	

  
	/**
	 * This method obtains the value of the 'duty charge' set 
	 * by the above method.  It makes no assumptions about the current currency in which
	 * the transaction is being processed.
	 */
	public String getDuty()
  {
    return fDuty;
  }

	




	/**
	 * This method defines the 'tax exempt' status of the shipment
	 * @param value  The value
	 */
	public void setTaxExempt(String value)
  {
    this.fTaxExempt = value;
    return;
  }




	/**
	 * This attribute returns the exempt status of the transaction
	 */
	public String getTaxExempt()
  {
    return fTaxExempt;
  }
	



	/**
	 * <CODE>setTransactionID()</CODE> sets the Transaction ID of the transaction to query.
	 * In the case of an authcapture or auth transaction, the transaction ID will be an
	 * authorization transaction ID. In the case of a CREDIT, VOID or PRIORCAPTURE transaction
	 * the transactionID will be for a previously settled transaction.
	 * @param TransactionID - Transaction ID to query.   
	 */
	public void setTransactionID(String TransactionID) {
		fTransID = TransactionID;
	}

	/**
	 * <CODE>getTransactionId()</CODE> obtains the transaction ID set in setTransactionID()
	 * @return String - Transaction ID
	 */
	public String getTransactionId() {
		return fTransID;
	}

	


	public void setBankAuthorizationCode(String SetAuthCode) {
		fBankAuthCode = SetAuthCode;
	}
	
	public String getBankAuthorizationCode() {
		return fBankAuthCode;
	}
	
		


	



	/**
	 * This method returns true if the transaction is being directed against the test servers.
	 * It is set in setTestRequest()
	 */
	public boolean sendTestRequest() {
		// Only null, "" and any case of "false" mean no test request. Values such as "no", "0" or
		// "off" all count as true.
		if (fTest_req == null || fTest_req.equals("")) return false;
		else if (fTest_req.equalsIgnoreCase("FALSE")) return false;
		else {
			return true;
		}
	}




	/**
	 * This method determines if a string is true or false, where false is either null,
	 * "", or the string "false" (case insensitive)
	 * @param key The boolean expression to check
	 */
	public boolean parseBool(String key) {
		// Same rule as sendTestRequest: anything but null, "" or a case-insensitive "false" is
		// true.
		if (key == null || key.equals("")) return false;
		else if (key.equalsIgnoreCase("FALSE")) return false;
		else return true;
	}
	
	/**
	 * <CODE>setEncryptionKey()</CODE> sets the Encryption Key for a given CC transaction.
	 * @param EncryptionKey - The Encryption Key to set.
	 */
	public void setEncryptionKey(String EncryptionKey) {
		fEncryptionKey = EncryptionKey;
	}

	/**
	 * <CODE>getEncryptionKey()</CODE> retrieves the encryption key
	 * set in <CODE>setEncryptionKey</CODE>
	 * @return String - Encryption Key
	 */
	public String getEncryptionKey() {
		return fEncryptionKey;
	}
    
	public void setPartner(String SetPartner)
    {
    	fPartnerID = SetPartner;
    }
    
    	public String getPartner()
    {
    	return fPartnerID;
    }
    
	/**
	 * <code>setCardVerificationValue</code> sets the Card Verification 
	 * Value, the 3 or 4 digit security code printed on the credit card.
	 * @param Value - the Card Verification Value
	 */
	public void setCardVerificationValue(String Value) {
		fCardVerificationValue = Value;
	}

	/**
	 * <code>getCardVerificationValue</code> returns the value set in
	 * <code>setCardVerificationValue</code>.
	 * @return String - the Card Verification Value
	 */
	public String getCardVerificationValue() {
		return fCardVerificationValue;
	}

	/**
	 * This method sets the vendor that provides the merchant account
	 * @param SetVendor The vendor name
	 */
	public void setVendor(String SetVendor)
  {
    this.fVendor = SetVendor;
    return;
  }




	/**
	 * This method returns the vendor of the product provided for this transaction
	 */
	public String getVendor()
  {
    return fVendor;
  }
    



	/**
	 * This method sets the CHECK TYPE of an e-check transaction
	 * @param CheckType The check type to use
	 */
	public void setCheckType(String CheckType)
  {
    this.fCheckType = CheckType;
    return;
  }
   




	/**
	 * This method returns the CheckType value 
	 * populated by the setCheckType method
	 */
	public String getCheckType()
  {
    return fCheckType;
  }


	/**
	 * <CODE>setSwipeString()</CODE> sets the swipe string for a SWIPE style transaction.
	 * @param SwipeStringIn - Swiped Credit Card Information.
	 */
	public void setSwipeString(String SwipeStringIn) {
		fSwipeString = SwipeStringIn;
	}

	/**
	 * <CODE>getSwipeString()</CODE> returns the string from setSwipeString.
	 * @return String - String set in setSwipeString.
	 */
	public String getSwipeString() {
		return fSwipeString;
	}

	/**
	 * <CODE>setTrack1</CODE> sets the Track 1 part of a swipe transaction.
	 * @param Track1In - Track 1 information.
	 */
	public void setTrack1(String Track1In) {
		fTrack1 = Track1In;
	}

	/**
	 * <CODE>getTrack1</CODE> obtains the Track 1 value from setTrack1()
	 * @return String - Track 1 information.
	 */
	public String getTrack1() {
		return fTrack1;
	}

	/**
	 * <CODE>setTrack2</CODE> sets the Track 2 part of a swipe transaction.
	 * @param Track2In - Track 2 information.
	 */
	public void setTrack2(String Track2In) {
		fTrack2 = Track2In;
	}

	/**
	 * <CODE>getTrack2</CODE> obtains the Track 2 value from setTrack2()
	 * @return String - Track 2 information.
	 */
	public String getTrack2() {
		return fTrack2;
	}



  
	
	
	/*
	 * <code>setMerchantID</code> indicates the Merchant ID.
	 * @param SetMerchantId - Value of the Merchant ID.
	 */
	public void setMerchantID(String SetMerchantId)
	{
		fMerchantId = SetMerchantId;
	}
  
	
	/*
	 * <code>getMerchantID</code> obtains the Merchant ID.
	 * @return The Merchant Id.
	 */
	public String getMerchantID()
	{
		return fMerchantId;
	}
  
	
  
	
	/*
	 * <code>setLocationID</code> indicates the Location ID.
	 * @param SetLocationId - Value of the Location ID.
	 */
	public void setLocationID(String SetLocationId)
	{
		fLocationId = SetLocationId;
	}

	
	/*
	 * <code>getLocationID</code> obtains the Location ID.
	 * @return The Location Id.
	 */
	public String getLocationID()
	{
		return fLocationId;
	}

	
	/*

	 * <code>setDriversLicState</code> sets the state issuing the drivers license.
	 * @param SetDriversLicState - String with the state issuing the drivers license.

	 */
	public void setDriversLicState(String SetDriversLicState)
	{
		fDriversLicState = SetDriversLicState;
	}

	/**
	 * <code>getDriversLicState</code> obtains the state issuing the drivers license.
	 * @return String Value containing the issuing state of the drivers license.

	 */
	public String getDriversLicState()
	{
		return fDriversLicState;
	}


	/** 
	 * <code>twoDigitYearFromDate()</code> allows the calling program to pass in a date string
	 * of the format <ul><li>MMYY</li><li>MMYYYY</li><li>MM/YY</li><li>MM/YYYY</li><li>MM-YY</li></ul> 
	 * and returns the two digit numeric year.
	 */
	public String twoDigitYearFromDate(String SetDuh) throws PaymentException {
		
		String Yr = yearFromDate(SetDuh);
		
		// yearFromDate either returns a parsed year or throws. Only a four-character year is cut,
		// so "2031" becomes "31", and a result of any other length is returned unchanged.
		if (Yr != null && Yr.length() == 4) { 
			Yr = Yr.substring(2);
		}
		
		return Yr;

	}


	/** 
	 * <code>yearFromDate()</code> allows the calling program to pass in a date string
	 * of the format <ul><li>MMYY</li><li>MMYYYY</li><li>MM/YY</li><li>MM/YYYY</li><li>MM-YY</li></ul> 
	 * and returns the year (two digit years are prepended with '20').
	 * @param SetDuh - Input Date String
	 * @return String containing the 4 digit year found in the string
	 * @throws PaymentException if the passed in String is not in an acceptable format
	 */
	public String yearFromDate(String SetDuh) throws PaymentException {
		// A null date string throws NullPointerException from indexOf, not PaymentException.
		String RetYR = "";
		
		int SetSlash = -1;
		Object Temp = null;
		String Blank = "";
		int Index = 0;
		
		SetSlash = SetDuh.indexOf('/');
		// month and year may be separated by '/' or '-'

		// work on a /
		if ((SetSlash=SetDuh.indexOf('/')) > 0) {
			// The year is everything after the first '/', so "12/2030" gives "2030". A '/' at
			// position 0 is not taken as a separator, and the string then falls through to the '-'
			// and length checks.
			Temp = SetDuh.substring(SetSlash+1);
		}
		else if ((SetSlash=SetDuh.indexOf('-')) > 0) {
			// A '-' is only looked for when no '/' sits after position 0, so "12-30" gives "30"
			// before the century step.
			Temp = SetDuh.substring(SetSlash+1);
		}
		else {
			
			Index = SetDuh.length();
			
			// Without a separator only lengths 4 and 6 are accepted, and the year is everything
			// after the first two characters: "1230" gives "30" and "122030" gives "2030". Any
			// other length throws.
			if (Index == 4 || Index == 6) {
				// MMYY or MMYYYY
				Temp = SetDuh.substring(2);
			}
			else {
				// bad length
				throw(new PaymentException("Invalid date format: " + SetDuh + ". Please use one of: " + VALID_DATE_FORMATS));
			}
		}
		
		try {
		
			// parseInt drops leading zeros, so "07/05" gives 5 and "07/2031" gives 2031 before the
			// century step below.
			RetYR = "" + Integer.parseInt((String) Temp);
			
			// Only values up to 99 count as two-digit years and get 2000 added: "25" becomes
			// "2025" and "05" becomes "2005", while a four-digit year passes through unchanged.
			if (Integer.parseInt(RetYR) <= 99) {
				RetYR = "" + (Integer.parseInt(RetYR) + 2000);
			}

		} catch (NumberFormatException E) {
			// Non-numeric year text such as "12/ab" or "12/" throws with the same message as a bad
			// length, so callers get one PaymentException for every malformed form.
			throw(new PaymentException("Invalid date format: " + SetDuh + ". Please use one of: " + VALID_DATE_FORMATS));
		}

		return RetYR;
		 	
	}

	
	/** 
	 * <code>monthFromDate()</code> allows the calling program to pass in a date string
	 * of the format <ul><li>MMYY</li><li>MMYYYY</li><li>MM/YY</li><li>MM/YYYY</li><li>MM-YY</li></ul> 
	 * and returns the month.
	 * @param SetDuh - Input Date String
	 * @return String containing the month value found in the String.
	 * @throws PaymentException if the passed in String is not in an acceptable format
	 */
	public String monthFromDate(String SetDuh) throws PaymentException {
		String RetMON = "";
		
		int SetSlash = -1;
		

		// A null date string throws NullPointerException here, not PaymentException.
		SetSlash = SetDuh.indexOf('/');
		// month and year may be separated by '/' or '-'

		// work on a /
		if ((SetSlash=SetDuh.indexOf('/')) > 0) {
			// The month is everything before the separator, returned as typed with no digit or
			// range check: "1/25" gives "1" and "13/25" gives "13".
			RetMON = SetDuh.substring(0, SetSlash);
		}
		else if ((SetSlash=SetDuh.indexOf('-')) > 0) {
			RetMON = SetDuh.substring(0, SetSlash);
		}
		else {
			// Same length rule as yearFromDate, so both methods accept and reject the same
			// separator-free strings. "1230" gives month "12".
			if (SetDuh.length() == 4 || SetDuh.length() == 6) {
				// MMYY or MMYYYY
				RetMON = SetDuh.substring(0,2);
			}
			else {
				// bad length
				throw(new PaymentException("Invalid date format: " + SetDuh + ". Please use one of: " + VALID_DATE_FORMATS));
			}
		}
		
		return RetMON;
		 	
	}
	
	
	
	/**
	 * Keeps characters for which Character.isLetterOrDigit holds, including non-ASCII letters and
	 * digits: "A-1 b" becomes "A1b". Null stays null.
	 */
	protected String makeAlphaNumeric(String original)
  {
    if (original == null) return original;
    
    int length = original.length();
    StringBuffer buff = new StringBuffer();
    
    for (int i = 0; i < length; i++) {
      if (Character.isLetterOrDigit(original.charAt(i))) {
        buff.append(original.charAt(i));
      }
    }
    
    return buff.toString();
  }
	
	

	/**
	 * Keeps characters for which Character.isDigit holds, including non-ASCII digits: "(555)
	 * 123-4567" becomes "5551234567". Null stays null.
	 */
	protected String makeNumeric(String original)
  {
    if (original == null) return original;
    
    int length = original.length();
    StringBuffer buff = new StringBuffer();
    
    for (int i = 0; i < length; i++) {
      if (Character.isDigit(original.charAt(i))) {
        buff.append(original.charAt(i));
      }
    }
    
    return buff.toString();
  }
	



	protected String truncString(String val, int maxLength)
  {
    if (val == null) return val;
    // Values of maxLength or fewer characters come back as the same object. "abcdef" with
    // maxLength 4 gives "abcd", and a negative maxLength makes substring throw.
    if (val.length() > maxLength) {
      int idx = maxLength;
      String trunc = val.substring(0, idx);
      
      // The debug message carries both the full value and the truncated one.
      FMPluginBroker.debug(this,"truncating field value: " + val + " to: " + trunc);
      return trunc;
    }
    else
      return val;
  }
	


	
	protected String getEmptyStringIfNull(String val)
  {
    if (val != null)
      return val;
    else
      return "";
  }
	

	
	protected boolean isNullOrZeroLengthString(String val)
  {
    if (val == null || val.length() == 0)
      return true;
    else
      return false;
  }
	
	
	
	
	/**
	 * Both null and "" yield defaultVal, while " " is kept as given.
	 */
	protected String defaultIfEmpty(String val, String defaultVal)
  {
    if (isNullOrZeroLengthString(val))
      return defaultVal;
    else
      return val;
  }
	



	
	protected String requireStringValue(String val, String msg) throws MissingValueException
  {
    // Only null and "" fail, after msg is logged. Whitespace-only text such as " " passes.
    if (isNullOrZeroLengthString(val)) {
      FMPluginBroker.debug(this,"FAILED Required Value Test: msg = " + msg);
      throw new MissingValueException(msg);
    }
    
    return val;
  }
	
	


	protected String obfuscateCC(String cc)
  {
    if (cc == null)
      return cc;
    
    int length = cc.length();
    // Values shorter than four characters are returned as they are.
    if (length < 4)
      return cc;
    
    // only the last four digits stay visible
    StringBuffer obf = new StringBuffer("XXXX-XXXX-XXXX-");
    // "4111111111111111" becomes "XXXX-XXXX-XXXX-1111". The prefix is fixed whatever the card
    // length.
    obf.append(cc.substring(length - 4));
        
    return obf.toString();
  }
	




  	
	/**
	 * This method formats an amount value into currency
	 * @param value  The currency value to format
	 */
	public String formatAmount(String value)
  {
    // set language and country
    Locale usLocale = new Locale("en", "US");
    
    // get currency instance
    NumberFormat nf = NumberFormat.getCurrencyInstance(usLocale);
    // The en-US locale set above applies only to this formatter, not to the JVM default.
    // It gives the '.' decimal separator, and for that locale getCurrencyInstance returns a
    // DecimalFormat, which the casts below rely on.
    nf.setMaximumFractionDigits(2);
    nf.setMinimumFractionDigits(2);
    ((DecimalFormat) nf).setGroupingSize(0);
    ((DecimalFormat) nf).applyPattern("#0.00");
    
    // strip supported comma
    if (value.indexOf(',') >= 0) {
            // Every comma is removed wherever it sits, so "1,234.5" and "12,34.5" both become
            // "1234.5" before parsing.
            StringTokenizer st = new StringTokenizer(value, ",", false);
            StringBuffer sb = new StringBuffer();
            
            while (st.hasMoreTokens())
                    sb.append(st.nextToken());
            
            value = sb.toString();
    }
    
    // attempt to format -- will silently pass if not rightly formatted
    try {
      // The "#0.00" pattern applied above gives at least one integer digit, exactly two decimals,
      // and no grouping or currency sign: "1234.5" becomes "1234.50", ".5" becomes "0.50", and
      // "3.999" rounds to "4.00".
      value = nf.format(new Double(value).doubleValue());
    }
    catch (NumberFormatException e) {}
    
    // Text that Double cannot parse, such as "$5" or "12USD", comes back with only its commas
    // removed and raises no error. A null value throws NullPointerException at the comma check.
    return value;

  }
	
	
	
	
	
	/**
	 * Makes one HTTPS request through the HttpsRequest classes. GatewayException is rethrown as
	 * ProtocolException, so callers only handle IOException types.
	 */
	protected StringBuffer getHttpsConnection(String RequestType, String TargetServer, String PostData, String referer) throws MalformedURLException, IOException, ProtocolException, EOFException
  {
    // create a connection
    URL u = null;
    HttpsRequest hsc = null;
    
    // hashtable to hold 'headers' for the request (if needed; defaults to null)
    Hashtable ht = null;
    
    // MalformedURLException from here is not wrapped. A TargetServer without an explicit port
    // gives getPort() of -1, which is passed on as is, and getFile() carries the path together
    // with any query string.
    u = new URL(TargetServer);
    
    // submit request
    try {
      // The header table stays null unless a referer is given, so the request classes receive null
      // for headers.
      if (referer != null) {
        ht = new Hashtable();
        ht.put("referer", referer);
      }

      // Only the exact string "POST" sends PostData. Any other RequestType, "post" included,
      // builds a request that ignores PostData, and a null RequestType throws
      // NullPointerException.
      if (RequestType.equals("POST")) {
        hsc = new HttpsPostRequest(u.getHost(), u.getFile(), u.getPort(),
          null, PostData, ht);
      }
      else
        hsc = new HttpsRequest(u.getHost(), u.getFile(), u.getPort(), null, ht);

      hsc.doRequest();
    }
    catch (GatewayException ge) {
      // Only the message is kept; the GatewayException is not attached as the cause.
      throw new ProtocolException(ge.getMessage());
    }
    
    return hsc.getResponse();
  }
	
	
	
	
	protected void debug(Object msgSrc, String message)
  {
    // msgSrc must not be null, because it is passed on as its toString().
    FMPluginBroker.debug(msgSrc.toString(), message);
  }
	

	
	protected Properties getPreferences()
  {
    // Falls back to the JVM system properties while AuthnetFM.pluginProperties is null. Either
    // way the table itself is returned, not a copy.
    if (AuthnetFM.pluginProperties == null) {
      return System.getProperties();
    }
    else
      return AuthnetFM.pluginProperties;
  }
 
}
