/*
 * Holds every field of one payment request as a string, with getters and setters, plus the shared
 * helpers a concrete gateway uses while building its request in buildRequest. A few accessors
 * normalize their input: the card number setter keeps only ASCII digits, getPaymentMethod and
 * getTransactionType fall back to CC and AUTH_CAPTURE when unset, and setAddress2 ignores null or
 * empty input. Extra values go into a parameter table whose keys are upper-cased on both put and
 * lookup. The helpers parse expiry dates, format amounts, enforce required values by throwing
 * TextResponse, truncate or mask values, and send HTTP requests through HttpsRequest2, while
 * configuration comes from AuthnetFM.pluginProperties or, when that is null, the system
 * properties.
 */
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
 * Implements Runnable only with an empty run, so a gateway handed to a thread does nothing unless
 * a subclass overrides run.
 */
public abstract class AbstractGateway implements Runnable
{
	protected final String CRLF = "\r\n";
	//	instance vars
	protected String serialNumber = "";
	/**
	 * Starts empty; formatAmount("") finds no comma, fails to parse and returns "" unchanged, so
	 * requireValue still reports the amount as missing.
	 */
	protected String amount = "";
	protected String referenceId = "";
	protected String licenseKey = null;
	/**
	 * Defaults to the text "FALSE", which isTestMode reads as false.
	 */
	protected String testMode = "FALSE";
	/**
	 * Empty by default; setCardNumber stores only the digits of whatever it receives.
	 */
	protected String cardNumber = "";
	protected String expirationDate = null;
	protected String currencyCode = null;
	protected String merchantKey = null;
	protected String merchantLogin = null;
	protected String customerReference = null;
	protected String memo = null;
	protected String shippingAmount = null;
	protected String company = null;
	protected String originalTransactionId = null;
	protected String paymentMethod = null;
	protected String taxAmount = null;
	protected String invoiceNumber = null;
	protected String shippingName = null;
	protected String firstName = null;
	protected String lastName = null;
	protected String comment = null;
	protected String transactionType = null;
	protected String address = null;
	protected String email = null;
	protected String shippingCity = null;
	protected String shippingZip = null;
	protected String billingCountry = null;
	protected String city = null;
	protected String state = null;
	protected String zipCode = null;
	protected String shippingAddress = null;
	protected String phone = null;
	protected String shippingPhone = null;
	protected String purchaseOrder = null;
	protected String shippingFee = null;
	protected String description = null;
	protected String customerIp = null;
	protected String tax = null;
	protected String discount = null;
	protected String freight = null;
	protected String trackingNumber = null;
	protected String shippingCountry = null;
	protected String batchId = null;
	protected String middleName = null;
	protected String merchantNote = null;
	protected String fax = null;
	protected String address2 = null;
	protected String billingNote = null;
	protected String authCode = null;
	protected String cvv = null;
	protected String region = null;
	protected String signature = null;
	protected String reference = null;
	protected String customerCountry = null;
	protected String billingName = null;
	protected String cardholderName = null;
	protected String billingPhone = null;
	protected String prefix = null;
	protected String orderDescription = null;
	protected String tip = null;
	protected String deliveryDate = null;
	protected String externalRef = null;
	protected String cancelReason = null;
	protected String transactionStatus = null;
	protected String clientId = null;
	/**
	 * Null means no error; hasErrorMessage tests only for null, so an empty message still counts
	 * as an error.
	 */
	protected String errorMessage = null;
	/**
	 * Keys are stored upper-cased by putParameter, but a table passed to setParameters is used
	 * with its keys exactly as they are.
	 */
	protected Hashtable parameters = new Hashtable();
	protected String protocolVersion = "45";

    //	gateway transaction types
	public final static String AUTH_CAPTURE = "AUTH_CAPTURE";	// authorize and capture
	/**
	 * Compared with equals by subclasses, so the case must match exactly; getTransactionType
	 * returns AUTH_CAPTURE when no type has been set.
	 */
	public final static String VOID = "VOID";
	public final static String PRIOR_AUTH_CAPTURE = "PRIOR_AUTH_CAPTURE";	// post-authorize
	public final static String CAPTURE_ONLY = "CAPTURE_ONLY";
	public final static String CREDIT = "CREDIT";
	public final static String AUTH_ONLY = "AUTH_ONLY";
	
	//	payment method types
	public final static String CC = "CC";	//	credit card
	/**
	 * getPaymentMethod returns CC when no method has been set.
	 */
	public final static String ECHECK = "ECHECK";
	public final static String ACH = "ACH";

	/**
	 * Appended to every date-format error raised by parseExpYear and parseExpMonth.
	 */
	public static final String EXPIRY_FORMAT_HINT = "MMYY, MMYYYY, MM/YY, MM/YYYY, MM-YY";

	/**
	 * Does nothing unless a subclass overrides run.
	 */
	public void run(){}

	/**
	 * Concrete gateways turn the fields into a request here and return the parsed response.
	 */
	public abstract GatewayResponseBase buildRequest();

    /**
     * A null key is ignored, and keys are upper-cased, so "amount" and "AMOUNT" share one entry;
     * Hashtable rejects a null value by throwing NullPointerException.
     */
    public void putParameter(String key, String value)
	{
		if (key != null)
			parameters.put(key.toUpperCase(), value);
	}
    
	/**
	 * Looks the key up upper-cased and, when that misses, retries with an "X_" prefix:
	 * getParameter("amount") tries "AMOUNT" and then "X_AMOUNT"; a null key throws
	 * NullPointerException from toUpperCase.
	 */
	public String getParameter(String key)
	{
		String ret = null;
		ret = (String)parameters.get(key.toUpperCase());
		if (ret == null)	// check for explicit "X_" version of field name
		{
			StringBuffer theKey = new StringBuffer("");
			theKey.append("X_");
			theKey.append(key);
			ret = (String)parameters.get(theKey.toString().toUpperCase());
		}
		return ret;
	}
	
	/**
	 * Replaces the table reference rather than merging into it, and a null argument leaves the
	 * current table in place.
	 */
	public void setParameters(Hashtable ht)
	{
		if (ht != null)
			parameters = ht;
	}

    public void setProtocolVersion(String v)
	{
		protocolVersion = v;
	}
	
	public String getProtocolVersion()
	{
		return protocolVersion;
	}

	// NON-PAYMENT ACCESSORS
	public void setErrorMessage(String msg)
	{
		this.errorMessage = msg;
	}
	
	public String getErrorMessage()
	{
		return this.errorMessage;
	}
	
	public boolean hasErrorMessage()
	{
		return( this.errorMessage != null );
	}
	
	public String getAddress2(){return this.address2;}
	/**
	 * Null or empty input keeps whatever value was there before, so this setter cannot clear the
	 * field.
	 */
	public void setAddress2(String address2)
	{
		if (address2 != null && address2.length() > 0)
			this.address2 = address2;
	}

	public void setOrderDescription(String descrip)
	{
		orderDescription = descrip;
	}
	
	public String getOrderDescription()
	{
		return orderDescription;
	}

	public void setTip(String tip)
	{
		this.tip = tip;
	}
	
	public String getTip()
	{
		return tip;
	}

	public void setDeliveryDate(String subtype)
	{
		deliveryDate = subtype;
	}
	
	public String getDeliveryDate()
	{
		return deliveryDate;
	}

	public void setBillingName(String subtype)
	{
		billingName = subtype;
	}
	
	public String getBillingName()
	{
		return billingName;
	}

	public void setCardholderName(String subtype)
	{
		cardholderName = subtype;
	}
	
	public String getCardholderName()
	{
		return cardholderName;
	}

	public void setBillingPhone(String subtype)
	{
		billingPhone = subtype;
	}
	
	public String getBillingPhone()
	{
		return billingPhone;
	}

	public void setPrefix(String subtype)
	{
		prefix = subtype;
	}
	
	public String getPrefix()
	{
		return prefix;
	}

	public void setSerialNumber(String subtype)
	{
		serialNumber = subtype;
	}
	
	public String getSerialNumber()
	{
		return serialNumber;
	}

	public void setPaymentMethod(String paymentMethod)
	{
		this.paymentMethod = paymentMethod;
	}
	
	/**
	 * Null falls back to CC; an explicitly set empty string is returned as is.
	 */
	public String getPaymentMethod()
	{
		if (paymentMethod == null)
			return CC;
		return paymentMethod;
	}

	public void setLicenseKey(String key)
	{
		this.licenseKey = key;
	}
	
	public String getLicenseKey()
	{
		return this.licenseKey;
	}

	public void setAmount(String amount)
	{
		this.amount = amount;
	}
	
	public String getAmount()
	{
		return this.amount;
	}

	public void setReferenceId(String referenceId)
	{
		this.referenceId = referenceId;
	}
	
	public String getReferenceId()
	{
		return this.referenceId;
	}

	public void setMerchantLogin(String merchantLogin)
	{
		this.merchantLogin = merchantLogin;
	}
	
	public String getMerchantLogin()
	{
		return this.merchantLogin;
	}

	public void setTestMode(String testMode)
	{
		this.testMode = testMode;
	}
	
	public String getTestMode()
	{
		return this.testMode;
	}

	/**
	 * Null is stored as null; anything else keeps only the characters '0' to '9', so "4111-1111
	 * 1111 1111" becomes "4111111111111111" and text with no digits becomes "".
	 */
	public void setCardNumber(String cardNumber)
	{
		this.cardNumber = cardNumber;
		if (this.cardNumber == null)
			return;
		//	keep digits only
		char[] c = this.cardNumber.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < c.length; i++)
			if (c[i] >= 0x30 && c[i] <= 0x39)
				sb.append(c[i]);
		this.cardNumber = sb.toString();
	}
	
	public String getCardNumber()
	{
		return this.cardNumber;
	}

	public void setExpirationDate(String expirationDate)
	{
		this.expirationDate = expirationDate;
	}
	
	public String getExpirationDate()
	{
		return this.expirationDate;
	}

	public void setCurrencyCode(String currencyCode)
	{
		this.currencyCode = currencyCode;
	}
	
	public String getCurrencyCode()
	{
		return this.currencyCode;
	}

	public void setMerchantKey(String merchantKey)
	{
		this.merchantKey = merchantKey;
	}
	
	public String getMerchantKey()
	{
		return this.merchantKey;
	}

	public void setInvoiceNumber(String invoiceNumber)
	{
		this.invoiceNumber = invoiceNumber;
	}
	
	public String getInvoiceNumber()
	{
		return this.invoiceNumber;
	}

	public void setShippingName(String shippingName)
	{
		this.shippingName = shippingName;
	}
	
	public String getShippingName()
	{
		return this.shippingName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}
	
	public String getFirstName()
	{
		return this.firstName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}
	
	public String getLastName()
	{
		return this.lastName;
	}

	public void setBillingCountry(String billingCountry)
	{
		this.billingCountry = billingCountry;
	}
	
	public String getBillingCountry()
	{
		return this.billingCountry;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}
	
	public String getAddress()
	{
		return this.address;
	}

	public void setTransactionType(String transactionType)
	{
		this.transactionType = transactionType;
	}
	
	/**
	 * An unset type defaults to AUTH_CAPTURE, so callers never see null from here.
	 */
	public String getTransactionType()
	{
		if (this.transactionType == null)
			return AUTH_CAPTURE;
		return this.transactionType;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}
	
	public String getComment()
	{
		return this.comment;
	}

	public void setCustomerReference(String customerReference)
	{
		this.customerReference = customerReference;
	}
	
	public String getCustomerReference()
	{
		return this.customerReference;
	}

	public void setMemo(String memo)
	{
		this.memo = memo;
	}
	
	public String getMemo()
	{
		return this.memo;
	}

	public void setShippingAmount(String shippingAmount)
	{
		this.shippingAmount = shippingAmount;
	}
	
	public String getShippingAmount()
	{
		return this.shippingAmount;
	}

	public void setCompany(String company)
	{
		this.company = company;
	}
	
	public String getCompany()
	{
		return this.company;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}
	
	public String getEmail()
	{
		return this.email;
	}

	public void setShippingCity(String shippingCity)
	{
		this.shippingCity = shippingCity;
	}
	
	public String getShippingCity()
	{
		return this.shippingCity;
	}

	public void setShippingZip(String shippingZip)
	{
		this.shippingZip = shippingZip;
	}
	
	public String getShippingZip()
	{
		return this.shippingZip;
	}

	public void setCity(String city)
	{
		this.city = city;
	}
	
	public String getCity()
	{
		return this.city;
	}

	public void setState(String state)
	{
		this.state = state;
	}
	
	public String getState()
	{
		return this.state;
	}

	public void setZipCode(String zipCode)
	{
		this.zipCode = zipCode;
	}
	
	public String getZipCode()
	{
		return this.zipCode;
	}

	public void setShippingAddress(String shippingAddress)
	{
		this.shippingAddress = shippingAddress;
	}
	
	public String getShippingAddress()
	{
		return this.shippingAddress;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}
	
	public String getPhone()
	{
		return this.phone;
	}

	public void setShippingPhone(String shippingPhone)
	{
		this.shippingPhone = shippingPhone;
	}
	
	public String getShippingPhone()
	{
		return this.shippingPhone;
	}

	public void setFax(String fax)
	{
		this.fax = fax;
	}
	
	public String getFax()
	{
		return this.fax;
	}

	public void setCustomerIp(String customerIp)
	{
		this.customerIp = customerIp;
	}
	
	public String getCustomerIp()
	{
		return this.customerIp;
	}

	public void setTax(String tax)
	{
		this.tax = tax;
	}
	
	public String getTax()
	{
		return this.tax;
	}

	public void setDiscount(String discount)
	{
		this.discount = discount;
	}
	
	public String getDiscount()
	{
		return this.discount;
	}

	public void setFreight(String freight)
	{
		this.freight = freight;
	}
	
	public String getFreight()
	{
		return this.freight;
	}

	public void setTrackingNumber(String trackingNumber)
	{
		this.trackingNumber = trackingNumber;
	}
	
	public String getTrackingNumber()
	{
		return this.trackingNumber;
	}

	public void setPurchaseOrder(String purchaseOrder)
	{
		this.purchaseOrder = purchaseOrder;
	}
	
	public String getPurchaseOrder()
	{
		return this.purchaseOrder;
	}

	public void setShippingFee(String shippingFee)
	{
		this.shippingFee = shippingFee;
	}
	
	public String getShippingFee()
	{
		return this.shippingFee;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getDescription()
	{
		return this.description;
	}

	public void setMiddleName(String middleName)
	{
		this.middleName = middleName;
	}
	
	public String getMiddleName()
	{
		return this.middleName;
	}

	public void setShippingCountry(String shippingCountry)
	{
		this.shippingCountry = shippingCountry;
	}
	
	public String getShippingCountry()
	{
		return this.shippingCountry;
	}

	public void setBatchId(String batchId)
	{
		this.batchId = batchId;
	}
	
	public String getBatchId()
	{
		return this.batchId;
	}

	public void setMerchantNote(String merchantNote)
	{
		this.merchantNote = merchantNote;
	}
	
	public String getMerchantNote()
	{
		return this.merchantNote;
	}

	public void setOriginalTransactionId(String id)
	{
		this.originalTransactionId = id;
	}
	
	public String getOriginalTransactionId()
	{
		return this.originalTransactionId;
	}

	public void setTaxAmount(String taxAmount)
	{
		this.taxAmount = taxAmount;
	}
	
	public String getTaxAmount()
	{
		return this.taxAmount;
	}

	/**
	 * Null or empty is false, and "false" in any letter case is false; any other text is true,
	 * including "no" or "0".
	 */
	public boolean isTestMode()
	{
		if (testMode != null && !testMode.equals(""))
			if (testMode.equalsIgnoreCase("FALSE"))
				return false;
			else
				return true;
		else
			return false;
	}

	/**
	 * Applies the isTestMode rule to the argument, which shadows the testMode field, so the field
	 * itself is not consulted.
	 */
	public boolean isFlagSet(String testMode)
	{
		if (testMode != null && !testMode.equals(""))
			if (testMode.equalsIgnoreCase("FALSE"))
				return false;
			else
				return true;
		else
			return false;
	}

	public void setClientId(String clientId)
	{
		this.clientId = clientId;
	}
	
	public String getClientId()
	{
		return this.clientId;
	}

	public void setBillingNote(String billingNote)
	{
		this.billingNote = billingNote;
	}
	
	public String getBillingNote()
	{
		return this.billingNote;
	}

	public void setCvv(String cvv)
	{
		this.cvv = cvv;
	}
	
	public String getCvv()
	{
		return this.cvv;
	}

	public void setAuthCode(String authCode)
	{
		this.authCode = authCode;
	}
	
	public String getAuthCode()
	{
		return this.authCode;
	}

	public void setCustomerCountry(String customerCountry)
	{
		this.customerCountry = customerCountry;
	}
	
	public String getCustomerCountry()
	{
		return this.customerCountry;
	}

	public void setRegion(String region)
	{
		this.region = region;
	}
	
	public String getRegion()
	{
		return this.region;
	}

	public void setSignature(String signature)
	{
		this.signature = signature;
	}
	
	public String getSignature()
	{
		return this.signature;
	}

	public void setReference(String reference)
	{
		this.reference = reference;
	}
	
	public String getReference()
	{
		return this.reference;
	}

	public void setCancelReason(String cancelReason)
	{
		this.cancelReason = cancelReason;
	}
	
	public String getCancelReason()
	{
		return this.cancelReason;
	}

	public void setTransactionStatus(String transactionStatus)
	{
		this.transactionStatus = transactionStatus;
	}
	
	public String getTransactionStatus()
	{
		return this.transactionStatus;
	}

	public void setExternalRef(String externalRef)
	{
		this.externalRef = externalRef;
	}
	
	public String getExternalRef()
	{
		return this.externalRef;
	}

	/**
	 * Reduces a four-character year to its last two digits: "12/2025" yields "2025" from
	 * parseExpYear and then "25"; a year of any other length is returned unchanged.
	 */
	public String parseTwoDigitYear(String expirationDate)
		throws ProcessingException
	{
		String expYear = parseExpYear(expirationDate);
		if (expYear != null && expYear.length() == 4)
		{
			expYear = expYear.substring(2);
		}
		return expYear;
	}

	/**
	 * Takes the text after a '/' or, failing that, after a '-'; with no separator, a 4- or
	 * 6-character value is split after the first two characters, and any other length throws; a
	 * null date throws NullPointerException.
	 */
	public String parseExpYear(String expirationDate)
		throws ProcessingException
	{
		String expYear = "";
		String partial = "";
		int index = -1;
		index = expirationDate.indexOf('/');

		// Requiring index > 0 means a separator in the first position does not count, so "/25"
		// falls through to the length test and fails.
		if ((index = expirationDate.indexOf('/')) > 0)
			expYear = expirationDate.substring(index + 1);
		else if ((index = expirationDate.indexOf('-')) > 0)
			expYear = expirationDate.substring(index + 1);
		else if (expirationDate.length() == 4 || expirationDate.length() == 6)
			expYear = expirationDate.substring(2);
		else
		{
			throw new ProcessingException("Invalid date format: "
								+ expirationDate
								+ ". Please use one of: "
								+ EXPIRY_FORMAT_HINT);
		}
		
		// Numeric years up to 99 get 2000 added: "0525" gives "25" and then "2025", while "052025"
		// and "05/2025" give "2025"; a non-numeric year such as "05/2x" throws
		// ProcessingException.
		try
		{
			int maybeTwoDigits = Integer.parseInt(expYear);
			if (maybeTwoDigits <= 99)
				maybeTwoDigits += 2000;
			
			expYear = String.valueOf(maybeTwoDigits);
		}
		catch (NumberFormatException nfe)
		{
			throw new ProcessingException("Invalid date format: "
								+ expirationDate
								+ ". Please use one of: "
								+ EXPIRY_FORMAT_HINT);
		}
		
		return expYear;
	}

	/**
	 * Uses the same separator and length rules as parseExpYear but returns the text before the
	 * split, so "05/25" and "0525" both give "05"; the month is not checked to be numeric.
	 */
	public String parseExpMonth(String expirationDate)
		throws ProcessingException
	{
		int index = -1;
		String expMonth = "";
		index = expirationDate.indexOf('/');
		if ((index = expirationDate.indexOf('/')) > 0)
			return expirationDate.substring(0, index);
		else if ((index = expirationDate.indexOf('-')) > 0)
			return expirationDate.substring(0, index);
		else if (expirationDate.length() == 4 || expirationDate.length() == 6)
			return expirationDate.substring(0, 2);
		else
			throw new ProcessingException("Invalid date format: "
								+ expirationDate
								+ ". Please use one of: "
								+ EXPIRY_FORMAT_HINT);
	}
    
	/**
	 * Character.isLetterOrDigit keeps non-ASCII letters and digits too, unlike the ASCII-only
	 * filter in setCardNumber.
	 */
	protected String stripNonAlphanumeric(String s)
	{
		if (s == null)
			return s;
		int len = s.length();
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < len; i++)
			if (Character.isLetterOrDigit(s.charAt(i)))
				sb.append(s.charAt(i));
		
		return sb.toString();
	}
    
	/**
	 * Character.isDigit also accepts digits from non-Latin scripts, not just '0' to '9'.
	 */
	protected String stripNonDigits(String s)
	{
		if (s == null)
			return s;
		int len = s.length();
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < len; i++)
			if (Character.isDigit(s.charAt(i)))
				sb.append(s.charAt(i));
		
		return sb.toString();
	}


    //	utility method: if a field value exceeds its maximum length, it will be truncated
	protected String truncateField(String value, int maxLength)
	{
		// Null passes through; "ABCDEFG" with maxLength 4 becomes "ABCD", and a negative maxLength
		// makes substring throw StringIndexOutOfBoundsException.
		if (value == null)
			return value;
		if (value.length() > maxLength)
		{
			String truncated = value.substring(0, maxLength);
			// The debug line records the complete original value alongside the cut one.
			FMPluginBroker.debug(this, "truncating field value: " + value + " to: " + truncated);
			return truncated;
		}
		else
			return value;
	}

	protected String nullToEmpty(String value)
	{
		return value != null ? value : "";
	}
	
	/**
	 * Only null and zero length count as empty, so a value of spaces passes requireValue.
	 */
	protected boolean isEmpty(String value)
	{
		if (value == null || value.length() == 0)
			return true;

		return false;
	}
	
	/**
	 * Uses the isEmpty rule, so whitespace-only values are kept rather than replaced.
	 */
	protected String defaultIfEmpty(String value, String defaultValue)
	{
		if (isEmpty(value))
			return defaultValue;
		else
			return value;
	}

	/**
	 * Returns the value unchanged so calls can be nested inside appendField; on failure the
	 * message should name the missing field, since callers show it to the user.
	 */
	protected String requireValue(String value, String msg)
		throws TextResponse
	{
		if (isEmpty(value))
		{
			FMPluginBroker.debug(this, "FAILED Required Value Test: msg = " + msg);
			throw new TextResponse(msg);
		}
		return value;
	}
	
	/**
	 * Always shows three masked groups whatever the length: "4111111111111111" becomes
	 * "XXXX-XXXX-XXXX-1111"; values shorter than four characters come back unmasked.
	 */
	protected String maskCardNumber(String cardNumber)
	{
		if (cardNumber == null)
			return cardNumber;
		int len = cardNumber.length();
		if (len < 4)
			return cardNumber;
		else
			return "XXXX-XXXX-XXXX-" + cardNumber.substring(len - 4);
	}
	
	public String formatAmount(String amount)
	{
		NumberFormat nf = null;
		// The currency instance is cast to DecimalFormat and its pattern replaced with #0.00, so
		// the output has no currency symbol, no grouping and exactly two decimals, e.g. 1234.567
		// gives "1234.57".
		nf = NumberFormat.getCurrencyInstance(new Locale("en", "US"));	
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);  
		((DecimalFormat)nf).setGroupingSize(0);
		((DecimalFormat)nf).applyPattern("#0.00");
		
		// StringTokenizer drops empty tokens, so "1,,234.5" becomes "1234.5" and then "1234.50"; a
		// null amount throws NullPointerException here.
		if (amount.indexOf(',') >= 0) // lose any thousand separators
		{
			StringTokenizer st = new StringTokenizer(amount, ",", false);
			StringBuffer amountBuffer = new StringBuffer();
			while(st.hasMoreTokens())
			{
				amountBuffer.append(st.nextToken());
			}
			amount = amountBuffer.toString();
		}
			
		Double dubs = null;
		try
		{
			// Anything Double accepts is formatted, so "1e3" becomes "1000.00"; unparseable text
			// is returned with only its commas removed.
			dubs = new Double(amount);
			amount = nf.format(dubs.doubleValue());
		}
		catch (NumberFormatException nfe){}
		
		return amount;
	}

	/**
	 * Sends a referer header only when one is given; exactly "POST" selects a request carrying the
	 * body, while any other method, including "post", sends none; a ProcessingError is rethrown as
	 * ProtocolException with the same message.
	 */
	protected StringBuffer sendHttp(String method, String url, String body, String referer)
		throws MalformedURLException, IOException, ProtocolException, EOFException
	{
		StringBuffer response = null;
		HttpsRequest2 request = null;
		Hashtable headers = null;
		// getFile keeps the query string with the path, and getPort is -1 when the URL names no
		// port; both are passed to the request as they are.
		URL gurl = new URL(url);

		try
		{
			if (referer != null)
			{
				headers = new Hashtable();
				headers.put("referer", referer);
			}
			
			if (method.equals("POST"))
			{
				request = new HttpsPostRequest2(gurl.getHost(),
                                                gurl.getFile(),
                                                gurl.getPort(),
                                                null,
                                                body,
                                                headers);
			}
			else
			{
				request = new HttpsRequest2(gurl.getHost(),
                                            gurl.getFile(),
                                            gurl.getPort(),
                                            null,
                                            headers);
			}
			
			request.doRequest2();
		}
		catch (ProcessingError pe)
		{
			throw new ProtocolException(pe.getMessage());
		}
		
		return request.getResponseBody();
	}
	
	/**
	 * Uses instance.toString() as the log label, so a subclass's toString decides how its lines
	 * are tagged.
	 */
	protected void logDebug(Object instance, String msg)
	{
		FMPluginBroker.debug(instance.toString(), msg);
	}

	private static Class pluginClass = null;
	
	/**
	 * Plugin properties, once loaded, win over system properties entirely; there is no per-key
	 * fallback.
	 */
	protected Properties getConfigProperties()
	{
		if (AuthnetFM.pluginProperties == null)
			return System.getProperties();
		else
			return AuthnetFM.pluginProperties;
	}		
}
