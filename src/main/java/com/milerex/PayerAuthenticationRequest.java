/*
 * Collects the fields of an AUTHENTICATION transaction request and turns them into a URL-encoded
 * name=value body. Setters store each field. The setters for card number, expiry month, expiry
 * year and charge total validate first and throw TransactionProtocolException with code 3 on bad
 * input; each of them returns on a null argument without touching the stored value. Unset fields
 * keep a marker, null for strings and -1 for numbers, and getNameValueString leaves those fields
 * out. getTransResponseObject wraps a result table in a PayerAuthenticationResponse, pairing this
 * request with its reply type.
 */
package com.milerex;

import java.util.Hashtable;

public class PayerAuthenticationRequest extends TransactionRequest {
	private static final String PARAM_ACTION = "action";
	private static final String PARAM_MAF_PASSWORD = "maf_password";
	private static final String PARAM_ORDER_ID = "order_id";
	private static final String PARAM_ORDER_DESCRIPTION = "order_description";
	private static final String PARAM_CHARGE_TOTAL = "charge_total";
	private static final String PARAM_CREDIT_CARD_NUMBER = "credit_card_number";
	private static final String PARAM_EXPIRE_MONTH = "expire_month";
	private static final String PARAM_EXPIRE_YEAR = "expire_year";
	private static final String PARAM_BROWSER_HEADER = "browser_header";
	private static final String PARAM_USER_AGENT = "user_agent";
	private static final String PARAM_RECURRING = "is_recurring";
	private static final String PARAM_RECURRING_PERIOD = "recurrence_period";
	private static final String PARAM_RECURRING_END_DAY = "recurrence_end_day";
	private static final String PARAM_RECURRING_END_MONTH = "recurrence_end_month";
	private static final String PARAM_RECURRING_END_YEAR = "recurrence_end_year";
	private static final String PARAM_INSTALLMENT = "installment";

	private static final String PARAM_AUTHENTICATION_TRANSACTION_ID = "authentication_transaction_id";
	private static final String PARAM_AUTHENTICATION_PAYLOAD = "authentication_payload";

	/**
	 * Sent as transaction_type on every request, whatever else is set.
	 */
	private static final String VALUE_TRANSACTION_TYPE = "AUTHENTICATION";

	/**
	 * Intended values for setAction; the setter accepts any string, so nothing here enforces them.
	 */
	public static final String ACTION_LOOKUP = "LOOKUP";
	public static final String ACTION_AUTHENTICATE = "AUTHENTICATE";

	/**
	 * Codes for setRecurrencePeriod, sent as recurrence_period; the setter does not check that a
	 * value is one of these.
	 */
	public static final int PERIOD_WEEKLY = 1;
	public static final int PERIOD_BIWEEKLY = 2;
	public static final int PERIOD_SEMIMONTHLY = 3;
	public static final int PERIOD_MONTHLY = 4;
	public static final int PERIOD_QUARTERLY = 5;
	public static final int PERIOD_ANNUAL = 6;

	/**
	 * The defaults below mark a field as unset: getNameValueString skips a null string or a
	 * negative number, so a field is omitted until its setter stores a value.
	 */
	private String MAFPassword = null;
	private String orderID = null;
	private String orderDescription = null;
	/**
	 * Stays -1 until a setChargeTotal call succeeds, because both overloads refuse anything under
	 * 0.01.
	 */
	private double chargeTotal = -1;
	private String creditCardNumber = null;
	private String expireMonth = null;
	private String expireYear = null;
	private String browserHeader = null;
	private String userAgent = null;
	/**
	 * Has no unset state, unlike the other fields: is_recurring is always sent, as true or false.
	 */
	private boolean isRecurring = false;
	private int recurringPeriod = -1;
	private int recurringEndDay = -1;
	private int recurringEndMonth = -1;
	private int recurringEndYear = -1;
	private int installment = -1;
	private String authenticationTransactionID = null;
	private String authenticationPayload = null;
	private String action = null;

	/**
	 * Package-private, so only code in com.milerex can call it; it hands the result table straight
	 * to the PayerAuthenticationResponse constructor, whose TransactionProtocolException
	 * propagates.
	 */
	TransactionResponse getTransResponseObject(Hashtable resultTable)
			throws TransactionProtocolException {
		return new PayerAuthenticationResponse(resultTable);
	}

	/**
	 * Fields are written in a fixed order and each pair is followed by '&', so the result always
	 * ends with '&'. With only the action set, it reads
	 * transaction_type=…&action=…&is_recurring=false&, with each value passed through URLEncode.
	 */
	String getNameValueString() {
		StringBuffer nameValueString = new StringBuffer();
		// HANDLE MAY REQUEST FIELDS BEFORE SENDING

		// SET THE TRANSACTION TYPE
		nameValueString.append("transaction_type");
		nameValueString.append("=");
		nameValueString.append(URLEncode(VALUE_TRANSACTION_TYPE));
		nameValueString.append("&");

		// Each local shadows the field of the same name and is read through the public getter.
		String authenticationPayload = getAuthenticationPayload();
		if (authenticationPayload != null) {
			nameValueString.append(PARAM_AUTHENTICATION_PAYLOAD);
			nameValueString.append("=");
			nameValueString.append(URLEncode(authenticationPayload));
			nameValueString.append("&");
		}

		String action = getAction();
		if (action != null) {
			nameValueString.append(PARAM_ACTION);
			nameValueString.append("=");
			nameValueString.append(URLEncode(action));
			nameValueString.append("&");
		}

		String browserHeader = getBrowserHeader();
		if (browserHeader != null) {
			nameValueString.append(PARAM_BROWSER_HEADER);
			nameValueString.append("=");
			nameValueString.append(URLEncode(browserHeader));
			nameValueString.append("&");
		}

		double chargeTotal = getChargeTotal();
		// chargeTotal is either -1 or within 0.01..999999.99, so String.valueOf gives plain
		// decimal form, never exponent notation, and drops trailing zeros; 12.50 is sent as 12.5.
		if (chargeTotal >= 0) {
			nameValueString.append(PARAM_CHARGE_TOTAL);
			nameValueString.append("=");
			nameValueString.append(URLEncode(String.valueOf(chargeTotal)));
			nameValueString.append("&");
		}

		String creditCardNumber = getCreditCardNumber();
		if (creditCardNumber != null) {
			nameValueString.append(PARAM_CREDIT_CARD_NUMBER);
			nameValueString.append("=");
			nameValueString.append(URLEncode(creditCardNumber));
			nameValueString.append("&");
		}

		String expireMonth = getExpireMonth();
		if (expireMonth != null) {
			nameValueString.append(PARAM_EXPIRE_MONTH);
			nameValueString.append("=");
			nameValueString.append(URLEncode(expireMonth));
			nameValueString.append("&");
		}

		String expireYear = getExpireYear();
		if (expireYear != null) {
			nameValueString.append(PARAM_EXPIRE_YEAR);
			nameValueString.append("=");
			nameValueString.append(URLEncode(expireYear));
			nameValueString.append("&");
		}

		int installment = getInstallment();
		// setInstallment does no checking, so any negative value drops the field while 0 is still
		// sent.
		if (installment >= 0) {
			nameValueString.append(PARAM_INSTALLMENT);
			nameValueString.append("=");
			nameValueString.append(URLEncode(String.valueOf(installment)));
			nameValueString.append("&");
		}

		String MAFPassword = getMAFPassword();
		if (MAFPassword != null) {
			nameValueString.append(PARAM_MAF_PASSWORD);
			nameValueString.append("=");
			nameValueString.append(URLEncode(MAFPassword));
			nameValueString.append("&");
		}

		String orderDescription = getOrderDescription();
		if (orderDescription != null) {
			nameValueString.append(PARAM_ORDER_DESCRIPTION);
			nameValueString.append("=");
			nameValueString.append(URLEncode(orderDescription));
			nameValueString.append("&");
		}

		String orderID = getOrderId();
		if (orderID != null) {
			nameValueString.append(PARAM_ORDER_ID);
			nameValueString.append("=");
			nameValueString.append(URLEncode(orderID));
			nameValueString.append("&");
		}

		// Written unconditionally, as the text true or false.
		nameValueString.append(PARAM_RECURRING);
		nameValueString.append("=");
		nameValueString.append(URLEncode(String.valueOf(isRecurring())));
		nameValueString.append("&");

		// As with installment, the recurrence setters accept any int, and only a negative value
		// omits the field.
		int recurrenceEndDay = getRecurrenceEndDay();
		if (recurrenceEndDay >= 0) {
			nameValueString.append(PARAM_RECURRING_END_DAY);
			nameValueString.append("=");
			nameValueString.append(URLEncode(String.valueOf(recurrenceEndDay)));
			nameValueString.append("&");
		}

		int recurrenceEndMonth = getRecurrenceEndMonth();
		if (recurrenceEndMonth >= 0) {
			nameValueString.append(PARAM_RECURRING_END_MONTH);
			nameValueString.append("=");
			nameValueString.append(URLEncode(String.valueOf(recurrenceEndMonth)));
			nameValueString.append("&");
		}

		int recurrenceEndYear = getRecurrenceEndYear();
		if (recurrenceEndYear >= 0) {
			nameValueString.append(PARAM_RECURRING_END_YEAR);
			nameValueString.append("=");
			nameValueString.append(URLEncode(String.valueOf(recurrenceEndYear)));
			nameValueString.append("&");
		}

		int recurrencePeriod = getRecurrencePeriod();
		if (recurrencePeriod >= 0) {
			nameValueString.append(PARAM_RECURRING_PERIOD);
			nameValueString.append("=");
			nameValueString.append(URLEncode(String.valueOf(recurrencePeriod)));
			nameValueString.append("&");
		}

		String authenticationTransactionID = getAuthenticationTransactionID();
		if (authenticationTransactionID != null) {
			nameValueString.append(PARAM_AUTHENTICATION_TRANSACTION_ID);
			nameValueString.append("=");
			nameValueString.append(URLEncode(authenticationTransactionID));
			nameValueString.append("&");
		}

		String userAgent = getUserAgent();
		if (userAgent != null) {
			nameValueString.append(PARAM_USER_AGENT);
			nameValueString.append("=");
			nameValueString.append(URLEncode(userAgent));
			nameValueString.append("&");
		}

		return nameValueString.toString();
	}

	/**
	 * @return the authenticationPayload
	 */
	public String getAuthenticationPayload() {
		return authenticationPayload;
	}

	/**
	 * @param authenticationPayload the authenticationPayload to set
	 */
	public void setAuthenticationPayload(String authenticationPayload) {
		this.authenticationPayload = authenticationPayload;
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @return the browserHeader
	 */
	public String getBrowserHeader() {
		return browserHeader;
	}

	/**
	 * @param browserHeader the browserHeader to set
	 */
	public void setBrowserHeader(String browserHeader) {
		this.browserHeader = browserHeader;
	}

	/**
	 * @return the creditCardNumber
	 */
	public String getCreditCardNumber() {
		return creditCardNumber;
	}

	/**
	 * @param creditCardNumber the creditCardNumber to set
	 * @throws TransactionProtocolException 
	 */
	public void setCreditCardNumber(String creditCardNumber)
		throws TransactionProtocolException {
			// A null argument returns early and keeps any number set before; an empty string is
			// rejected outright.
			if (creditCardNumber == null) {
				return;
			} else if (creditCardNumber.equals("")) {
				throw new TransactionProtocolException("Invalid request field: credit card number.",
						3);
			}
			int length = creditCardNumber.length();
			// parse in chunks of six digits so each piece fits in an int
			for (int i = 0, j = 0; i < length; i = j) {
				// j moves six places and is clamped at length, so a 16-digit number is checked as
				// [0,6), [6,12) and [12,16), the last chunk shorter.
				j += 6;
				if (j > length) {
					j = length;
				}
				try {
					// The parsed value is discarded; the call only checks that the chunk is
					// numeric.
					Integer.parseInt(creditCardNumber.substring(i, j));
				} catch (NumberFormatException nfe) {
					throw new TransactionProtocolException(
							"Invalid request field: credit card number must be a numeric value.",
							3);
				}
			}
			// Stored only after every chunk passes, so a rejected number leaves the previous value
			// in place.
			this.creditCardNumber = creditCardNumber;
		}

	/**
	 * @return the expireMonth
	 */
	public String getExpireMonth() {
		return expireMonth;
	}

	/**
	 * @param expireMonth the expireMonth to set
	 * @throws TransactionProtocolException 
	 */
	public void setExpireMonth(String expireMonth)
		throws TransactionProtocolException {
		if (expireMonth == null) {
			return;
		}
		if (expireMonth.equals("")) {
			throw new TransactionProtocolException("Invalid request field: expire month.",
					3);
		}
		int month;
		try {
			// Any parse failure becomes a protocol error rather than escaping as a runtime
			// exception.
			month = Integer.parseInt(expireMonth);
		} catch (Exception e) {
			throw new TransactionProtocolException("Invalid request field: expire month must be a numeric value.",
					3);
		}
		// Accepts 1 to 12. Leading zeros parse, so "07" passes and is stored as "07", not "7".
		if (month < 1 || month > 12) {
			throw new TransactionProtocolException("Invalid request field: expire month must be between 0 and 13.",
					3);
		}
		this.expireMonth = expireMonth;
	}

	/**
	 * @return the expireYear
	 */
	public String getExpireYear() {
		return expireYear;
	}

	/**
	 * @param expireYear the expireYear to set
	 * @throws TransactionProtocolException 
	 */
	public void setExpireYear(String expireYear)
		throws TransactionProtocolException {
		if (expireYear == null) {
			return;
		}
		// Length is checked before parsing, so "30" fails here while "2030" goes on to the numeric
		// check.
		if (expireYear.length() != 4) {
			throw new TransactionProtocolException(
					"Invalid request field: expire year must be 4 numeric characters.",
					3);
		}
		try {
			Integer.parseInt(expireYear);
		} catch (Exception e) {
			throw new TransactionProtocolException("Invalid request field: expire year must be a numeric value.",
					3);
		}
		// The four-character string is stored as given, not the parsed int.
		this.expireYear = expireYear;
	}

	/**
	 * @return the installment
	 */
	public int getInstallment() {
		return installment;
	}

	/**
	 * @param installment the installment to set
	 */
	public void setInstallment(int installment) {
		this.installment = installment;
	}

	/**
	 * @return the isRecurring
	 */
	public boolean isRecurring() {
		return isRecurring;
	}

	/**
	 * @param isRecurring the isRecurring to set
	 */
	public void setRecurring(boolean isRecurring) {
		this.isRecurring = isRecurring;
	}

	/**
	 * @return the mAFPassword
	 */
	public String getMAFPassword() {
		return MAFPassword;
	}

	/**
	 * @param password the mAFPassword to set
	 */
	public void setMAFPassword(String password) {
		MAFPassword = password;
	}

	/**
	 * @return the orderDescription
	 */
	public String getOrderDescription() {
		return orderDescription;
	}

	/**
	 * @param orderDescription the orderDescription to set
	 */
	public void setOrderDescription(String orderDescription) {
		this.orderDescription = orderDescription;
	}

	/**
	 * @return the orderID
	 */
	public String getOrderId() {
		return orderID;
	}

	/**
	 * @param orderID the orderID to set
	 */
	public void setOrderId(String orderID) {
		this.orderID = orderID;
	}

	/**
	 * @return the recurringEndDay
	 */
	public int getRecurrenceEndDay() {
		return recurringEndDay;
	}

	/**
	 * @param recurringEndDay the recurringEndDay to set
	 */
	public void setRecurrenceEndDay(int recurringEndDay) {
		this.recurringEndDay = recurringEndDay;
	}

	/**
	 * @return the recurringEndMonth
	 */
	public int getRecurrenceEndMonth() {
		return recurringEndMonth;
	}

	/**
	 * @param recurringEndMonth the recurringEndMonth to set
	 */
	public void setRecurrenceEndMonth(int recurringEndMonth) {
		this.recurringEndMonth = recurringEndMonth;
	}

	/**
	 * @return the recurringEndYear
	 */
	public int getRecurrenceEndYear() {
		return recurringEndYear;
	}

	/**
	 * @param recurringEndYear the recurringEndYear to set
	 */
	public void setRecurrenceEndYear(int recurringEndYear) {
		this.recurringEndYear = recurringEndYear;
	}

	/**
	 * @return the recurringPeriod
	 */
	public int getRecurrencePeriod() {
		return recurringPeriod;
	}

	/**
	 * @param recurringPeriod the recurringPeriod to set
	 */
	public void setRecurrencePeriod(int recurringPeriod) {
		this.recurringPeriod = recurringPeriod;
	}

	/**
	 * @return the authenticationTransactionID
	 */
	public String getAuthenticationTransactionID() {
		return authenticationTransactionID;
	}

	/**
	 * @param transactionID the authenticationTransactionID to set
	 */
	public void setAuthenticationTransactionID(String transactionID) {
		this.authenticationTransactionID = transactionID;
	}

	/**
	 * @return the userAgent
	 */
	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * @param userAgent the userAgent to set
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * @return the chargeTotal
	 */
	public double getChargeTotal() {
		return chargeTotal;
	}

	/**
	 * @param chargeTotal the chargeTotal to set
	 * @throws TransactionProtocolException 
	 */
	public void setChargeTotal(double chargeTotal)
		throws TransactionProtocolException {
		// The range is 0.01 to 999999.99 inclusive; 0 or 0.005 fails this check, and 1000000 fails
		// the next one.
		if (chargeTotal < 0.01) {
			throw new TransactionProtocolException("Invalid request field: charge total cannot be negative or zero.",
					3);
		}
		if (chargeTotal > 999999.99) {
			throw new TransactionProtocolException("Invalid request field: charge total.",
					3);
		}
		// Reached only for an in-range value, so getNameValueString sees either -1 or a positive
		// total.
		this.chargeTotal = chargeTotal;
	}

	/**
	 * Parses the text with the Double constructor, so "12.50" becomes 12.5, then applies the range
	 * checks of the double overload; a null argument returns with nothing changed.
	 */
	public void setChargeTotal(String chargeTotal)
		throws TransactionProtocolException {
		if (chargeTotal == null) {
			return;
		}
		try {
			double chargeTotalDouble = (new Double(chargeTotal)).doubleValue();
			setChargeTotal(chargeTotalDouble);
		} catch (NumberFormatException e) {
			throw new TransactionProtocolException(
					"Invalid request field: charge total must be a numeric value.",
					3);
		}
	}

}
