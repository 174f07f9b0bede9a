package com.payment;

import java.util.Hashtable;

/**
 *
 * <p>Authentication request (transaction type AUTHENTICATION) with the 
 * card, order, recurrence and browser fields sent to the payment 
 * gateway.</p>
 *
 * @see         AuthenticationResponse
 * 
 */
public class AuthenticationRequest extends BaseRequest {

	//constants to be used in buildQueryString method
	private static final String
		// Generic constants
		ACTION_PARAM						= "action",	
		MAF_PASSWORD_PARAM					= "maf_password",
		
		ORDER_ID_PARAM						= "order_id",
		ORDER_DESCRIPTION_PARAM				= "order_description",
		CHARGE_TOTAL_PARAM					= "charge_total",
		CREDIT_CARD_NUMBER_PARAM			= "credit_card_number",
		EXPIRE_MONTH_PARAM					= "expire_month",
		EXPIRE_YEAR_PARAM					= "expire_year",
		BROWSER_HEADER_PARAM				= "browser_header",
		USER_AGENT_PARAM					= "user_agent",
		
		IS_RECURRING_PARAM 					= "is_recurring",
		RECURRENCE_PERIOD_PARAM				= "recurrence_period",
		RECURRENCE_END_DAY_PARAM			= "recurrence_end_day",
		RECURRENCE_END_MONTH_PARAM			= "recurrence_end_month",
		RECURRENCE_END_YEAR_PARAM			= "recurrence_end_year",
		INSTALLMENT_PARAM					= "installment",
		AUTHENTICATION_TRANSACTION_ID_PARAM = "authentication_transaction_id",
		AUTHENTICATION_PAYLOAD_PARAM 		= "authentication_payload", 
		AUTHENTICATION_TYPE 				= "AUTHENTICATION";

	public static final String
		LOOKUP_TYPE						  	= "LOOKUP", 
		AUTHENTICATE_TYPE					= "AUTHENTICATE";

	public static final int 
		ACTION_1 							= 1, 
		ACTION_2 							= 2, 
		ACTION_3 							= 3, 
		ACTION_4 							= 4,
		ACTION_5							= 5,
		ACTION_6							= 6;
	
	private String mafPassword 		= null,
				   orderId			= null,
				   orderDescription	= null;

	/**
	 * -1 marks the value as unset. setChargeTotal never stores a value below 0.01, so charge_total
	 * is sent only after a successful set.
	 */
	private double chargeTotal		= -1;

	private String creditCardNumber = null,
				   expireMonth		= null,
				   expireYear		= null;

	private String browserHeader 	= null,
				   userAgent 		= null;

	private boolean recurring = false;
	
	/**
	 * -1 marks these as unset. The setters accept any int, so passing a negative value drops the
	 * field from the query.
	 */
	private int	recurrencePeriod 		= -1,
				recurrenceEndDay		= -1,
				recurrenceEndMonth		= -1,
				recurrenceEndYear 		= -1,
				installment				= -1;

	private String authenticationTransactionId = null,
				   authenticationPayload 	   = null;

	private String action = null;

	TransactionResponse2 createResponse(Hashtable ht) throws GatewayException2 {
		return new AuthenticationResponse(ht);
	}

	/**
	 * Every field is followed by '&', so the string always ends with '&' and can be appended after
	 * "account_token=…&". transaction_type and is_recurring are always sent; all other fields are
	 * sent only when set.
	 */
	String buildQueryString() {
		StringBuffer qs = new StringBuffer();
	
		qs.append("transaction_type").append("=").append(encodeValue(AUTHENTICATION_TYPE)).append("&");
		
		if (getAuthenticationPayload() != null)
			qs.append(AUTHENTICATION_PAYLOAD_PARAM).append("=").append(encodeValue((getAuthenticationPayload())))
				.append("&");
		
		if (getAction() != null)
			qs.append(ACTION_PARAM).append("=").append(encodeValue(getAction())).append("&");
		
		if (getBrowserHeader() != null)
			qs.append(BROWSER_HEADER_PARAM).append("=").append(encodeValue(getBrowserHeader())).append("&");

		double totalDbl = getChargeTotal();
		if (totalDbl >= 0) {
			// The setter limit keeps the total below 10^7, so String.valueOf never uses exponent
			// notation here; 12.50 is sent as "12.5".
			String amountStr = String.valueOf(totalDbl);
			qs.append(CHARGE_TOTAL_PARAM).append("="). append(encodeValue(amountStr)).append("&");
		}	
		
		if (getCreditCardNumber() != null)
			qs.append(CREDIT_CARD_NUMBER_PARAM).append("=").append(encodeValue(getCreditCardNumber())).append("&");
	
		if (getExpireMonth() != null)
			qs.append(EXPIRE_MONTH_PARAM).append("=").append(encodeValue(getExpireMonth())).append("&");
				    
		if (getExpireYear() != null)
			qs.append(EXPIRE_YEAR_PARAM).append("=").append(encodeValue(getExpireYear())).append("&");
		
		int i = getInstallment();
		if (i >= 0) 
			qs.append(INSTALLMENT_PARAM).append("=").append(encodeValue(String.valueOf(i))).append("&");
	
		if (getMafPassword() != null)
			qs.append(MAF_PASSWORD_PARAM).append("=").append(encodeValue(getMafPassword())).append("&");
	
		if (getOrderDescription() != null)
			qs.append(ORDER_DESCRIPTION_PARAM).append("=").append(encodeValue(getOrderDescription())).append("&");
	
		if (getOrderId() != null)
			qs.append(ORDER_ID_PARAM).append("=").append(encodeValue(getOrderId())).append("&");
		
		qs.append(IS_RECURRING_PARAM).append("=").append(encodeValue(String.valueOf(isRecurring()))).append("&");
		
		i = getRecurrenceEndDay();
		if (i >= 0) 
			qs.append(RECURRENCE_END_DAY_PARAM).append("=").append(encodeValue(String.valueOf(i))).append("&");

		i = getRecurrenceEndMonth();
		if (i >= 0) 
			qs.append(RECURRENCE_END_MONTH_PARAM).append("=").append(encodeValue(String.valueOf(i))).append("&");
		
		i = getRecurrenceEndYear();
		if (i >= 0) 
			qs.append(RECURRENCE_END_YEAR_PARAM).append("=").append(encodeValue(String.valueOf(i))).append("&");
		
		i = getRecurrencePeriod();
		if (i >= 0) 
			qs.append(RECURRENCE_PERIOD_PARAM).append("=").append(encodeValue(String.valueOf(i))).append("&");
		
		if (getAuthenticationTransactionId() != null)
			qs.append(AUTHENTICATION_TRANSACTION_ID_PARAM).append("=").append(encodeValue(getAuthenticationTransactionId()))
				.append("&");
		
		if (getUserAgent() != null)
			qs.append(USER_AGENT_PARAM).append("=").append(encodeValue(getUserAgent())).append("&");
		
		return qs.toString();
	}
	    
	// Accessor methods
	/**
	 * Method accessor for Authentication Payload value.
	 * @Return Authentication Payload value
	 */
	public String getAuthenticationPayload() {
		return authenticationPayload;
	} //end getAuthenticationPayload

	/**
	 * Method accessor for Authentication Payload value.
	 * @param Authentication Payload value
	 */
	public void setAuthenticationPayload(String authenticationPayload) {
		this.authenticationPayload = authenticationPayload;
	} //end setAuthenticationPayload

    /**
	 * Method accessor for Action value.
	 * @Return Action value
	 */
	public String getAction() {
		return action;
	} //end getAction
	
	/**
	 * Method accessor for Action value.
	 * @param Action value
	 */
	public void setAction(String action) {
		this.action = action;
	} //end setAction

	/**
	* Method accessor for the HTTP Browser Header.
	* @return HTTP Browser Header.
	*/
    public String getBrowserHeader() {
		return browserHeader;
    } //end getBrowserHeader

	/**
	* Method accessor for the HTTP Browser Header.
	* @param HTTP Browser Header.
	*/
    public void setBrowserHeader(String browserHeader) {
		this.browserHeader = browserHeader;
    } //end setBrowserHeader

	/**
	 * Method accessor for the credit card number.
	 * @return the credit card number in the request
	 */
    public String getCreditCardNumber() {
		return creditCardNumber;
    } //end getCreditCardNumber
	
	/**
	 * Method accessor for the credit card number.
	 * @param credit card number
	 * 
	 * @exception GatewayException2 is thrown if number is invalid (ie, 
	 * empty or not a number)	 
	 */        
    public void setCreditCardNumber(String creditCardNumber) throws GatewayException2 {
		// Null leaves any earlier number in place instead of clearing it.
		if (creditCardNumber == null)
			return;
	
		if (creditCardNumber.equals(""))
			throw new GatewayException2("Invalid request field: credit card number.", 3);

		int temp = 0;
		// Digits are checked six at a time so that each piece fits in an int; a 16-digit number is
		// parsed as 6+6+4. The original string is stored unchanged.
		int length = creditCardNumber.length();
		// Check the digits in chunks of six so each part fits in an int.
		for (int i = 0; i < length;) {
			int j = i;
			i = j + 6;

			if (i > length) 
				i = length;
	
			try {
				temp = Integer.parseInt(creditCardNumber.substring(j, i));
			}
			
			catch (NumberFormatException ex) {
				throw new GatewayException2("Invalid request field: credit card number must be a numeric value.",
					3);
			} //end try
		} //end for	

		this.creditCardNumber = creditCardNumber;
    } //end setCreditCardNumber

	/**
	 * Method accessor request field
	 * @return the expiration month on the card
	 */
    public String getExpireMonth() {
		return expireMonth;
    } //end getExpireMonth

	/**
	 * Method accessor request field
	 * @param credit card expiration month
	 * 
	 * @exception GatewayException2 is thrown when month is invalid (empty, 
	 * not numeric, or not in the range 1 to 12); halts 
	 * immediately without connecting to the server	  
	 */      
    public void setExpireMonth(String expireMonth) throws GatewayException2 {
		// Null leaves the month unchanged.
		if (expireMonth == null)
			return;

		if (expireMonth.equals(""))
			throw new GatewayException2("Invalid request field: expire month.", 3);

		int temp = 0;

		try {
			temp = Integer.parseInt(expireMonth);
		}
		catch (Exception e) {
			throw new GatewayException2("Invalid request field: expire month must be a numeric value.",
				3);
		} //end try
			
		// Valid months are 1 through 12; both "01" and "1" pass and are stored exactly as given.
		if (temp < 1 || temp > 12) 
			throw new GatewayException2("Invalid request field: expire month must be between 0 and 13.",
			3);

		this.expireMonth = expireMonth;
    } //end setExpireMonth

	/**
	 * Method accessor request field
	 * @return the expiration year on the card
	 */
    public String getExpireYear() {
		return expireYear;
    } //end getExpireYear
	
	/**
	 * Method accessor request field
	 * @param credit card expiration year
	 * 
	 * @exception GatewayException2 is thrown when year is invalid 
	 * (not a 4 character numeric value)
	 */     
    public void setExpireYear(String expireYear) throws GatewayException2 {
		if (expireYear == null) 
			return;

		// The length is checked before the numeric test, so the value must be exactly four
		// characters and parse as an int.
		if (expireYear.length() != 4) 
			throw new GatewayException2("Invalid request field: expire year must be 4 numeric characters.",
			3);

		try {
			Integer.parseInt(expireYear);
		}
		catch (Exception e) {
			throw new GatewayException2("Invalid request field: expire year must be a numeric value.",
				3);
		} //end try

		this.expireYear = expireYear;
    } //end setExpireYear

	/**
	 * Returns the number of installments (bill cycles) requested
	 * @return the number of installments
	 */
	public int getInstallment() {
		return installment;
	} //end getInstallment

	/**
	 * Sets the number of installments(bill cycles) requested
	 * 
	 * @param the number of installments
	 */
	public void setInstallment(int installment) {
		this.installment = installment;
	} //end setInstallment

	/**
	 * Returns true if the request specified recurring or installment 
     * payments
	 * @return true if using recurring or installment payments
	 */
	public boolean isRecurring() {
		return recurring;
    } //end isRecurring

	/**
	 * Sets the recurring payment flag to true or false
	 * 
	 * @param true if recurring or installment payments should be used
	 */
	public void setRecurring(boolean recurring) {
		this.recurring = recurring;
    } //end setRecurring

	/**
	 * Method accessor request field
	 * 
	 * @return the password merchant password
	 */
	public String getMafPassword() {
		return mafPassword;
	} //end getMafPassword

	/**
	 * Method accessor request field
	 * @param the merchant password
	 */     
    public void setMafPassword(String mafPassword) {
		this.mafPassword = mafPassword;
	} //end setMafPassword

	/**
	 * Method accessor request field
	 * 
	 * @return the additional order description
	 */
	public String getOrderDescription() {
		return orderDescription;
	} //end getOrderDescription

	/**
	 * Method accessor request field
	 * @param the additional order description
	 */          
    public void setOrderDescription(String orderDescription) {
		this.orderDescription = orderDescription;
    } //end setOrderDescription

	/**
	 * Method accessor request field
	 * 
	 * @return the merchant order id
	 */
    public String getOrderId() {
		return orderId;
    } //end getOrderId

	/**
	 * Method accessor request field
	 * @param the merchant order id
	 */          
    public void setOrderId(String orderId) {
		this.orderId = orderId;
    } //end setOrderId

    /**
     * Returns the day of the month on which recurrence ends
     *
     * @return the day of the month on which recurrence ends
     */
    public int getRecurrenceEndDay() {
	return recurrenceEndDay;
    } //end getRecurrenceEndDay

	/**
	 * Sets the day of the month on which recurrence ends
	 * 
	 * @param the day of the month on which recurrence end
	 */
	public void setRecurrenceEndDay(int day) {
		this.recurrenceEndDay = day;
	} //end setRecurrenceEndDay

	/**
	 * Returns the month on which recurrence ends
	 * 
	 * @return the month on which recurrence ends
	 */
	public int getRecurrenceEndMonth() {
		return recurrenceEndMonth;
	} //end getRecurrenceEndMonth

	/**
	 * Sets the month on which recurrence ends
	 * 
	 * @param the month on which recurrence end
	 */
	public void setRecurrenceEndMonth(int month) {
		this.recurrenceEndMonth = month;
	} //end setRecurrenceEndMonth

	/**
	 * Returns the year on which recurrence ends
	 * 
	 * @return the year on which recurrence ends
	 */
	public int getRecurrenceEndYear() {
		return recurrenceEndYear;
	} //end getRecurrenceEndYear

	/**
	 * Sets the year on which recurrence ends
	 * 
	 * @param the year on which recurrence end
	 */
	public void setRecurrenceEndYear(int year) {
		this.recurrenceEndYear = year;
	} //end setRecurrenceEndYear

	/**
	 * Returns the period over which recurring payments are requested
	 * @return the recurrence period
	 */
	public int getRecurrencePeriod() {
		return recurrencePeriod;
	} //end getRecurrencePeriod

	/**
	 * Sets the period for which recurring payments are requested
	 * 
	 * @param the length of the recurrence period
	 */
	public void setRecurrencePeriod(int recurrencePeriod) {
		this.recurrencePeriod = recurrencePeriod;
	} //end setRecurrencePeriod

	/**
	 * Returns the Authentication Transaction Id
	 *
	 * @return the authentication transaction id
	 */
	public String getAuthenticationTransactionId() {
		return authenticationTransactionId;
	} //end getAuthenticationTransactionId
    
	/**
	 * Sets the Authentication Transaction Id
	 * @param the authentication transaction id
	 */
	public void setAuthenticationTransactionId(String authenticationTransactionId) {
		this.authenticationTransactionId = authenticationTransactionId;
	} //end setAuthenticationTransactionId

	/**
	 * Returns the user-agent header
	 * @return the user-agent header
	 */
	public String getUserAgent() {
		return userAgent;
	} //end getUserAgent

	/**
	 * Sets the user-agent header.  
	 * @param the user-agent header
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	} //end setUserAgent

	/**
	 * Returns the charge total, or -1 if it was not set.
	 * @return the total amount of this transaction
	 */
	public double getChargeTotal() {
		return chargeTotal;
	} //end getChargeTotal

	/**
	 * Sets the charge total after validating it.
	 * @param the total amount of this transaction
	 * 
	 * @exception GatewayException2 is thrown when amount is invalid 
     * (less than 0.01 or greater than 999999.99); halts immediately without 
     * connecting to the server
	 */
	public void setChargeTotal(double chargeTotal) throws GatewayException2 {
		// The accepted range is 0.01 to 999999.99 inclusive. On rejection the previous total is
		// kept.
		if (chargeTotal < .01) 
			throw new GatewayException2("Invalid request field: charge total cannot be negative or zero.", 
                3);

		if (chargeTotal > 999999.99)
			throw new GatewayException2("Invalid request field: charge total.", 3);
	
		this.chargeTotal = chargeTotal;
	} //end setChargeTotal

	/**
	 * Sets the charge total from a String after validating it.
	 * @param the total amount of this transaction as a String
	 * 
	 * @exception GatewayException2 is thrown when amount is invalid 
     * (not numeric, less than 0.01 or greater than 999999.99); halts 
     * immediately without connecting to the server
	 */
    public void setChargeTotalString(String chargeTotal) throws GatewayException2 {
		// Null leaves the total unchanged; parsed values go through the same range check as
		// setChargeTotal.
		if (chargeTotal == null)
			return;

		try {
			Double chargeTotalDbl = new Double(chargeTotal);
			this.setChargeTotal(chargeTotalDbl.doubleValue());
		} //end try
		catch (NumberFormatException ex) {
	    	throw new GatewayException2("Invalid request field: charge total must be a numeric value.",
	    		3);
		} //end catch
	} //setChargeTotalString
} //END AuthenticationRequest
