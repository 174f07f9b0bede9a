/*
 * Collects the data for one credit-card transaction (card, amounts, order, billing and shipping
 * addresses, payer-authentication values and lodging or service details) in a mutable object and
 * turns it into form-encoded name=value text for sending. Values enter through setters; some check
 * the value and throw TransactionProtocolException with code 3, while most null-guarded setters
 * ignore null and keep the current value. The constructors call the same setters, so they apply
 * the same rules. getNameValueString reads every field back through its getter and writes all keys
 * in a fixed order, including fields never set. The reply's parsed hash is turned into a
 * CreditCardResponse by getTransResponseObject.
 */
package com.milerex;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * Each private field starts at an unset value: "" for strings, -1 or -1.0 for numbers, and null
 * for Boolean and BigDecimal. getNameValueString writes these unset values out as they are, so a
 * field that was never set still appears in the posted data, either with an empty value or with
 * the number -1.0.
 */
@SuppressWarnings("serial")
public class CreditCardRequest extends TransactionRequest implements ResponseCodes
{
	// <DOCGEN_SECTION name=Constants>
	// CHARGE TYPE
	public static final String SALE = "SALE";
	/**
	 * setChargeType accepts exactly the eleven strings in this group. It compares them after
	 * intern(), so the match is case- and space-sensitive: "sale" or "SALE " is rejected.
	 */
	public static final String AUTH = "AUTH";
	public static final String CAPTURE = "CAPTURE";
	public static final String VOID = "VOID";
	public static final String CREDIT = "CREDIT";
	public static final String VOID_CAPTURE = "VOID_CAPTURE";
	public static final String VOID_AUTH = "VOID_AUTH";
	public static final String VOID_CREDIT = "VOID_CREDIT";
	
	/**
	 * These order operations are not a separate field; they pass through setChargeType and are
	 * stored in the same charge-type slot as SALE or AUTH.
	 */
	public static final String CREATE_ORDER = "CREATE_ORDER";
	public static final String CANCEL_ORDER = "CANCEL_ORDER";
	public static final String CLOSE_ORDER = "CLOSE_ORDER";
	
	// CARD BRAND
	public static final String VISA = "VISA";
	/**
	 * setCardBrand accepts all twenty brand strings in this group. AMEX and AMERICAN_EXPRESS are
	 * both accepted as distinct values and are stored exactly as given, with no mapping between
	 * them.
	 */
	public static final String MASTERCARD = "MASTERCARD";
	public static final String AMERICAN_EXPRESS = "AMERICAN_EXPRESS";
	public static final String DISCOVER = "DISCOVER";
	public static final String NOVA = "NOVA";
	public static final String AMEX = "AMEX";
	public static final String DINERS = "DINERS";
	public static final String EUROCARD = "EUROCARD";
	public static final String CARD_BRAND_1 = "CARD_BRAND_1";
	public static final String CARD_BRAND_2 = "CARD_BRAND_2";
	public static final String CARD_BRAND_3 = "CARD_BRAND_3";
	public static final String CARD_BRAND_4 = "CARD_BRAND_4";
	public static final String CARD_BRAND_5 = "CARD_BRAND_5";
	public static final String CARD_BRAND_6 = "CARD_BRAND_6";
	public static final String JCB = "JCB";
	public static final String CARTEBLANCHE = "CARTEBLANCHE";
	public static final String ENROUTE = "ENROUTE";
	public static final String MBNA = "MBNA";
	public static final String SWITCH = "SWITCH";
	public static final String SOLO = "SOLO";

	// TRANSACTION CONDITION CODE
	/** The default transaction condition code. **/
	public static final int TCC_DEFAULT = 0;
	/** 01 = Cardholder not present - mail/fax order **/public static final int TCC_CARDHOLDER_NOT_PRESENT_MAIL_FAX_ORDER = 1;
	/** 02 = Cardholder not present - telephone order **/public static final int TCC_CARDHOLDER_NOT_PRESENT_TELEPHONE_ORDER = 2;
	/** 03 = Cardholder not present - installment **/public static final int TCC_CARDHOLDER_NOT_PRESENT_INSTALLMENT = 3;
	/** 04 = Cardholder not present - payer authentication **/public static final int TCC_CARDHOLDER_NOT_PRESENT_PAYER_AUTHENTICATION = 4;
	/** 05 = Cardholder not present - secure ecommerce **/public static final int TCC_CARDHOLDER_NOT_PRESENT_SECURE_ECOMMERCE = 5;
	/** 06 = Cardholder not present - recurring billing **/public static final int TCC_CARDHOLDER_NOT_PRESENT_RECURRING_BILLING = 6;
	/** 07 = Cardholder present - retail order **/public static final int TCC_CARDHOLDER_PRESENT_RETAIL_ORDER = 7;
	/** 08 = Cardholder present - retail order without signature **/public static final int TCC_CARDHOLDER_PRESENT_RETAIL_ORDER_WITHOUT_SIGNATURE = 8;
	/** 09 = Cardholder present - retail order keyed **/public static final int TCC_CARDHOLDER_PRESENT_RETAIL_ORDER_KEYED = 9;
	/** 10 = Cardholder not present - payer authentication attempted **/public static final int TCC_CARDHOLDER_NOT_PRESENT_PAYER_AUTHENTICATION_ATTEMPTED = 10;

	// INDUSTRY
	public static final String DIRECT_MARKETING = "DIRECT_MARKETING";
	/**
	 * setIndustry keeps a value only if it is one of these four strings. Any other non-empty
	 * string is silently dropped rather than rejected.
	 */
	public static final String RETAIL = "RETAIL";
	public static final String LODGING = "LODGING";
	public static final String RESTAURANT = "RESTAURANT";
	// </DOCGEN_SECTION>

	private String		m_creditCardNumber = "";
	/**
	 * The month and year are kept as the caller's strings, so "07" stays "07" and is posted that
	 * way rather than as 7.
	 */
	private String		m_expireMonth = "";
	private String		m_expireYear = "";
	/**
	 * No format or length rule applies to this field. setCreditCardVerificationNumber stores any
	 * non-null string.
	 */
	private String		m_creditCardVerificationNumber = "";
	private String		m_ecommerceIndicator = "";
	private String		m_chargeType = "";
	private String      m_currency = "";
	/**
	 * -1.0 means the total was never set. setChargeTotal never stores it, because it rejects
	 * anything below 0.01, so the request posts charge_total=-1.0 only when no setter ran.
	 */
	private double		m_chargeTotal = -1.0;
	private String		m_cardBrand = "";

	private String		m_orderId = "";
	/**
	 * Two setters write this field (setReferenceId and setCaptureReferenceId) and two getters read
	 * it (getReferenceId and getCaptureReferenceId). Whichever setter was called last decides the
	 * posted reference_id.
	 */
	private String	    m_referenceId = "";
	private String	    m_orderDescription= "";
	private String      m_orderUserId = "";
	private String      m_orderCustomerId = "";
	private String		m_purchaseOrderNumber = "";
	/**
	 * -1.0 means the tax amount was never set. setTaxAmount rejects negative values, so "-1.0"
	 * reaches tax_amount only from this default.
	 */
	private double	    m_taxAmount = -1.0;
	/**
	 * null means the flag is unset, and tax_exempt is then posted with an empty value.
	 * Boolean.TRUE is posted as "true".
	 */
	private Boolean		m_taxExempt = null;
	private double	    m_shippingCharge = -1.0;
	private String      m_buyerCode = "";
	/**
	 * Unlike the tax amount and shipping charge, setStateTax(double) does no sign check. A stored
	 * value can therefore be any double, including this -1.0 default, which is posted as
	 * state_tax=-1.0.
	 */
	private double      m_stateTax = -1.0;
	
	/**
	 * Both track fields stay "" until setTrack1 or setTrack2 accepts a value of allowed length.
	 */
	private String      m_track1 = "";
	private String      m_track2 = "";
	
	private String	    m_billFirstName = "";
	private String	    m_billLastName = "";
	private String	    m_billMiddleName = "";
	private String	    m_billCustomerTitle = "";
	private String	    m_billCompany = "";
	private String	    m_billAddressOne = "";
	private String	    m_billAddressTwo = "";
	private String	    m_billCity = "";
	private String	    m_billStateOrProvince = "";
	private String	    m_billPostalCode = "";
	private String	    m_billCountryCode = "";
	private String	    m_billEmail = "";
	private String	    m_billPhone = "";
	private String	    m_billFax = "";
	private String	    m_billNote = "";

	private String	    m_shipFirstName = "";
	private String	    m_shipLastName = "";
	private String	    m_shipMiddleName = "";
	private String	    m_shipCustomerTitle = "";
	private String	    m_shipCompany = "";
	private String	    m_shipAddressOne = "";
	private String	    m_shipAddressTwo = "";
	private String	    m_shipCity = "";
	private String	    m_shipStateOrProvince = "";
	private String	    m_shipPostalCode = "";
	private String	    m_shipCountryCode = "";
	private String	    m_shipEmail = "";
	private String	    m_shipPhone = "";
	private String	    m_shipFax = "";
	private String	    m_shipNote = "";
	
	/**
	 * -1 means no condition code, and getNameValueString then writes an empty value. TCC_DEFAULT
	 * (0) differs from unset and is posted as "0".
	 */
	private int		    m_transactionConditionCode = -1;
	private String	    m_authenticationPayload = "";
	private String	    m_authenticationTransactionID = "";
	/**
	 * While this is null, getNameValueString leaves the success_on_authentication_inconclusive key
	 * out entirely rather than posting it empty.
	 */
	private Boolean		m_doTransactionOnAuthenticationInconclusive = null;
	private String      m_cavv = "";
	private String      m_xid = "";
	private String      m_customerIPAddress = "";
	private String      m_invoiceNumber = "";
	private String      m_folioNumber = "";
	private String		m_industry = "";
	/**
	 * Each of these lodging flags posts an empty value while null, and "true" or "false" once set.
	 */
	private Boolean		m_chargeTotalIncludesRestaurant = null;
	private Boolean		m_chargeTotalIncludesGiftshop = null;
	private Boolean		m_chargeTotalIncludesMinibar = null;
	private Boolean		m_chargeTotalIncludesPhone = null;
	private Boolean		m_chargeTotalIncludesLaundry = null;
	private Boolean		m_chargeTotalIncludesOther = null;
	private Boolean		m_serviceNoShow = null;
	/**
	 * While null, getServiceRate returns "" and service_rate is posted empty.
	 */
	private BigDecimal	m_serviceRate = null;
	/**
	 * -1 marks each date part as unset and is posted as an empty value. The int setters store any
	 * other number as given, with no calendar check.
	 */
	private int			m_serviceStartYear = -1;
	private int			m_serviceStartMonth = -1;
	private int			m_serviceStartDay = -1;
	private int			m_serviceEndYear = -1;
	private int			m_serviceEndMonth = -1;
	private int			m_serviceEndDay = -1;
	
	public CreditCardRequest()
		{
		// Leaves every field at its default. The caller then fills the request through the setters
		// before it is serialized.
		super();
		}

	// <DOCGEN_SECTION name=Api>
	public CreditCardRequest(
							java.lang.String creditCardNumber,
							java.lang.String expireMonth,
							java.lang.String expireYear,
							java.lang.String creditCardVerificationNumber,
							java.lang.String ecommerceIndicator,
							java.lang.String chargeType,
							double chargeTotal,
							java.lang.String cardBrand,
							java.lang.String orderId,
							java.lang.String referenceId,
							java.lang.String orderDescription,
							java.lang.String orderUserId,
							double taxAmount,
							double shippingCharge,
							java.lang.String cartridgeType,
							java.lang.String billFirstName,
							java.lang.String billLastName,
							java.lang.String billMiddleName,
							java.lang.String billCustomerTitle,
							java.lang.String billCompany,
							java.lang.String billAddressOne,
							java.lang.String billAddressTwo,
							java.lang.String billCity,
							java.lang.String billStateOrProvince,
							java.lang.String billPostalCode,
							java.lang.String billCountryCode,
							java.lang.String billEmail,
							java.lang.String billPhone,
							java.lang.String billFax,
							java.lang.String billNote,
							java.lang.String shipFirstName,
							java.lang.String shipLastName,
							java.lang.String shipMiddleName,
							java.lang.String shipCustomerTitle,
							java.lang.String shipCompany,
							java.lang.String shipAddressOne,
							java.lang.String shipAddressTwo,
							java.lang.String shipCity,
							java.lang.String shipStateOrProvince,
							java.lang.String shipPostalCode,
							java.lang.String shipCountryCode,
							java.lang.String shipEmail,
							java.lang.String shipPhone,
							java.lang.String shipFax,
							java.lang.String shipNote,
							java.util.Vector additionalFields)
									throws com.milerex.TransactionProtocolException
		{
		// Every argument goes through its public setter, so the same validation and null rules
		// apply. The first setter that throws aborts construction. Null strings leave the defaults
		// for null-guarded setters, but chargeTotal is a primitive, so the range check always
		// runs: passing 0.0 fails construction with code 3.
		setCreditCardNumber(creditCardNumber);
		setExpireMonth(expireMonth);
		setExpireYear(expireYear);
		setCreditCardVerificationNumber(creditCardVerificationNumber);
		setEcommerceIndicator(ecommerceIndicator);
		setChargeType(chargeType);
		setChargeTotal(chargeTotal);
		// setCardBrand treats null and "" as errors, so a card brand is mandatory here even though
		// most string arguments may be null.
		setCardBrand(cardBrand);
		setOrderId(orderId);
		setReferenceId(referenceId);
		setOrderDescription(orderDescription);
		setOrderUserId(orderUserId);
		setTaxAmount(taxAmount);
		setShippingCharge(shippingCharge);
		setCartridgeType(cartridgeType);
		setBillFirstName(billFirstName);
		setBillLastName(billLastName);
		setBillMiddleName(billMiddleName);
		setBillCustomerTitle(billCustomerTitle);
		setBillCompany(billCompany);
		setBillAddressOne(billAddressOne);
		setBillAddressTwo(billAddressTwo);
		setBillCity(billCity);
		setBillStateOrProvince(billStateOrProvince);
		setBillPostalCode(billPostalCode);
		setBillCountryCode(billCountryCode);
		setBillEmail(billEmail);
		setBillPhone(billPhone);
		setBillFax(billFax);
		setBillNote(billNote);
		setShipFirstName(shipFirstName);
		setShipLastName(shipLastName);
		setShipMiddleName(shipMiddleName);
		setShipCustomerTitle(shipCustomerTitle);
		setShipCompany(shipCompany);
		setShipAddressOne(shipAddressOne);
		setShipAddressTwo(shipAddressTwo);
		setShipCity(shipCity);
		setShipStateOrProvince(shipStateOrProvince);
		setShipPostalCode(shipPostalCode);
		setShipCountryCode(shipCountryCode);
		setShipEmail(shipEmail);
		setShipPhone(shipPhone);
		setShipFax(shipFax);
		setShipNote(shipNote);
		// A null Vector means setAdditionalFields is not called at all.
		if (additionalFields != null)
			setAdditionalFields(additionalFields);
		}
	// </DOCGEN_SECTION>
	public CreditCardRequest(
							java.lang.String creditCardNumber,
							java.lang.String expireMonth,
							java.lang.String expireYear,
							java.lang.String creditCardVerificationNumber,
							java.lang.String ecommerceIndicator,
							java.lang.String chargeType,
							double chargeTotal,
							java.lang.String cardBrand,
							java.lang.String orderId,
							java.lang.String referenceId,
							java.lang.String orderDescription,
							java.lang.String orderUserId,
							double taxAmount,
							double shippingCharge,
							java.lang.String billFirstName,
							java.lang.String billLastName,
							java.lang.String billMiddleName,
							java.lang.String billCustomerTitle,
							java.lang.String billCompany,
							java.lang.String billAddressOne,
							java.lang.String billAddressTwo,
							java.lang.String billCity,
							java.lang.String billStateOrProvince,
							java.lang.String billPostalCode,
							java.lang.String billCountryCode,
							java.lang.String billEmail,
							java.lang.String billPhone,
							java.lang.String billFax,
							java.lang.String billNote,
							java.lang.String shipFirstName,
							java.lang.String shipLastName,
							java.lang.String shipMiddleName,
							java.lang.String shipCustomerTitle,
							java.lang.String shipCompany,
							java.lang.String shipAddressOne,
							java.lang.String shipAddressTwo,
							java.lang.String shipCity,
							java.lang.String shipStateOrProvince,
							java.lang.String shipPostalCode,
							java.lang.String shipCountryCode,
							java.lang.String shipEmail,
							java.lang.String shipPhone,
							java.lang.String shipFax,
							java.lang.String shipNote,
							java.util.Vector additionalFields)
									throws com.milerex.TransactionProtocolException
		{
		// Same setter sequence as the constructor above, for callers without a cartridge type. The
		// one difference is that the cartridge-type setter is called with null instead of a caller
		// value.
		setCreditCardNumber(creditCardNumber);
		setExpireMonth(expireMonth);
		setExpireYear(expireYear);
		setCreditCardVerificationNumber(creditCardVerificationNumber);
		setEcommerceIndicator(ecommerceIndicator);
		setChargeType(chargeType);
		setChargeTotal(chargeTotal);
		setCardBrand(cardBrand);
		setOrderId(orderId);
		setReferenceId(referenceId);
		setOrderDescription(orderDescription);
		setOrderUserId(orderUserId);
		setTaxAmount(taxAmount);
		setShippingCharge(shippingCharge);
		// null here matches what the minimum-fields constructor below passes for that slot, so
		// both shorter constructors build the same request.
		setCartridgeType(null);
		setBillFirstName(billFirstName);
		setBillLastName(billLastName);
		setBillMiddleName(billMiddleName);
		setBillCustomerTitle(billCustomerTitle);
		setBillCompany(billCompany);
		setBillAddressOne(billAddressOne);
		setBillAddressTwo(billAddressTwo);
		setBillCity(billCity);
		setBillStateOrProvince(billStateOrProvince);
		setBillPostalCode(billPostalCode);
		setBillCountryCode(billCountryCode);
		setBillEmail(billEmail);
		setBillPhone(billPhone);
		setBillFax(billFax);
		setBillNote(billNote);
		setShipFirstName(shipFirstName);
		setShipLastName(shipLastName);
		setShipMiddleName(shipMiddleName);
		setShipCustomerTitle(shipCustomerTitle);
		setShipCompany(shipCompany);
		setShipAddressOne(shipAddressOne);
		setShipAddressTwo(shipAddressTwo);
		setShipCity(shipCity);
		setShipStateOrProvince(shipStateOrProvince);
		setShipPostalCode(shipPostalCode);
		setShipCountryCode(shipCountryCode);
		setShipEmail(shipEmail);
		setShipPhone(shipPhone);
		setShipFax(shipFax);
		setShipNote(shipNote);
		if (additionalFields != null)
			setAdditionalFields(additionalFields);
		}

	//////////////////////////////////////////////////////////////////////////////////
	// Minimum required fields defined by construction.
	//////////////////////////////////////////////////////////////////////////////////
	public CreditCardRequest(
							java.lang.String creditCardNumber,
							java.lang.String expireMonth,
							java.lang.String expireYear,
							java.lang.String chargeType,
							double chargeTotal,
							java.lang.String cardBrand,
							java.lang.String orderId,
							java.lang.String referenceId,
							java.lang.String orderDescription,
							java.lang.String orderUserId,
							double taxAmount,
							double shippingCharge,
							java.lang.String billFirstName,
							java.lang.String billMiddleName,
							java.lang.String billLastName,
							java.lang.String billCustomerTitle,
							java.lang.String billCompany,
							java.lang.String billAddressOne,
							java.lang.String billAddressTwo,
							java.lang.String billCity,
							java.lang.String billStateOrProvince,
							java.lang.String billPostalCode,
							java.lang.String billCountryCode,
							java.lang.String billEmail,
							java.lang.String billPhone,
							java.lang.String billFax,
							java.lang.String billNote,
							java.lang.String shipFirstName,
							java.lang.String shipMiddleName,
							java.lang.String shipLastName,
							java.lang.String shipCustomerTitle,
							java.lang.String shipCompany,
							java.lang.String shipAddressOne,
							java.lang.String shipAddressTwo,
							java.lang.String shipCity,
							java.lang.String shipStateOrProvince,
							java.lang.String shipPostalCode,
							java.lang.String shipCountryCode,
							java.lang.String shipEmail,
							java.lang.String shipPhone,
							java.lang.String shipFax,
							java.lang.String shipNote,
							java.util.Vector additionalFields)
									throws com.milerex.TransactionProtocolException
		{
		// Delegates to the first constructor, passing null for the verification number, ecommerce
		// indicator and cartridge type. The verification-number and ecommerce-indicator setters
		// ignore null, so those fields stay "". This signature takes the middle name before the
		// last name for both addresses, while the delegate takes last before middle; the arguments
		// are rearranged by name here, so callers must follow this constructor's own order.
		this(	// required transaction type specific values
				creditCardNumber, expireMonth, expireYear,
				// optional transaction type specific values
				null, null,
				// required generic values
				chargeType, chargeTotal, cardBrand, orderId, referenceId, orderDescription, orderUserId, taxAmount, shippingCharge,
				// optional generic values
				null,
				// required billing address
				billFirstName, billLastName, billMiddleName, billCustomerTitle, billCompany, billAddressOne, billAddressTwo,
				billCity, billStateOrProvince, billPostalCode, billCountryCode, billEmail, billPhone, billFax, billNote,
				// required shipping address
				shipFirstName, shipLastName, shipMiddleName, shipCustomerTitle, shipCompany, shipAddressOne, shipAddressTwo,
				shipCity, shipStateOrProvince, shipPostalCode, shipCountryCode, shipEmail, shipPhone, shipFax, shipNote,
				// optional add'l fields
				additionalFields
				);
		}

	//////////////////////////////////////////////////////////////////////////////////
	// Getters
	//////////////////////////////////////////////////////////////////////////////////
	public String getAuthenticationPayload()
		{
		// May return null, because setAuthenticationPayload stores null without a guard.
		// getNameValueString then posts an empty value.
		return m_authenticationPayload;
		}

	public String getAuthenticationTransactionID()
		{
		return m_authenticationTransactionID;
		}

	public String getBillAddressOne()
		{
		return m_billAddressOne;
		}

	public String getBillAddressTwo()
		{
		return m_billAddressTwo;
		}

	public String getBillCity()
		{
		return m_billCity;
		}

	public String getBillCompany()
		{
		return m_billCompany;
		}

	public String getBillCountryCode()
		{
		return m_billCountryCode;
		}

	public String getBillCustomerTitle()
		{
		return m_billCustomerTitle;
		}

	public String getBillEmail()
		{
		return m_billEmail;
		}

	public String getBillFax()
		{
		return m_billFax;
		}

	public String getBillFirstName()
		{
		return m_billFirstName;
		}

	public String getBillLastName()
		{
		return m_billLastName;
		}

	public String getBillMiddleName()
		{
		return m_billMiddleName;
		}

	public String getBillNote()
		{
		return m_billNote;
		}

	public String getBillPhone()
		{
		return m_billPhone;
		}

	public String getBillPostalCode()
		{
		return m_billPostalCode;
		}

	public String getBillStateOrProvince()
		{
		return m_billStateOrProvince;
		}

	// <DOCGEN_SECTION name=AccessorLean>
	public String getCaptureReferenceId()
		{
		// Reads the same field as getReferenceId, so the two getters always return the same
		// string.
		return m_referenceId;
		}

	public String getCardBrand()
		{
		return m_cardBrand;
		}

	public double getChargeTotal()
		{
		// Returns -1.0 when no total has been set. Any value stored by setChargeTotal lies between
		// 0.01 and 999999.99.
		return m_chargeTotal;
		}

	public String getChargeType()
		{
		return m_chargeType;
		}

	public String getCreditCardNumber()
		{
		return m_creditCardNumber;
		}

	public String getExpireMonth()
		{
		return m_expireMonth;
		}

	public String getExpireYear()
		{
		return m_expireYear;
		}

	public String getCreditCardVerificationNumber()
		{
		return m_creditCardVerificationNumber;
		}

	public String getEcommerceIndicator()
		{
		return m_ecommerceIndicator;
		}

	public String getOrderDescription()
		{
		return m_orderDescription;
		}

	public String getOrderId()
		{
		return m_orderId;
		}

	public String getOrderUserId()
		{
		return m_orderUserId;
		}
	// </DOCGEN_SECTION>

	public String getShipAddressOne()
		{
		return m_shipAddressOne;
		}

	public String getShipAddressTwo()
		{
		return m_shipAddressTwo;
		}

	public String getShipCity()
		{
		return m_shipCity;
		}

	public String getShipCompany()
		{
		return m_shipCompany;
		}

	public String getShipCountryCode()
		{
		return m_shipCountryCode;
		}

	public String getShipCustomerTitle()
		{
		return m_shipCustomerTitle;
		}

	public String getShipEmail()
		{
		return m_shipEmail;
		}

	public String getShipFax()
		{
		return m_shipFax;
		}

	public String getShipFirstName()
		{
		return m_shipFirstName;
		}

	public String getShipLastName()
		{
		return m_shipLastName;
		}

	public String getShipMiddleName()
		{
		return m_shipMiddleName;
		}

	public String getShipNote()
		{
		return m_shipNote;
		}

	public String getShipPhone()
		{
		return m_shipPhone;
		}

	// <DOCGEN_SECTION name=AccessorLean>
	public double getShippingCharge()
		{
		// Returns -1.0 if unset. Otherwise the value is a non-negative double with no upper bound.
		return m_shippingCharge;
		}

	public String getShipPostalCode()
		{
		return m_shipPostalCode;
		}

	public String getShipStateOrProvince()
		{
		return m_shipStateOrProvince;
		}

	public double getTaxAmount()
		{
		// Returns -1.0 if unset. Otherwise the value is a non-negative double.
		return m_taxAmount;
		}
	// </DOCGEN_SECTION>

	//////////////////////////////////////////////////////////////////////////////////
	// Wraps the parsed response fields in a CreditCardResponse.
	TransactionResponse getTransResponseObject(Hashtable hash) throws TransactionProtocolException
		{
		// Any TransactionProtocolException raised while the CreditCardResponse is built from the
		// hash propagates to the caller unchanged.
		return new CreditCardResponse(hash);
		}

	//////////////////////////////////////////////////////////////////////////////////
	// Mutators
	//////////////////////////////////////////////////////////////////////////////////
	public void setAuthenticationPayload(java.lang.String authenticationPayload)
		{
		// Stores null as well; there is no null guard on this setter or on
		// setAuthenticationTransactionID.
		m_authenticationPayload = authenticationPayload;
		}

	public void setAuthenticationTransactionID(java.lang.String authenticationTransactionID)
		{
		m_authenticationTransactionID = authenticationTransactionID;
		}

	/**
	 * Like the other plain address setters, a null argument is ignored and the previous value
	 * stays. To clear a field, pass "" instead.
	 */
	public void setBillAddressOne(java.lang.String billAddressOne)
		{
		if (billAddressOne == null)
			return;
		m_billAddressOne = billAddressOne;
		}

	public void setBillAddressTwo(java.lang.String billAddressTwo)
		{
		if (billAddressTwo == null)
			return;
		m_billAddressTwo = billAddressTwo;
		}

	public void setBillCity(java.lang.String billCity)
		{
		if (billCity == null)
			return;
		m_billCity = billCity;
		}

	public void setBillCompany(java.lang.String billCompany)
		{
		if (billCompany == null)
			return;
		m_billCompany = billCompany;
		}

	public void setBillCountryCode(java.lang.String billCountryCode) throws com.milerex.TransactionProtocolException
		{
		if (billCountryCode == null)
			return;
		// The check is delegated to CountryCodes.isValidCountryCode. An empty string is passed to
		// that check rather than treated as absent. On rejection the previous country code is kept
		// and code 3 is thrown.
		if (CountryCodes.isValidCountryCode(billCountryCode))
			m_billCountryCode = billCountryCode;
		else
			{
			// the country code is not one of the accepted values
			throw new TransactionProtocolException(
					"Invalid request field: country code (for billing address) is not one of the specified country codes.",
					3);
			}
		}

	public void setBillCustomerTitle(java.lang.String billCustomerTitle)
		{
		if (billCustomerTitle == null)
			return;
		m_billCustomerTitle = billCustomerTitle;
		}

	public void setBillEmail(java.lang.String billEmail)
		{
		if (billEmail == null)
			return;
		m_billEmail = billEmail;
		}

	public void setBillFax(java.lang.String billFax)
		{
		if (billFax == null)
			return;
		m_billFax = billFax;
		}

	public void setBillFirstName(java.lang.String billFirstName)
		{
		if (billFirstName == null)
			return;
		m_billFirstName = billFirstName;
		}

	public void setBillLastName(java.lang.String billLastName)
		{
		if (billLastName == null)
			return;
		m_billLastName = billLastName;
		}

	public void setBillMiddleName(java.lang.String billMiddleName)
		{
		if (billMiddleName == null)
			return;
		m_billMiddleName = billMiddleName;
		}

	public void setBillNote(java.lang.String billNote)
		{
		if (billNote == null)
			return;
		m_billNote = billNote;
		}

	public void setBillPhone(java.lang.String billPhone)
		{
		if (billPhone == null)
			return;
		m_billPhone = billPhone;
		}

	public void setBillPostalCode(java.lang.String billPostalCode)
		{
		if (billPostalCode == null)
			return;
		m_billPostalCode = billPostalCode;
		}

	public void setBillStateOrProvince(java.lang.String billStateOrProvince)
		{
		if (billStateOrProvince == null)
			return;
		m_billStateOrProvince = billStateOrProvince;
		}

	/**
	 * Writes the same field as setReferenceId, so calling both means the later call overwrites the
	 * earlier one.
	 */
	public void setCaptureReferenceId(java.lang.String referenceId)
		{
		if (referenceId == null)
			return;
		m_referenceId = referenceId;
		}

	// <DOCGEN_SECTION name=MutatorValidate>
	public void setCardBrand(java.lang.String cardBrand) throws com.milerex.TransactionProtocolException
		{
		// Unlike most setters in this class, null is an error here rather than being ignored, so a
		// request cannot be built without a brand.
		if (cardBrand == null || cardBrand.equals(""))
			throw new com.milerex.TransactionProtocolException("Invalid request field: card type.", 3);
		else
		{
		// intern() returns the canonical instance of the string. The constants are string literals
		// and are interned too, so == works as an equality test below. For example, "VISA" read
		// from input interns to the same object as VISA, while "Visa" matches nothing.
		String candidateValue = cardBrand.intern();
		if (candidateValue == VISA || candidateValue == MASTERCARD || candidateValue == AMERICAN_EXPRESS || candidateValue == DISCOVER || candidateValue == NOVA || candidateValue == AMEX || candidateValue == DINERS || candidateValue == EUROCARD || candidateValue == CARD_BRAND_1 || candidateValue == CARD_BRAND_2 || candidateValue == CARD_BRAND_3 || candidateValue == CARD_BRAND_4 || candidateValue == CARD_BRAND_5 || candidateValue == CARD_BRAND_6 || candidateValue == JCB || candidateValue == CARTEBLANCHE || candidateValue == ENROUTE || candidateValue == MBNA || candidateValue == SWITCH || candidateValue == SOLO)
			m_cardBrand = candidateValue;
		else
			throw new com.milerex.TransactionProtocolException("Invalid request field: card brand is not one of the specified card brands." , 3);
		}
		}
	// </DOCGEN_SECTION>

	// <DOCGEN_SECTION name=MutatorValidate>
	public void setChargeTotal(double chargeTotal) throws com.milerex.TransactionProtocolException
		{
		// Accepts 0.01 through 999999.99 inclusive. For example, 0.009 and 0 fail the first test
		// and 1000000.0 fails the second. A rejected value leaves the previous total in place.
		if (chargeTotal < .01)
			throw new com.milerex.TransactionProtocolException("Invalid request field: charge total cannot be negative or zero.", 3);
		else if (chargeTotal > 999999.99)
			throw new com.milerex.TransactionProtocolException("Invalid request field: charge total." , 3);
		else
			m_chargeTotal = chargeTotal;
		}

	public void setChargeTotal(java.lang.String chargeTotal) throws com.milerex.TransactionProtocolException
		{
		// Null is ignored, but an empty string is not screened here: it reaches the Double parse,
		// which throws, so it is reported as non-numeric.
		if (chargeTotal == null)
			return;
		try
			{
			// The Double parse trims surrounding whitespace and accepts exponent forms. So " 19.99
			// " stores 19.99 and "1e2" stores 100.0, while "12,50" throws. Range errors from the
			// double overload are not NumberFormatException, so they pass through with their own
			// message.
			setChargeTotal(new Double(chargeTotal).doubleValue());
			}
		catch (NumberFormatException _ex)
			{
			throw new com.milerex.TransactionProtocolException(
					"Invalid request field: charge total must be a numeric value.", 3);
			}
		}
	// </DOCGEN_SECTION>

	public void setChargeType(java.lang.String chargeType) throws com.milerex.TransactionProtocolException
		{
		// Null is silently ignored, but "" is rejected with code 3. Callers therefore cannot clear
		// a charge type once it is set.
		if (chargeType == null)
			return;

		if (chargeType.equals(""))
			throw new com.milerex.TransactionProtocolException("Invalid request field: charge type.", 3);
		else
			{
			String candidateValue = chargeType.intern();
			if (candidateValue == SALE || candidateValue == AUTH || candidateValue == CAPTURE || candidateValue == VOID || candidateValue == CREDIT
					|| candidateValue == VOID_AUTH || candidateValue == VOID_CAPTURE || candidateValue == VOID_CREDIT 
					|| candidateValue == CREATE_ORDER || candidateValue == CANCEL_ORDER || candidateValue == CLOSE_ORDER )
				m_chargeType = candidateValue;
			else
				throw new com.milerex.TransactionProtocolException("Invalid request field: charge type is not one of the specified charge types." , 3);
			}
		}

	public void setCreditCardNumber(java.lang.String creditCardNumber) throws com.milerex.TransactionProtocolException
		{
		if (creditCardNumber == null)
			return;
		// An empty number is an error, while null leaves the field unchanged.
		if (creditCardNumber.equals(""))
			throw new com.milerex.TransactionProtocolException("Invalid request field: credit card number.", 3);

		// Check the digits in chunks of six so each chunk fits in an int; no length check here
		int numberSoFar = 0;
		int startIndex = 0;
		int length = creditCardNumber.length();
		while (startIndex < length)
			{
			// For example, "1234567890123456" (16 characters) is parsed as "123456", "789012" and
			// "3456". A space or dash in any chunk makes parseInt throw.
			int endIndex = startIndex + 6;
			// Clamping lets the last chunk be shorter than six characters, so any length,
			// including 1, is walked without running past the end.
			if (endIndex > length)
				endIndex = length;

			try
				{
				numberSoFar = Integer.parseInt(creditCardNumber.substring(startIndex, endIndex));
				}
			catch (NumberFormatException _ex)
				{
				throw new com.milerex.TransactionProtocolException(
						"Invalid request field: credit card number must be a numeric value.", 3);
				}

			startIndex = endIndex;
			}

		// The field is written only after every chunk has parsed, so a rejected number leaves the
		// previous one in place.
		m_creditCardNumber = creditCardNumber;
		}

	// <DOCGEN_SECTION name=MutatorValidate>
	public void setExpireMonth(java.lang.String expireMonth) throws com.milerex.TransactionProtocolException
		{
		if (expireMonth == null)
			return;
		if (expireMonth.equals(""))
			throw new com.milerex.TransactionProtocolException("Invalid request field: expire month.", 3);
		else
			{
			int candidateValue = 0;
			try
				{
				// Any parse failure, not just NumberFormatException, is reported as a non-numeric
				// month.
				candidateValue = Integer.parseInt(expireMonth);
				}
			catch (Exception _ex)
				{
				throw new com.milerex.TransactionProtocolException(
						"Invalid request field: expire month must be a numeric value.", 3);
				}
			// Accepts 1 through 12 inclusive. "0", "00" and "13" are rejected, while "7" and "07"
			// both pass and are stored exactly as typed.
			if (candidateValue >= 1 && candidateValue <= 12)
				m_expireMonth = expireMonth;
			else
				throw new com.milerex.TransactionProtocolException("Invalid request field: expire month must be between 0 and 13.",
						3);
			}
		}
	// </DOCGEN_SECTION>

	public void setExpireYear(java.lang.String expireYear) throws com.milerex.TransactionProtocolException
		{
		if (expireYear == null)
			return;
		// Length is checked before parsing. So "25" fails with the four-character message, while
		// "20x5" passes the length test but fails the parse.
		if (expireYear.length() != 4)
			throw new com.milerex.TransactionProtocolException("Invalid request field: expire year must be 4 numeric characters.",
					3);
		else
			{
			try
				{
				// The parsed int is discarded; the call serves only as a numeric check. The year
				// is not compared with any date.
				Integer.parseInt(expireYear);
				}
			catch (Exception _ex)
				{
				throw new com.milerex.TransactionProtocolException(
						"Invalid request field: expire year must be a numeric value.", 3);
				}
			m_expireYear = expireYear;
			}
		}

	public void setCreditCardVerificationNumber(java.lang.String creditCardVerificationNumber)
		{
		if (creditCardVerificationNumber == null)
			return;
		// Any non-null string is kept, with no digit or length check.
		m_creditCardVerificationNumber = creditCardVerificationNumber;
		}

	// <DOCGEN_SECTION name=MutatorLean>
	public void setEcommerceIndicator(java.lang.String ecommerceIndicator)
		{
		// Each setter in this run ignores null and keeps the previous value, so passing null never
		// clears a field.
		if (ecommerceIndicator == null)
			return;
		m_ecommerceIndicator = ecommerceIndicator;
		}

	public void setOrderDescription(java.lang.String orderDescription)
		{
		if (orderDescription == null)
			return;
		m_orderDescription = orderDescription;
		}

	public void setOrderId(java.lang.String orderId)
		{
		if (orderId == null)
			return;
		m_orderId = orderId;
		}

	public void setOrderUserId(java.lang.String orderUserId)
		{
		if (orderUserId == null)
			return;
		m_orderUserId = orderUserId;
		}

	public void setReferenceId(java.lang.String referenceId)
		{
		if (referenceId == null)
			return;
		m_referenceId = referenceId;
		}

	public void setShipAddressOne(java.lang.String shipAddressOne)
		{
		if (shipAddressOne == null)
			return;
		m_shipAddressOne = shipAddressOne;
		}

	public void setShipAddressTwo(java.lang.String shipAddressTwo)
		{
		if (shipAddressTwo == null)
			return;
		m_shipAddressTwo = shipAddressTwo;
		}

	public void setShipCity(java.lang.String shipCity)
		{
		if (shipCity == null)
			return;
		m_shipCity = shipCity;
		}

	public void setShipCompany(java.lang.String shipCompany)
		{
		if (shipCompany == null)
			return;
		m_shipCompany = shipCompany;
		}

	public void setShipCountryCode(java.lang.String shipCountryCode) throws TransactionProtocolException
		{
		if (shipCountryCode == null)
			return;

		// Same rule as the billing country code: CountryCodes decides, and a rejection leaves the
		// old value and throws code 3.
		if (CountryCodes.isValidCountryCode(shipCountryCode))
			m_shipCountryCode = shipCountryCode;
		else
			{
			// the country code is not one of the accepted values
			throw new TransactionProtocolException(
					"Invalid request field: country code (for shipping address) is not one of the specified country codes.",
					3);
			}
		}

	public void setShipCustomerTitle(java.lang.String shipCustomerTitle)
		{
		if (shipCustomerTitle == null)
			return;
		m_shipCustomerTitle = shipCustomerTitle;
		}

	public void setShipEmail(java.lang.String shipEmail)
		{
		if (shipEmail == null)
			return;
		m_shipEmail = shipEmail;
		}

	public void setShipFax(java.lang.String shipFax)
		{
		if (shipFax == null)
			return;
		m_shipFax = shipFax;
		}

	public void setShipFirstName(java.lang.String shipFirstName)
		{
		if (shipFirstName == null)
			return;
		m_shipFirstName = shipFirstName;
		}

	public void setShipLastName(java.lang.String shipLastName)
		{
		if (shipLastName == null)
			return;
		m_shipLastName = shipLastName;
		}

	public void setShipMiddleName(java.lang.String shipMiddleName)
		{
		if (shipMiddleName == null)
			return;
		m_shipMiddleName = shipMiddleName;
		}

	public void setShipNote(java.lang.String shipNote)
		{
		if (shipNote == null)
			return;
		m_shipNote = shipNote;
		}

	public void setShipPhone(java.lang.String shipPhone)
		{
		if (shipPhone == null)
			return;
		m_shipPhone = shipPhone;
		}
	// </DOCGEN_SECTION>

	// <DOCGEN_SECTION name=MutatorValidate>
	public void setShippingCharge(double shippingCharge) throws com.milerex.TransactionProtocolException
		{
		// Zero is accepted, unlike the charge total, and there is no upper bound. 0.0 is stored
		// and posted as "0.0".
		if (shippingCharge < 0.0)
			throw new com.milerex.TransactionProtocolException("Invalid request field: shipping charge cannot be negative." , 3);
		else
			m_shippingCharge = shippingCharge;
		}

	public void setShippingCharge(java.lang.String shippingCharge) throws com.milerex.TransactionProtocolException
		{
		// Null and "" are both no-ops here, while setChargeTotal(String) lets "" reach the parse
		// and fail.
		if (shippingCharge == null || shippingCharge.length() <= 0)
			return;
		try
			{
			// The parse also accepts padded and exponent forms such as " 5 " or "5e0". A negative
			// result is then rejected by the double overload.
			setShippingCharge(new Double(shippingCharge).doubleValue());
			}
		catch (NumberFormatException _ex)
			{
			throw new com.milerex.TransactionProtocolException(
					"Invalid request field: shipping charge must be a numeric value.", 3);
			}
		}
	// </DOCGEN_SECTION>

	public void setShipPostalCode(java.lang.String shipPostalCode)
		{
		if (shipPostalCode == null)
			return;
		m_shipPostalCode = shipPostalCode;
		}

	public void setShipStateOrProvince(java.lang.String shipStateOrProvince)
		{
		if (shipStateOrProvince == null)
			return;
		m_shipStateOrProvince = shipStateOrProvince;
		}

	// <DOCGEN_SECTION name=MutatorValidate>
	public void setTaxAmount(double taxAmount) throws com.milerex.TransactionProtocolException
		{
		// Zero is allowed and negative values are rejected. There is no upper limit.
		if (taxAmount < 0.0)
			throw new com.milerex.TransactionProtocolException("Invalid request field: tax amount cannot be negative." , 3);
		else
			m_taxAmount = taxAmount;
		}

	public void setTaxAmount(java.lang.String taxAmount) throws com.milerex.TransactionProtocolException
		{
		// Null and empty strings leave the current tax amount unchanged. Other text is parsed as a
		// double and then checked by the double overload.
		if (taxAmount == null || taxAmount.length() <= 0)
			return;
		try
			{
			setTaxAmount(new Double(taxAmount).doubleValue());
			}
		catch (NumberFormatException _ex)
			{
			throw new com.milerex.TransactionProtocolException(
					"Invalid request field: tax amount must be a numeric value.", 3);
			}
		}
	// </DOCGEN_SECTION>

	// <DOCGEN_SECTION name=NameValueString>
	String getNameValueString()
		{
		// Builds the post body as key=value pairs joined by "&" in a fixed order. Every key except
		// success_on_authentication_inconclusive is always written, and a null string value
		// produces the key with nothing after "=". The result starts with transaction_type and has
		// no leading or trailing "&".
		StringBuffer postData = new StringBuffer();
		Object fieldIterator = null;
		
		// Add transaction type
		postData.append("transaction_type=");
		// The transaction type is always the literal CREDIT_CARD, whatever the charge type.
		postData.append("CREDIT_CARD");

		postData.append("&");
		postData.append("credit_card_number=");
		String creditCardNumber = getCreditCardNumber();
		if (creditCardNumber != null)
			{
			// URLEncoder.encode(String) uses the platform's default charset, turns spaces into "+"
			// and percent-escapes reserved characters. For example, "12 Main St #4" becomes
			// "12+Main+St+%234". The same encoding applies to every string field below.
			postData.append(URLEncoder.encode(creditCardNumber));
			}

		postData.append("&");
		postData.append("track1=");
		String track1 = getTrack1();
		if (track1 != null)
			{
			postData.append(URLEncoder.encode(track1));
			}
		
		postData.append("&");
		postData.append("track2=");
		String track2 = getTrack2();
		if (track2 != null)
			{
			postData.append(URLEncoder.encode(track2));
			}
		
		postData.append("&");
		postData.append("expire_month=");
		String expireMonth = getExpireMonth();
		if (expireMonth != null)
			{
			postData.append(URLEncoder.encode(expireMonth));
			}

		postData.append("&");
		postData.append("expire_year=");
		String expireYear = getExpireYear();
		if (expireYear != null)
			{
			postData.append(URLEncoder.encode(expireYear));
			}

		postData.append("&");
		postData.append("credit_card_verification_number=");
		String creditCardVerificationNumber = getCreditCardVerificationNumber();
		if (creditCardVerificationNumber != null)
			{
			postData.append(URLEncoder.encode(creditCardVerificationNumber));
			}

		postData.append("&");
		postData.append("ecommerce_indicator=");
		String ecommerceIndicator = getEcommerceIndicator();
		if (ecommerceIndicator != null)
			{
			postData.append(URLEncoder.encode(ecommerceIndicator));
			}

		postData.append("&");
		postData.append("charge_type=");
		String chargeType = getChargeType();
		if (chargeType != null)
			{
			postData.append(URLEncoder.encode(chargeType));
			}

		postData.append("&");
		postData.append("currency=");
		String currency = getCurrency();
		if (currency != null)
			{
			postData.append(URLEncoder.encode(currency));
			}
		
		postData.append("&");
		postData.append("charge_total=");
		// Written without encoding. Because setChargeTotal caps the total at 999999.99,
		// Double.toString stays in plain decimal form, such as "19.99" or "999999.99"; an unset
		// total gives "-1.0".
		postData.append(Double.toString(getChargeTotal()));

		postData.append("&");
		postData.append("card_brand=");
		String cardBrand = getCardBrand();
		if (cardBrand != null)
			{
			postData.append(URLEncoder.encode(cardBrand));
			}

		postData.append("&");
		postData.append("order_id=");
		String orderId = getOrderId();
		if (orderId != null)
			{
			postData.append(URLEncoder.encode(orderId));
			}

		postData.append("&");
		postData.append("reference_id=");
		String referenceId = getReferenceId();
		if (referenceId != null)
			{
			postData.append(URLEncoder.encode(referenceId));
			}

		postData.append("&");
		postData.append("order_description=");
		String orderDescription = getOrderDescription();
		if (orderDescription != null)
			{
			postData.append(URLEncoder.encode(orderDescription));
			}

		postData.append("&");
		postData.append("order_user_id=");
		String orderUserId = getOrderUserId();
		if (orderUserId != null)
			{
			postData.append(URLEncoder.encode(orderUserId));
			}
		
		postData.append("&");
		postData.append("order_customer_id=");
		String orderCustomerId = getOrderCustomerId();
		if (orderCustomerId != null)
			{
			postData.append(URLEncoder.encode(orderCustomerId));
			}
		
		postData.append("&");
		postData.append("purchase_order_number=");
		String purchaseOrderNumber = getPurchaseOrderNumber();
		if (purchaseOrderNumber != null)
			{
			postData.append(URLEncoder.encode(purchaseOrderNumber));
			}

		postData.append("&");
		postData.append("tax_amount=");
		// Encoding the Double.toString output changes nothing, because its characters (digits,
		// ".", "-" and "E") pass through URLEncoder unchanged.
		postData.append(URLEncoder.encode(Double.toString(getTaxAmount())));

		postData.append("&");
		postData.append("tax_exempt=");
		// null writes an empty value; otherwise Boolean.toString gives "true" or "false". The same
		// pattern is used for the lodging flags further down.
		postData.append(isTaxExempt() != null ? isTaxExempt().toString() : "");

		postData.append("&");
		postData.append("cavv=");
		String cavv = getCavv();
		if (cavv != null)
			{
			postData.append(URLEncoder.encode(cavv));
			}
		
		postData.append("&");
		postData.append("x_id=");
		String xid = getXID();
		if (xid != null)
			{
			postData.append(URLEncoder.encode(xid));
			}
		
		postData.append("&");
		postData.append("authentication_payload=");
		String authenticationPayload = getAuthenticationPayload();
		if (authenticationPayload != null)
			{
			postData.append(URLEncoder.encode(authenticationPayload));
			}

		postData.append("&");
		postData.append("authentication_transaction_id=");
		String authenticationTransactionID = getAuthenticationTransactionID();
		if (authenticationTransactionID != null)
			{
			postData.append(URLEncoder.encode(authenticationTransactionID));
			}

		postData.append("&");
		// The "&" before this key is already written, so when the flag is set the block adds its
		// own trailing "&". Either way, exactly one separator precedes customer_ip_address. For
		// example, when null the output runs
		// "...authentication_transaction_id=A1&customer_ip_address=...".
		Boolean doTransactionOnAuthenticationInconclusive = getDoTransactionOnAuthenticationInconclusive();
		if (doTransactionOnAuthenticationInconclusive != null)
			{
			postData.append("success_on_authentication_inconclusive=");
			postData.append(URLEncoder.encode(doTransactionOnAuthenticationInconclusive.toString()));
			postData.append("&");
			}

		postData.append("customer_ip_address=");
		String customerIPAddress = getCustomerIPAddress();
		if (customerIPAddress != null)
			{
			postData.append(URLEncoder.encode(customerIPAddress));
			}

		postData.append("&");
		postData.append("transaction_condition_code=");
		// -1 gives an empty value. Any other int is written as digits, such as 5 as "5" or -2 as
		// "-2", and needs no encoding.
		postData.append(getTransactionConditionCode() != -1 ? String.valueOf(getTransactionConditionCode()) : "");

		postData.append("&");
		postData.append("buyer_code=");
		String buyerCode = getBuyerCode();
		if (buyerCode != null)
			{
			postData.append(URLEncoder.encode(buyerCode));
			}
		
		postData.append("&");
		postData.append("shipping_charge=");
		// Shipping has no upper bound, so a large value can come out in exponent form; for
		// example, 10000000.0 is written as "1.0E7".
		postData.append(Double.toString(getShippingCharge()));

		postData.append("&");
		postData.append("state_tax=");
		// An unset state tax is posted as "-1.0", as is any value set explicitly, since
		// setStateTax does no sign check.
		postData.append(URLEncoder.encode(Double.toString(getStateTax())));

		postData.append("&");
		postData.append("invoice_number=");
		String invoiceNumber = getInvoiceNumber();
		if (invoiceNumber != null)
			{
			postData.append(URLEncoder.encode(invoiceNumber));
			}
		
		postData.append("&");
		postData.append("bill_first_name=");
		String billFirstName = getBillFirstName();
		if (billFirstName != null)
			{
			postData.append(URLEncoder.encode(billFirstName));
			}

		postData.append("&");
		// In the posted order the middle name comes before the last name, for both the billing and
		// the shipping address.
		postData.append("bill_middle_name=");
		String billMiddleName = getBillMiddleName();
		if (billMiddleName != null)
			{
			postData.append(URLEncoder.encode(billMiddleName));
			}

		postData.append("&");
		postData.append("bill_last_name=");
		String billLastName = getBillLastName();
		if (billLastName != null)
			{
			postData.append(URLEncoder.encode(billLastName));
			}

		postData.append("&");
		postData.append("bill_customer_title=");
		String billCustomerTitle = getBillCustomerTitle();
		if (billCustomerTitle != null)
			{
			postData.append(URLEncoder.encode(billCustomerTitle));
			}

		postData.append("&");
		postData.append("bill_company=");
		String billCompany = getBillCompany();
		if (billCompany != null)
			{
			postData.append(URLEncoder.encode(billCompany));
			}

		postData.append("&");
		postData.append("bill_address_one=");
		String billAddressOne = getBillAddressOne();
		if (billAddressOne != null)
			{
			postData.append(URLEncoder.encode(billAddressOne));
			}

		postData.append("&");
		postData.append("bill_address_two=");
		String billAddressTwo = getBillAddressTwo();
		if (billAddressTwo != null)
			{
			postData.append(URLEncoder.encode(billAddressTwo));
			}

		postData.append("&");
		postData.append("bill_city=");
		String billCity = getBillCity();
		if (billCity != null)
			{
			postData.append(URLEncoder.encode(billCity));
			}

		postData.append("&");
		postData.append("bill_state_or_province=");
		String billStateOrProvince = getBillStateOrProvince();
		if (billStateOrProvince != null)
			{
			postData.append(URLEncoder.encode(billStateOrProvince));
			}

		postData.append("&");
		postData.append("bill_postal_code=");
		String billPostalCode = getBillPostalCode();
		if (billPostalCode != null)
			{
			postData.append(URLEncoder.encode(billPostalCode));
			}

		postData.append("&");
		postData.append("bill_country_code=");
		String billCountryCode = getBillCountryCode();
		if (billCountryCode != null)
			{
			postData.append(URLEncoder.encode(billCountryCode));
			}

		postData.append("&");
		postData.append("bill_email=");
		String billEmail = getBillEmail();
		if (billEmail != null)
			{
			postData.append(URLEncoder.encode(billEmail));
			}

		postData.append("&");
		postData.append("bill_phone=");
		String billPhone = getBillPhone();
		if (billPhone != null)
			{
			postData.append(URLEncoder.encode(billPhone));
			}
		
		postData.append("&");
		postData.append("bill_fax=");
		String billFax = getBillFax();
		if (billFax != null)
			{
			postData.append(URLEncoder.encode(billFax));
			}

		postData.append("&");
		postData.append("bill_note=");
		String billNote = getBillNote();
		if (billNote != null)
			{
			postData.append(URLEncoder.encode(billNote));
			}
				
		postData.append("&");
		postData.append("ship_first_name=");
		String shipFirstName = getShipFirstName();
		if (shipFirstName != null)
			{
			postData.append(URLEncoder.encode(shipFirstName));
			}

		postData.append("&");
		postData.append("ship_middle_name=");
		String shipMiddleName = getShipMiddleName();
		if (shipMiddleName != null)
			{
			postData.append(URLEncoder.encode(shipMiddleName));
			}

		postData.append("&");
		postData.append("ship_last_name=");
		String shipLastName = getShipLastName();
		if (shipLastName != null)
			{
			postData.append(URLEncoder.encode(shipLastName));
			}

		postData.append("&");
		postData.append("ship_customer_title=");
		String shipCustomerTitle = getShipCustomerTitle();
		if (shipCustomerTitle != null)
			{
			postData.append(URLEncoder.encode(shipCustomerTitle));
			}

		postData.append("&");
		postData.append("ship_company=");
		String shipCompany = getShipCompany();
		if (shipCompany != null)
			{
			postData.append(URLEncoder.encode(shipCompany));
			}

		postData.append("&");
		postData.append("ship_address_one=");
		String shipAddressOne = getShipAddressOne();
		if (shipAddressOne != null)
			{
			postData.append(URLEncoder.encode(shipAddressOne));
			}

		postData.append("&");
		postData.append("ship_address_two=");
		String shipAddressTwo = getShipAddressTwo();
		if (shipAddressTwo != null)
			{
			postData.append(URLEncoder.encode(shipAddressTwo));
			}

		postData.append("&");
		postData.append("ship_city=");
		String shipCity = getShipCity();
		if (shipCity != null)
			{
			postData.append(URLEncoder.encode(shipCity));
			}

		postData.append("&");
		postData.append("ship_state_or_province=");
		String shipStateOrProvince = getShipStateOrProvince();
		if (shipStateOrProvince != null)
			{
			postData.append(URLEncoder.encode(shipStateOrProvince));
			}

		postData.append("&");
		postData.append("ship_postal_code=");
		String shipPostalCode = getShipPostalCode();
		if (shipPostalCode != null)
			{
			postData.append(URLEncoder.encode(shipPostalCode));
			}

		postData.append("&");
		postData.append("ship_country_code=");
		String shipCountryCode = getShipCountryCode();
		if (shipCountryCode != null)
			{
			postData.append(URLEncoder.encode(shipCountryCode));
			}

		postData.append("&");
		postData.append("ship_email=");
		String shipEmail = getShipEmail();
		if (shipEmail != null)
			{
			postData.append(URLEncoder.encode(shipEmail));
			}

		postData.append("&");
		postData.append("ship_phone=");
		String shipPhone = getShipPhone();
		if (shipPhone != null)
			{
			postData.append(URLEncoder.encode(shipPhone));
			}
		
		postData.append("&");
		postData.append("ship_fax=");
		String shipFax = getShipFax();
		if (shipFax != null)
			{
			postData.append(URLEncoder.encode(shipFax));
			}

		postData.append("&");
		postData.append("ship_note=");
		String shipNote = getShipNote();
		if (shipNote != null)
			{
			postData.append(URLEncoder.encode(shipNote));
			}
		
		postData.append("&");
		postData.append("folio_number=");
		String folioNumber = getFolioNumber();
		if (folioNumber != null)
			{
			postData.append(URLEncoder.encode(folioNumber));
			}
		
		postData.append("&");
		postData.append("industry=");
		String industry = getIndustry();
		if (industry != null)
			{
			postData.append(URLEncoder.encode(industry));
			}

		postData.append("&");
		postData.append("charge_total_incl_restaurant=");
		postData.append(isChargeTotalIncludesRestaurant() != null ? isChargeTotalIncludesRestaurant().toString() : "");

		postData.append("&");
		postData.append("charge_total_incl_giftshop=");
		postData.append(isChargeTotalIncludesGiftshop() != null ? isChargeTotalIncludesGiftshop().toString() : "");

		postData.append("&");
		postData.append("charge_total_incl_minibar=");
		postData.append(isChargeTotalIncludesMinibar() != null ? isChargeTotalIncludesMinibar().toString() : "");

		postData.append("&");
		postData.append("charge_total_incl_phone=");
		postData.append(isChargeTotalIncludesPhone() != null ? isChargeTotalIncludesPhone().toString() : "");

		postData.append("&");
		postData.append("charge_total_incl_laundry=");
		postData.append(isChargeTotalIncludesLaundry() != null ? isChargeTotalIncludesLaundry().toString() : "");

		postData.append("&");
		postData.append("charge_total_incl_other=");
		postData.append(isChargeTotalIncludesOther() != null ? isChargeTotalIncludesOther().toString() : "");

		postData.append("&");
		postData.append("service_no_show=");
		postData.append(isServiceNoShow() != null ? isServiceNoShow().toString() : "");

		postData.append("&");
		postData.append("service_rate=");
		// getServiceRate never returns null, so encode always receives a string.
		// BigDecimal.toString can use exponent notation: new BigDecimal("1.5E2") gives "1.5E+2",
		// which is posted as "1.5E%2B2". "125.50" keeps its scale and is posted as "125.50".
		postData.append(URLEncoder.encode(getServiceRate()));
		
		postData.append("&");
		postData.append("service_start_year=");
		// Each service-date part is written only when it is not the -1 sentinel. Since the setters
		// store any int, values such as 0 or 13 pass through as they are.
		postData.append((getServiceStartYear() != -1) ? URLEncoder.encode(Integer.toString(getServiceStartYear())) : "");

		postData.append("&");
		postData.append("service_start_month=");
		postData.append((getServiceStartMonth() != -1) ? URLEncoder.encode(Integer.toString(getServiceStartMonth())) : "");

		postData.append("&");
		postData.append("service_start_day=");
		postData.append((getServiceStartDay() != -1) ? URLEncoder.encode(Integer.toString(getServiceStartDay())) : "");

		postData.append("&");
		postData.append("service_end_year=");
		postData.append((getServiceEndYear() != -1) ? URLEncoder.encode(Integer.toString(getServiceEndYear())) : "");

		postData.append("&");
		postData.append("service_end_month=");
		postData.append((getServiceEndMonth() != -1) ? URLEncoder.encode(Integer.toString(getServiceEndMonth())) : "");

		postData.append("&");
		postData.append("service_end_day=");
		postData.append((getServiceEndDay() != -1) ? URLEncoder.encode(Integer.toString(getServiceEndDay())) : "");

		return postData.toString();
		}
	// </DOCGEN_SECTION>

	public String getCurrency()
		{
		return m_currency;
		}

	/**
	 * A null currency is stored as is, and getNameValueString then posts currency with an empty
	 * value.
	 */
	public void setCurrency(java.lang.String currency) throws com.milerex.TransactionProtocolException
		{
		// no checking performed on the value of the currency
		m_currency = currency;
		}

	public String getReferenceId()
		{
		// Reads the same field as getCaptureReferenceId.
		return m_referenceId;
		}


	public String getOrderCustomerId() {
		return m_orderCustomerId;
	}

	public String getPurchaseOrderNumber() {
		return m_purchaseOrderNumber;
	}

	public int getTransactionConditionCode() {
		return m_transactionConditionCode;
	}

	/**
	 * The parameter shadows the field name, hence the this qualifier. null is stored without a
	 * guard, as in setPurchaseOrderNumber.
	 */
	public void setOrderCustomerId(String m_orderCustomerId) {
		this.m_orderCustomerId = m_orderCustomerId;
	}

	public void setPurchaseOrderNumber(String m_purchaseOrderNumber) {
		this.m_purchaseOrderNumber = m_purchaseOrderNumber;
	}

	public void setTaxExempt(Boolean taxExempt) {
		// Storing null returns tax_exempt to its unset state, in which it is posted empty.
		m_taxExempt = taxExempt;
	}

	public Boolean isTaxExempt() {
		return m_taxExempt;
	}

	// <DOCGEN_SECTION name=AccessorLean>
	public String getCavv() {
		return m_cavv;
	}

	public String getXID() {
		return m_xid;
	}
	// </DOCGEN_SECTION>

	// <DOCGEN_SECTION name=MutatorLean>
	public void setCavv(String m_cavv) {
		// No guard or validation here; null is stored and later posted as an empty cavv or x_id
		// value.
		this.m_cavv = m_cavv;
	}

	public void setXID(String m_xid) {
		this.m_xid = m_xid;
	}

	// </DOCGEN_SECTION>

	public String getCustomerIPAddress() {
		return m_customerIPAddress;
	}

	public void setCustomerIPAddress(String m_customerIPAddress) {
		// The address string is stored as given, with no format check. It is URL-encoded only when
		// the request is serialized.
		this.m_customerIPAddress = m_customerIPAddress;
	}

	public String getBuyerCode() {
		return m_buyerCode;
	}

	public void setBuyerCode(String buyerCode) {
		m_buyerCode = buyerCode;
	}

	public double getStateTax() {
		return m_stateTax;
	}

	// <DOCGEN_SECTION name=MutatorLean>
	public void setStateTax(double stateTax) {
		// No sign or range check, unlike setTaxAmount and setShippingCharge, so negative values
		// are stored and posted.
		m_stateTax = stateTax;
	}
	// </DOCGEN_SECTION>

	public void setStateTax(java.lang.String stateTax) throws com.milerex.TransactionProtocolException
		{
		// Null and "" are ignored. Other text goes through the Double parse, and a failure is
		// reported as code 3.
		if (stateTax == null || stateTax.length() <= 0)
			return;
		try {
			setStateTax(new Double(stateTax).doubleValue());
		} catch (NumberFormatException _ex) {
			throw new com.milerex.TransactionProtocolException(
				"Invalid request field: state tax must be a numeric value.", 3);
		}
	}

	public void setTransactionConditionCode(int transactionConditionCode) {
		// Any int is stored without checking it against the TCC_ constants. Passing -1 restores
		// the unset state, so the code is posted empty.
		m_transactionConditionCode = transactionConditionCode;
	}

	public String getTrack1() {
		return m_track1;
	}

	public String getTrack2() {
		return m_track2;
	}

	public void setTrack1(String track1) throws TransactionProtocolException	{
		int md = track1.length();
		// Accepts a length of 15 to 79 characters inclusive, so 14 is rejected and 79 is accepted.
		// The content itself is not inspected.
		if (md < 15 || md > 79 )
			throw new com.milerex.TransactionProtocolException("Invalid request field: track 1 is invalid." , 3);
		else
			m_track1 = track1;
	}

	public void setTrack2(String track2) throws TransactionProtocolException {
		int md = track2.length();
		// Accepts a length of 15 to 40 characters inclusive. Only the length is checked before the
		// value is stored.
		if (md < 15 || md > 40 )
			throw new com.milerex.TransactionProtocolException("Invalid request field: track 2 is invalid." , 3);
		else
			m_track2 = track2;
	}

	public Boolean getDoTransactionOnAuthenticationInconclusive()
		{
		return m_doTransactionOnAuthenticationInconclusive;
		}

	public void setDoTransactionOnAuthenticationInconclusive(Boolean doTransactionOnAuthenticationInconclusive)
		{
		// Setting null restores the default in which the success_on_authentication_inconclusive
		// key is left out of the posted data.
		m_doTransactionOnAuthenticationInconclusive = doTransactionOnAuthenticationInconclusive;
		}

	public String getInvoiceNumber() {
		return m_invoiceNumber;
	}

	// <DOCGEN_SECTION name=MutatorLean>
	public void setInvoiceNumber(String invoiceNumber) {
		m_invoiceNumber = invoiceNumber;
	}
	// </DOCGEN_SECTION>

	public String getFolioNumber() {
		return m_folioNumber;
	}

	// <DOCGEN_SECTION name=MutatorLean>
	public void setFolioNumber(String folioNumber) {
		// Stored without a null guard; a null folio number is posted with an empty value.
		m_folioNumber = folioNumber;
	}
	// </DOCGEN_SECTION>

	public String getIndustry() {
		return m_industry;
	}

	// <DOCGEN_SECTION name=MutatorValidate>
	public void setIndustry(java.lang.String industry) throws com.milerex.TransactionProtocolException
		{
		if (industry == null)
			return;

		// Null and "" are both no-ops, so the industry cannot be cleared once set.
		if (industry.equals(""))
			return;
		else
			{
			String candidateValue = industry.intern();
			// An unknown value falls through with no assignment and no exception, unlike
			// setChargeType and setCardBrand, which throw. For example, "retail" leaves the
			// previous industry unchanged.
			if (candidateValue == DIRECT_MARKETING || candidateValue == RETAIL || candidateValue == LODGING || candidateValue == RESTAURANT)
				m_industry = candidateValue;
			}
		}
	// </DOCGEN_SECTION>

	public Boolean isChargeTotalIncludesRestaurant() {
		return m_chargeTotalIncludesRestaurant;
	}

	// <DOCGEN_SECTION name=MutatorLean>
	public void setChargeTotalIncludesRestaurant(Boolean chargeTotalIncludesRestaurant) {
		m_chargeTotalIncludesRestaurant = chargeTotalIncludesRestaurant;
	}
	// </DOCGEN_SECTION>

	public Boolean isChargeTotalIncludesGiftshop() {
		return m_chargeTotalIncludesGiftshop;
	}

	// <DOCGEN_SECTION name=MutatorLean>
	public void setChargeTotalIncludesGiftshop(Boolean chargeTotalIncludesGiftshop) {
		m_chargeTotalIncludesGiftshop = chargeTotalIncludesGiftshop;
	}
	// </DOCGEN_SECTION>

	public Boolean isChargeTotalIncludesMinibar() {
		return m_chargeTotalIncludesMinibar;
	}

	// <DOCGEN_SECTION name=MutatorLean>
	public void setChargeTotalIncludesMinibar(Boolean chargeTotalIncludesMinibar) {
		m_chargeTotalIncludesMinibar = chargeTotalIncludesMinibar;
	}
	// </DOCGEN_SECTION>

	public Boolean isChargeTotalIncludesPhone() {
		return m_chargeTotalIncludesPhone;
	}

	// <DOCGEN_SECTION name=MutatorLean>
	public void setChargeTotalIncludesPhone(Boolean chargeTotalIncludesPhone) {
		m_chargeTotalIncludesPhone = chargeTotalIncludesPhone;
	}
	// </DOCGEN_SECTION>

	public Boolean isChargeTotalIncludesLaundry() {
		return m_chargeTotalIncludesLaundry;
	}

	// <DOCGEN_SECTION name=MutatorLean>
	public void setChargeTotalIncludesLaundry(Boolean chargeTotalIncludesLaundry) {
		m_chargeTotalIncludesLaundry = chargeTotalIncludesLaundry;
	}
	// </DOCGEN_SECTION>

	public Boolean isChargeTotalIncludesOther() {
		return m_chargeTotalIncludesOther;
	}

	// <DOCGEN_SECTION name=MutatorLean>
	public void setChargeTotalIncludesOther(Boolean chargeTotalIncludesOther) {
		m_chargeTotalIncludesOther = chargeTotalIncludesOther;
	}
	// </DOCGEN_SECTION>

	public Boolean isServiceNoShow() {
		return m_serviceNoShow;
	}

	// <DOCGEN_SECTION name=MutatorLean>
	public void setServiceNoShow(Boolean serviceNoShow) {
		m_serviceNoShow = serviceNoShow;
	}
	// </DOCGEN_SECTION>

	public String getServiceRate() {
		// Returns the rate as text, using BigDecimal.toString, or "" when unset.
		// getNameValueString relies on this to avoid encoding null.
		return (m_serviceRate != null) ? m_serviceRate.toString() : "";
	}

	// <DOCGEN_SECTION name=MutatorValidate>
	public void setServiceRate(BigDecimal serviceRate) throws com.milerex.TransactionProtocolException
		{
		// Only negative values are rejected. signum() is 0 for any zero, so "0.00" is accepted and
		// keeps its two-place scale.
		if (serviceRate.signum() < 0)
			throw new com.milerex.TransactionProtocolException("Invalid request field: service rate cannot be negative." , 3);
		else
			m_serviceRate = serviceRate;
		}
	// </DOCGEN_SECTION>

	public void setServiceRate(java.lang.String serviceRate) throws com.milerex.TransactionProtocolException
		{
		// Null and empty strings are ignored; other text goes to the BigDecimal constructor.
		if (serviceRate == null || serviceRate.length() <= 0)
			return;
		try
			{
			// The BigDecimal constructor throws NumberFormatException for text such as "abc" or
			// "12,50", which is then rethrown with code 3. Exponent forms such as "1.5E2" are
			// accepted and keep that notation when posted.
			setServiceRate(new BigDecimal(serviceRate));
			}
		catch (NumberFormatException _ex)
			{
			throw new com.milerex.TransactionProtocolException(
					"Invalid request field: service rate must be a numeric value.", 3);
			}
		}

	public int getServiceStartYear() {
		return m_serviceStartYear;
	}

	// <DOCGEN_SECTION name=MutatorLean>
	public void setServiceStartYear(int serviceStartYear) {
		// This and the other service-date setters store any int with no range check. Only -1 is
		// treated specially, and only at serialization time.
		m_serviceStartYear = serviceStartYear;
	}
	// </DOCGEN_SECTION>

	public int getServiceStartMonth() {
		return m_serviceStartMonth;
	}

	// <DOCGEN_SECTION name=MutatorLean>
	public void setServiceStartMonth(int serviceStartMonth) {
		m_serviceStartMonth = serviceStartMonth;
	}
	// </DOCGEN_SECTION>

	public int getServiceStartDay() {
		return m_serviceStartDay;
	}

	// <DOCGEN_SECTION name=MutatorLean>
	public void setServiceStartDay(int serviceStartDay) {
		m_serviceStartDay = serviceStartDay;
	}
	// </DOCGEN_SECTION>

	public int getServiceEndYear() {
		return m_serviceEndYear;
	}

	// <DOCGEN_SECTION name=MutatorLean>
	public void setServiceEndYear(int serviceEndYear) {
		m_serviceEndYear = serviceEndYear;
	}
	// </DOCGEN_SECTION>

	public int getServiceEndMonth() {
		return m_serviceEndMonth;
	}

	// <DOCGEN_SECTION name=MutatorLean>
	public void setServiceEndMonth(int serviceEndMonth) {
		m_serviceEndMonth = serviceEndMonth;
	}
	// </DOCGEN_SECTION>

	public int getServiceEndDay() {
		return m_serviceEndDay;
	}

	// <DOCGEN_SECTION name=MutatorLean>
	public void setServiceEndDay(int serviceEndDay) {
		m_serviceEndDay = serviceEndDay;
	}
	// </DOCGEN_SECTION>

}
