/*
 * Models one credit card request: callers fill it through a constructor or setters, then
 * buildQueryString serialises every field into an ampersand-joined, URL-encoded key=value string,
 * and createResponse wraps the reply fields in a CardResponse. Fields start at sentinel values: ""
 * for text, -1 for numbers, and null for Boolean and BigDecimal. buildQueryString sends most
 * sentinels as an empty value, but the -1.0 amounts go out as "-1.0" and a null
 * inconclusive-authentication flag drops its key. Most text setters ignore null, so an earlier
 * value survives. Card number, expiry, brand, charge type, amounts, tracks, country codes and
 * service rate are validated, and a rejected value throws GatewayException2 with code 3.
 */
package com.payment;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

/** 
 Credit card transaction request: validates its fields and builds the URL-encoded request string.
*/

public class CreditCardTransaction extends BaseRequest implements ResponseCodes
{
  /**
   * Accepted charge types. setChargeType interns its argument and compares it against these by
   * reference, so a value must match one of these spellings exactly, including case; "sale" is
   * rejected.
   */
  public static final String TYPE_SALE = "SALE";
  public static final String TYPE_AUTH = "AUTH";
  public static final String TYPE_CAPTURE = "CAPTURE";
  public static final String TYPE_VOID = "VOID";
  public static final String TYPE_CREDIT = "CREDIT";
  public static final String TYPE_VOID_CAPTURE = "VOID_CAPTURE";
  public static final String TYPE_VOID_AUTH = "VOID_AUTH";
  public static final String TYPE_VOID_CREDIT = "VOID_CREDIT";
  public static final String TYPE_CREATE_ORDER = "CREATE_ORDER";
  public static final String TYPE_CANCEL_ORDER = "CANCEL_ORDER";
  public static final String TYPE_CLOSE_ORDER = "CLOSE_ORDER";

  /**
   * Accepted card brands, checked by reference in setCardBrand after interning. Matching is exact
   * and case-sensitive, so "visa" is rejected and Carte Blanche must be given as "CARTEBLANCHE"
   * without an underscore. AMEX and AMERICAN_EXPRESS are accepted as two separate values.
   */
  public static final String BRAND_VISA = "VISA";
  public static final String BRAND_MASTERCARD = "MASTERCARD";
  public static final String BRAND_AMERICAN_EXPRESS = "AMERICAN_EXPRESS";
  public static final String BRAND_DISCOVER = "DISCOVER";
  public static final String BRAND_NOVA = "NOVA";
  public static final String BRAND_AMEX = "AMEX";
  public static final String BRAND_DINERS = "DINERS";
  public static final String BRAND_EUROCARD = "EUROCARD";
  public static final String BRAND_CARD_1 = "CARD_BRAND_1";
  public static final String BRAND_CARD_2 = "CARD_BRAND_2";
  public static final String BRAND_CARD_3 = "CARD_BRAND_3";
  public static final String BRAND_CARD_4 = "CARD_BRAND_4";
  public static final String BRAND_CARD_5 = "CARD_BRAND_5";
  public static final String BRAND_CARD_6 = "CARD_BRAND_6";
  public static final String BRAND_JCB = "JCB";
  public static final String BRAND_CARTE_BLANCHE = "CARTEBLANCHE";
  public static final String BRAND_ENROUTE = "ENROUTE";
  public static final String BRAND_MBNA = "MBNA";
  public static final String BRAND_SWITCH = "SWITCH";
  public static final String BRAND_SOLO = "SOLO";

  /**
   * Numbered condition codes for the transaction_condition_code parameter.
   * setTransactionConditionCode stores any int without checking it against this range, and
   * buildQueryString sends every value except -1.
   */
  public static final int CONDITION_CODE_0 = 0;
  public static final int CONDITION_CODE_1 = 1;
  public static final int CONDITION_CODE_2 = 2;
  public static final int CONDITION_CODE_3 = 3;
  public static final int CONDITION_CODE_4 = 4;
  public static final int CONDITION_CODE_5 = 5;
  public static final int CONDITION_CODE_6 = 6;
  public static final int CONDITION_CODE_7 = 7;
  public static final int CONDITION_CODE_8 = 8;
  public static final int CONDITION_CODE_9 = 9;
  public static final int CONDITION_CODE_10 = 10;

  /**
   * The only four industry values setIndustry will store; any other non-empty string is dropped
   * without an error, leaving the previous value.
   */
  public static final String INDUSTRY_DIRECT_MARKETING = "DIRECT_MARKETING";
  public static final String INDUSTRY_RETAIL = "RETAIL";
  public static final String INDUSTRY_LODGING = "LODGING";
  public static final String INDUSTRY_RESTAURANT = "RESTAURANT";

  /**
   * Text fields start as "" so that their getters return a non-null value until a setter that
   * accepts null is used; buildQueryString then writes the key followed by an empty value.
   */
  private String creditCardNumber = "";
  private String expireMonth = "";
  private String expireYear = "";
  private String cardVerificationNumber = "";
  private String ecommerceIndicator = "";
  private String chargeType = "";
  private String currency = "";
  /**
   * -1.0 marks a total that was never set. setChargeTotal only accepts 0.01 to 999999.99, so -1.0
   * remains only on an object built with the no-argument constructor and never given a total;
   * buildQueryString then sends charge_total=-1.0.
   */
  private double chargeTotal = -1.0;
  private String cardBrand = "";
  private String orderId = "";
  private String referenceId = "";
  private String orderDescription = "";
  private String orderUserId = "";
  private String orderCustomerId = "";
  private String purchaseOrderNumber = "";
  /**
   * -1.0 means unset, but buildQueryString sends it verbatim as tax_amount=-1.0 rather than as an
   * empty value. setTaxAmount rejects negatives, so once a real amount is stored the sentinel
   * cannot be restored.
   */
  private double taxAmount = -1.0;
  /**
   * null marks an unset flag; buildQueryString sends an empty value for it.
   */
  private Boolean taxExempt = null;
  private double shippingCharge = -1.0; 
  /**
   * setStateTax(double) has no range check, so any double, negatives included, can be stored here
   * and is sent as state_tax.
   */
  private double stateTax = -1.0;
  /**
   * Both tracks start empty; setTrack1 and setTrack2 only replace them with strings whose length
   * lies in their allowed ranges.
   */
  private String track1 = "";
  private String track2 = "";

  private String billFirstName = "";
  private String billLastName = "";
  private String billMiddleName = "";
  private String billCustomerTitle = "";
  private String billCompany = "";
  private String billAddressOne = "";
  private String billAddressTwo = "";
  private String billCity = "";
  private String billStateOrProvince = "";
  private String billPostalCode = "";
  private String billCountryCode = "";
  private String billEmail = "";
  private String billPhone = "";
  private String billFax = "";
  private String billNote = "";

  private String shipFirstName = "";
  private String shipLastName = "";
  private String shipMiddleName = "";
  private String shipCustomerTitle = "";
  private String shipCompany = "";
  private String shipAddressOne = "";
  private String shipAddressTwo = "";
  private String shipCity = "";
  private String shipStateOrProvince = "";
  private String shipPostalCode = "";
  private String shipCountryCode = "";
  private String shipEmail = "";
  private String shipPhone = "";
  private String shipFax = "";
  private String shipNote = "";

  /**
   * -1 means no condition code; buildQueryString sends an empty transaction_condition_code for it.
   */
  private int transactionConditionCode = -1;

  private String authenticationPayload = "";
  private String authenticationTransactionId = "";
  /**
   * Tri-state: null omits success_on_authentication_inconclusive from the request altogether,
   * while true or false sends the key with that value.
   */
  private Boolean successOnAuthenticationInconclusive = null;

  private String cavv = "";
  private String xId = "";

  private String customerIpAddress = "";

  private String buyerCode = "";

  private String invoiceNumber = "";
  private String folioNumber = "";
  private String industry = "";

  /**
   * null marks each flag as unset. buildQueryString sends "true", "false" or an empty value, so
   * clearing a flag means setting it back to null.
   */
  private Boolean chargeTotalInclRestaurant = null;
  private Boolean chargeTotalInclGiftshop = null;
  private Boolean chargeTotalInclMinibar = null;
  private Boolean chargeTotalInclPhone = null;
  private Boolean chargeTotalInclLaundry = null;
  private Boolean chargeTotalInclOther = null;
  private Boolean serviceNoShow = null;
  /**
   * null means no rate; getServiceRate turns it into "", so the request carries an empty
   * service_rate.
   */
  private BigDecimal serviceRate = null;
  /**
   * -1 means unset for each service date part, and buildQueryString emits an empty value for it.
   * The setters store any int without a calendar check, so a month of 13 would be sent as given.
   */
  private int serviceStartYear = -1;
  private int serviceStartMonth = -1;
  private int serviceStartDay = -1;
  private int serviceEndYear = -1;
  private int serviceEndMonth = -1;
  private int serviceEndDay = -1;

  /**
   * Leaves every field at its sentinel. The total, brand and charge type stay unvalidated until
   * set, and buildQueryString can still run, sending charge_total=-1.0 and empty values.
   */
  public CreditCardTransaction () {}

  /**
   * Each argument goes through its public setter, so construction applies the same validation as
   * later calls. The first invalid argument throws GatewayException2 and the new expression fails.
   * Most text arguments may be null and keep their "" defaults, but cardBrand must be a known
   * brand, chargeTotal must lie in 0.01 to 999999.99, and taxAmount and shippingCharge must be
   * non-negative, so -1 cannot be passed here to mean unset.
   */
  public CreditCardTransaction (String creditCardNumber,
  			        String expireMonth,
  			        String expireYear,
  			        String cardVerificationNumber,
  			        String ecommerceIndicator,
  			        String chargeType,
  			        double chargeTotal,
  			        String cardBrand,
  			        String orderId,
  			        String referenceNumber,
  			        String orderDescription,
  			        String orderUserId,
  			        double taxAmount,
  			        double shippingCharge,
			        String customerReference,			        			        
  			        String billFirstName,
  			        String billLastName,
  			        String billMiddleName,
  			        String billCustomerTitle,
			        String billCompany,
  			        String billAddressOne,
  			        String billAddressTwo,
  			        String billCity,
  			        String billStateOrProvince,
  			        String billPostalCode,
  			        String billCountryCode,
  			        String billEmail,
  			        String billPhone,
  			        String billFax,
  			        String billNote,
  			        String shipFirstName,
  			        String shipLastName,
  			        String shipMiddleName,
  			        String shipCustomerTitle,
  			        String shipCompany,
  			        String shipAddressOne,
  			        String shipAddressTwo,
  			        String shipCity,
  			        String shipStateOrProvince,
  			        String shipPostalCode,
  			        String shipCountryCode,
  			        String shipEmail,
  			        String shipPhone,
  			        String shipFax,
  			        String shipNote,
  			        Vector extra) throws GatewayException2
  {
    // null leaves the card number as "", but "" or any non-digit text throws.
    setCreditCardNumber(creditCardNumber);
    setExpireMonth(expireMonth);
    setExpireYear(expireYear);
    setCardVerificationNumber(cardVerificationNumber);
    setEcommerceIndicator(ecommerceIndicator);
    setChargeType(chargeType);
    // Throws unless 0.01 <= chargeTotal <= 999999.99; a primitive double cannot be null, so every
    // constructor must supply a real total.
    setChargeTotal(chargeTotal);
    // setCardBrand throws on null as well as on "", so every constructor requires a known brand.
    setCardBrand(cardBrand);
    setOrderId(orderId);
    setReferenceNumber(referenceNumber);
    setOrderDescription(orderDescription);
    setOrderUserId(orderUserId);
    // Negative values throw, so a -1 sentinel cannot be passed through the constructor for tax or
    // shipping.
    setTaxAmount(taxAmount);
    setShippingCharge(shippingCharge);
    // The customer reference goes to the inherited cartridge type setter, unchecked.
    setCartridgeType(customerReference);

    setBillFirstName(billFirstName);
    setBillMiddleName(billMiddleName);
    setBillLastName(billLastName);
    setBillCustomerTitle(billCustomerTitle);
    setBillCompany(billCompany);
    setBillAddressOne(billAddressOne);
    setBillAddressTwo(billAddressTwo);
    setBillCity(billCity);
    setBillStateOrProvince(billStateOrProvince);
    setBillPostalCode(billPostalCode);
    // Country codes go through CountryCodes.isKnownCode; null skips the check and keeps "", while
    // an unknown code aborts construction.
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

    // Now that all regular fields have been set above, set any extra, if given.
    if (extra != null) {
      addAdditionalFields(extra);
    }
  }

  /**
   * Same setter sequence as the previous constructor, minus the customer reference parameter; the
   * cartridge type is given null instead.
   */
  public CreditCardTransaction (String creditCardNumber,
  			        String expireMonth,
  			        String expireYear,
  			        String cardVerificationNumber,
  			        String ecommerceIndicator,
  			        String chargeType,
  			        double chargeTotal,
  			        String cardBrand,
  			        String orderId,
  			        String referenceNumber,
  			        String orderDescription,
  			        String orderUserId,
  			        double taxAmount,
  			        double shippingCharge,
  			        String billFirstName,
  			        String billLastName,
  			        String billMiddleName,
  			        String billCustomerTitle,
			        String billCompany,
  			        String billAddressOne,
  			        String billAddressTwo,
  			        String billCity,
  			        String billStateOrProvince,
  			        String billPostalCode,
  			        String billCountryCode,
  			        String billEmail,
  			        String billPhone,
  			        String billFax,
  			        String billNote,
  			        String shipFirstName,
  			        String shipLastName,
  			        String shipMiddleName,
  			        String shipCustomerTitle,
  			        String shipCompany,
  			        String shipAddressOne,
  			        String shipAddressTwo,
  			        String shipCity,
  			        String shipStateOrProvince,
  			        String shipPostalCode,
  			        String shipCountryCode,
  			        String shipEmail,
  			        String shipPhone,
  			        String shipFax,
  			        String shipNote,
  			        Vector extra) throws GatewayException2
  {
    setCreditCardNumber(creditCardNumber);
    setExpireMonth(expireMonth);
    setExpireYear(expireYear);
    setCardVerificationNumber(cardVerificationNumber);
    setEcommerceIndicator(ecommerceIndicator);
    setChargeType(chargeType);
    setChargeTotal(chargeTotal);
    setCardBrand(cardBrand);
    setOrderId(orderId);
    setReferenceNumber(referenceNumber);
    setOrderDescription(orderDescription);
    setOrderUserId(orderUserId);
    setTaxAmount(taxAmount);
    setShippingCharge(shippingCharge);
    // null takes the place that customerReference fills in the previous constructor.
    setCartridgeType((String)null);

    setBillFirstName(billFirstName);
    setBillMiddleName(billMiddleName);
    setBillLastName(billLastName);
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

    // Now that all regular fields have been set above, set any extra, if given.
    if (extra != null) {
      addAdditionalFields(extra);
    }
  }


  /**
   * Shorter form without a card verification number or e-commerce indicator. It delegates to the
   * first constructor, and those setters ignore null, so both fields keep their "" defaults.
   */
  public CreditCardTransaction (String creditCardNumber,
  			        String expireMonth,
  			        String expireYear,
  			        String chargeType,
  			        double chargeTotal,
  			        String cardBrand,
  			        String orderId,
  			        String referenceNumber,
  			        String orderDescription,
  			        String orderUserId,
  			        double taxAmount,
  			        double shippingCharge,
  			        String billFirstName,
  			        String billLastName,
  			        String billMiddleName,
  			        String billCustomerTitle,
			        String billCompany,
  			        String billAddressOne,
  			        String billAddressTwo,
  			        String billCity,
  			        String billStateOrProvince,
  			        String billPostalCode,
  			        String billCountryCode,
  			        String billEmail,
  			        String billPhone,
  			        String billFax,
  			        String billNote,
  			        String shipFirstName,
  			        String shipLastName,
  			        String shipMiddleName,
  			        String shipCustomerTitle,
  			        String shipCompany,
  			        String shipAddressOne,
  			        String shipAddressTwo,
  			        String shipCity,
  			        String shipStateOrProvince,
  			        String shipPostalCode,
  			        String shipCountryCode,
  			        String shipEmail,
  			        String shipPhone,
  			        String shipFax,
  			        String shipNote,
  			        Vector extra) throws GatewayException2
  {

  	// Arguments must line up with the first constructor's parameter list: the three nulls sit in
  	// the cardVerificationNumber, ecommerceIndicator and customerReference positions, and
  	// everything else passes through unchanged.
  	this(creditCardNumber,
		expireMonth,
		expireYear,
		null,
		null,
  		chargeType,
		chargeTotal,
		cardBrand,
		orderId,
		referenceNumber,
		orderDescription,
		orderUserId,
		taxAmount,
		shippingCharge,
		null,
		billFirstName,
		billLastName,
		billMiddleName,
		billCustomerTitle,
		billCompany,
		billAddressOne,
		billAddressTwo,
		billCity,
		billStateOrProvince,
		billPostalCode,
		billCountryCode,
		billEmail,
		billPhone,
		billFax,
		billNote,
		shipFirstName,
		shipLastName,
		shipMiddleName,
		shipCustomerTitle,
		shipCompany,
		shipAddressOne,
		shipAddressTwo,
		shipCity,
		shipStateOrProvince,
		shipPostalCode,
		shipCountryCode,
		shipEmail,
		shipPhone,
		shipFax,
		shipNote,
  		extra);

  }
  /**
  Returns the authentication payload
  */
  public String getAuthenticationPayload() {
    // Starts as "", but setAuthenticationPayload stores null as given, so this can return null.
    return authenticationPayload;
  }
  /**
  Returns the authentication transaction id
  */
  public String getAuthenticationTransactionId() {
    return authenticationTransactionId;
  }
  /**
  Returns the bill_address_one field, or "" if it is not set.
  */
  public String getBillAddressOne() {
    return billAddressOne;
  }
  /**
  Returns the getBillAddressTwo field, or "" if it is not set.
  */
  public String getBillAddressTwo() {
    return billAddressTwo;
  }
  /**
  Returns the getBillCity field, or "" if it is not set.
  */
  public String getBillCity() {
    return billCity;
  }
  /**
  Returns the getBillCompany field, or "" if it is not set.
  */
  public String getBillCompany() {
    return billCompany;
  }
  /**
  Returns the bill_country_code value, or "" if it is not set.
  */
  public String getBillCountryCode() {
    return billCountryCode;
  }
  /**
  Returns the bill_customer_title field, or "" if it is not set.
  */
  public String getBillCustomerTitle() {
    return billCustomerTitle;
  }
  /**
  Returns the getBillEmail field, or "" if it is not set.
  */
  public String getBillEmail() {
    return billEmail;
  }
  /**
  Returns the getBillFax field, or "" if it is not set.
  */
  public String getBillFax() {
    return billFax;
  }
  /**
  Returns the getBillFirstName field, or "" if it is not set.
  */
  public String getBillFirstName() {
    return billFirstName;
  }
  /**
  Returns the getBillLastName field, or "" if it is not set.
  */
  public String getBillLastName() {
    return billLastName;
  }
  /**
  Returns the getBillMiddleName field, or "" if it is not set.
  */
  public String getBillMiddleName() {
    return billMiddleName;
  }
  /**
  Returns the getBillNote field, or "" if it is not set.
  */
  public String getBillNote() {
    return billNote;
  }
  /**
  Returns the getBillPhone field, or "" if it is not set.
  */
  public String getBillPhone() {
    return billPhone;
  }
  /**
  Returns the getBillPostalCode field, or "" if it is not set.
  */
  public String getBillPostalCode() {
    return billPostalCode;
  }
  /**
  Returns the getBillStateOrProvince field, or "" if it is not set.
  */
  public String getBillStateOrProvince() {
    return billStateOrProvince;
  }
  /**
  Returns the Reference ID field, or "" if it is not set.
  */
  public String getReferenceNumber() {
    // Reads the same field as getReferenceId; setReferenceId and setReferenceNumber both write it,
    // so whichever setter ran last decides the value.
    return referenceId;
  }
  /**
  Returns the getCardBrand field, or "" if it is not set.
  */
  public String getCardBrand() {
    return cardBrand;
  }
  /**
  Returns the getChargeTotal field, or -1 if it is not set.
  */
  public double getChargeTotal() {
    // Any value other than -1.0 has passed the 0.01 to 999999.99 check in setChargeTotal.
    return chargeTotal;
  }
  /**
  Returns the getChargeType field, or "" if it is not set.
  */
  public String getChargeType() {
    return chargeType;
  }
  /**
  Returns the getCreditCardNumber field, or "" if it is not set.
  */
  public String getCreditCardNumber() {
    // The stored number has passed the digit check in setCreditCardNumber; it is kept exactly as
    // given, leading zeros included.
    return creditCardNumber;
  }
  /**
  Returns the getExpireMonth field, or "" if it is not set.
  */
  public String getExpireMonth() {
    // Returns the text exactly as given, so "07" and "7" both pass validation and are returned
    // unchanged.
    return expireMonth;
  }
  /**
  Returns the expire year field, or "" if it is not set.
  */
  public String getExpireYear() {
    return expireYear;
  }
  
  /**
   * "" until set with a non-null value; it is stored without validation and sent as
   * credit_card_verification_number.
   */
  public String getCardVerificationNumber() { return cardVerificationNumber; }

  /**
   * "" until set with a non-null value; it is stored without validation and sent as
   * ecommerce_indicator.
   */
  public String getEcommerceIndicator(){ return ecommerceIndicator; }
  /**
  Returns the order description field, or "" if it is not set.
  */
  public String getOrderDescription() {
    return orderDescription;
  }
  /**
  Returns the order id field, or "" if it is not set.
  */
  public String getOrderId() {
    return orderId;
  }
  /**
  Returns the order user id field, or "" if it is not set.
  */
  public String getOrderUserId() {
    return orderUserId;
  }
  /**
  Returns the ship address one field, or "" if it is not set.
  */
  public String getShipAddressOne() {
    return shipAddressOne;
  }
  /**
  Returns the ship address two field, or "" if it is not set.
  */
  public String getShipAddressTwo() {
    return shipAddressTwo;
  }
  /**
  Returns the ship city field, or "" if it is not set.
  */
  public String getShipCity() {
    return shipCity;
  }
  /**
  Returns the ship company field, or "" if it is not set.
  */
  public String getShipCompany() {
    return shipCompany;
  }
  /**
  Returns the ship country code value, or "" if it is not set.
  */
  public String getShipCountryCode() {
    return shipCountryCode;
  }
  /**
  Returns the ship customer title field, or "" if it is not set.
  */
  public String getShipCustomerTitle() {
    return shipCustomerTitle;
  }
  /**
  Returns the ship email field, or "" if it is not set.
  */
  public String getShipEmail() {
    return shipEmail;
  }
  /**
  Returns the ship fax field, or "" if it is not set.
  */
  public String getShipFax() {
    return shipFax;
  }
  /**
  Returns the ship first name field, or "" if it is not set.
  */
  public String getShipFirstName() {
    return shipFirstName;
  }
  /**
  Returns the ship last name field, or "" if it is not set.
  */
  public String getShipLastName() {
    return shipLastName;
  }
  /**
  Returns the ship middle name field, or "" if it is not set.
  */
  public String getShipMiddleName() {
    return shipMiddleName;
  }
  /**
  Returns the ship note field, or "" if it is not set.
  */
  public String getShipNote() {
    return shipNote;
  }
  /**
  Returns the ship phone field, or "" if it is not set.
  */
  public String getShipPhone() {
    return shipPhone;
  }
  /**
  Returns the ship charge field, or -1 if it is not set.
  */
  public double getShippingCharge() {
    return shippingCharge;
  }
  /**
  Returns the ship postal code field, or "" if it is not set.
  */
  public String getShipPostalCode() {
    return shipPostalCode;
  }
  /**
  Returns the ship state or province field, or "" if it is not set.
  */
  public String getShipStateOrProvince() {
    return shipStateOrProvince;
  }
  /**
  Returns the tax amount field, or -1 if it is not set.
  */
  public double getTaxAmount() {
    // Either -1.0 or a non-negative amount accepted by setTaxAmount.
    return taxAmount;
  }


  /**
   * Package-private hook: wraps the response field table rspFlds in a CardResponse and returns it
   * typed as TransactionResponse2; any GatewayException2 from that construction propagates to the
   * caller.
   */
  TransactionResponse2 createResponse (Hashtable rspFlds) throws GatewayException2 {
    return new CardResponse(rspFlds);
  }
  /**
  Sets the authentication payload
  */
  public void setAuthenticationPayload(String newPayload) {
    // Stored as given, null included; buildQueryString then writes an empty authentication_payload
    // value.
    authenticationPayload = newPayload;
  }
  /**
  Sets the authentication transaction id
  */
  public void setAuthenticationTransactionId(String newTransId) {
    // Stored as given, null included; buildQueryString then writes an empty
    // authentication_transaction_id value.
    authenticationTransactionId = newTransId;
  }
  /**
  Sets the billAddressOne field
  */
  public void setBillAddressOne(String newValue) {
    // null leaves the current value in place instead of clearing it, so a field cannot be reset by
    // passing null; passing "" does clear it. The other plain bill and ship setters follow the
    // same rule.
    if (newValue == null){
      return;
    }else{
      billAddressOne = newValue;
    }
  }
  /**
  Sets the billAddressTwo field
  */
  public void setBillAddressTwo(String newValue) {
    if (newValue == null){
      return;
    }else{
      billAddressTwo = newValue;
    }
  }
  /**
  Sets the billCity field
  */
  public void setBillCity(String newValue) {
    if (newValue == null){
      return;
    }else{
      billCity = newValue;
    }
  }
  /**
  Sets the billCompany field
  */
  public void setBillCompany(String newValue) {
    if (newValue == null){
      return;
    }else{
      billCompany = newValue;
    }
  }
  /**
  Sets the billCountryCode field
  */
  public void setBillCountryCode(String newValue) throws GatewayException2 {
    // null skips the update. Any other value, "" included, is checked by CountryCodes.isKnownCode,
    // and a rejected code throws while the stored code stays as it was.
    if (newValue == null)
      return;

    if (CountryCodes.isKnownCode(newValue))
        billCountryCode = newValue;
    else {
        throw(new GatewayException2("Invalid request field: country code (for billing address) is not one of the specified country codes.", 3));
    }
  }
  /**
  Sets the billCustomerTitle field
  */
  public void setBillCustomerTitle(String newValue) {
    if (newValue == null){
      return;
    }else{
      billCustomerTitle = newValue;
    }
  }
  /**
  Sets the billEmail field
  */
  public void setBillEmail(String newValue) {
    if (newValue == null){
      return;
    }else{
      billEmail = newValue;
    }
  }
  /**
  Sets the billFax field
  */
  public void setBillFax(String newValue) {
    if (newValue == null){
      return;
    }else{
      billFax = newValue;
    }
  }
  /**
  Sets the billFirstName field
  */
  public void setBillFirstName(String newValue) {
    if (newValue == null){
      return;
    }else{
      billFirstName = newValue;
    }
  }
  /**
  Sets the billLastName field
  */
  public void setBillLastName(String newValue) {
    if (newValue == null){
      return;
    }else{
      billLastName = newValue;
    }
  }
  /**
  Sets the billMiddleName field
  */
  public void setBillMiddleName(String newValue) {
    if (newValue == null){
      return;
    }else{
      billMiddleName = newValue;
    }
  }
  /**
  Sets the billNote field
  */
  public void setBillNote(String newValue) {
    if (newValue == null){
      return;
    }else{
      billNote = newValue;
    }
  }
  /**
  Sets the billPhone field
  */
  public void setBillPhone(String newValue) {
    if (newValue == null){
      return;
    }else{
      billPhone = newValue;
    }
  }
  /**
  Sets the billPostalCode field
  */
  public void setBillPostalCode(String newValue) {
    if (newValue == null){
      return;
    }else{
      billPostalCode = newValue;
    }
  }
  /**
  Sets the billStateOrProvince field
  */
  public void setBillStateOrProvince(String newValue) {
    if (newValue == null){
      return;
    }else{
      billStateOrProvince = newValue;
    }
  }
  /**
  Sets the reference id field
  */
  public void setReferenceId(String newValue) {
    // Writes the same field as setReferenceNumber; both exist under different names for one value.
    if (newValue == null){
      return;
    }else{
      referenceId = newValue;
    }
  }
  /**
  Sets the cardBrand field
  */
  public void setCardBrand(String newValue) throws GatewayException2 {
  
    // Unlike most setters here, null is an error as well as "", and the message for both differs
    // from the unknown-brand message below.
    if (newValue == null || newValue.equals("")){
        throw(new GatewayException2("Invalid request field: card type.", 3));
        }else{
        // intern() returns the pooled instance for this text. The BRAND_ constants are
        // compile-time literals and therefore pooled, so the == tests below are true exactly when
        // the text equals a constant. Without interning, a string built at runtime, for instance
        // read from input, would fail the reference check even with matching characters.
        newValue = newValue.intern();
        
        if (newValue == BRAND_VISA  || newValue == BRAND_MASTERCARD ||
        newValue == BRAND_AMERICAN_EXPRESS || newValue == BRAND_DISCOVER  ||
        newValue == BRAND_NOVA  || newValue == BRAND_AMEX ||
        newValue == BRAND_DINERS  || newValue == BRAND_EUROCARD ||
        newValue == BRAND_CARD_1  || newValue == BRAND_CARD_2 ||
        newValue == BRAND_CARD_3  || newValue == BRAND_CARD_4 ||
        newValue == BRAND_CARD_5  || newValue == BRAND_CARD_6 ||
        newValue == BRAND_JCB     || newValue == BRAND_CARTE_BLANCHE ||
        newValue == BRAND_ENROUTE || newValue == BRAND_MBNA ||
        newValue == BRAND_SWITCH || newValue == BRAND_SOLO )
          cardBrand = newValue;
        else
          throw(new GatewayException2("Invalid request field: card brand is not one of the specified card brands.", 3));
    }
  }
  /**
  Sets the chargeTotal field
  */
  public void setChargeTotal(double newValue) throws GatewayException2 {
  
    // Accepted range is 0.01 to 999999.99 inclusive: 0.01 and 999999.99 pass, 0.009 fails the
    // first test and 1000000.0 fails the second. On either failure the previous total is kept.
    if (newValue < 0.01){
        throw(new GatewayException2("Invalid request field: charge total cannot be negative or zero.", 3));
        }else if (newValue > 999999.99){
        throw(new GatewayException2("Invalid request field: charge total.", 3));
        }else{
      chargeTotal = newValue;
    }
  }
  /**
  Sets the chargeTotal field
  */
  public void setChargeTotal(String newValue) throws GatewayException2 
  {
    // null is ignored, but "" is parsed, fails and yields the numeric-value error, unlike
    // setShippingCharge(String) and setTaxAmount(String), which skip empty input.
    if (newValue == null) return;
    
    try
    {
        // Only parse errors are converted here. A range error from setChargeTotal(double) is not a
        // NumberFormatException, so it passes through the catch unchanged; "0" parses to 0.0 and
        // yields the "cannot be negative or zero" message.
        setChargeTotal(new Double(newValue).doubleValue());
    }
    catch (NumberFormatException e)
    { throw(new GatewayException2("Invalid request field: charge total must be a numeric value.", 3)); }
  }
  /**
  Sets the chargeType field
  */
  public void setChargeType(String newValue) throws GatewayException2 {
  
    // null keeps the current type; only "" and unknown values throw.
    if (newValue == null)
    {
        return;
    }
    else
    {
       if (newValue.equals(""))
           throw(new GatewayException2("Invalid request field: charge type.", 3));
       else
       {
           // Interning makes the == tests against the TYPE_ literals equivalent to equals, as in
           // setCardBrand.
           newValue = newValue.intern();
          
          if ( newValue == TYPE_SALE || newValue == TYPE_AUTH ||
             newValue == TYPE_CAPTURE || newValue == TYPE_VOID ||
             newValue == TYPE_CREDIT || newValue == TYPE_VOID_AUTH ||
             newValue == TYPE_VOID_CAPTURE || newValue == TYPE_VOID_CREDIT ||
             newValue == TYPE_CREATE_ORDER || newValue == TYPE_CANCEL_ORDER ||
             newValue == TYPE_CLOSE_ORDER )
          {
             chargeType = newValue;
          }
          else
          {
             throw(new GatewayException2("Invalid request field: charge type is not one of the specified charge types.", 3));
          }
       }
    }  
  }
  
  /*
  Sets the credit card number field.
  Throws an exception if the credit card number is blank.
  */
  public void setCreditCardNumber(String newValue) throws GatewayException2
  {
  
    if (newValue == null) 
      {
        return;
        }
    else
      {
      // "" is rejected outright; otherwise every character must be a digit.
      if (newValue.equals(""))
        throw(new GatewayException2("Invalid request field: credit card number.", 3));
      else
        {
          // Ensure that all characters are numeric, 6 at a time.
        int i = 0;
        // A whole card number cannot be parsed as an int because a 16-digit value exceeds the int
        // range, so the text is checked in slices of at most six characters, each at most 999999.
        // For "4111111111111111" (length 16) the slices are [0,6), [6,12) and [12,16).
        for (int l = newValue.length(); i < l; i += 6)
        {
          try {
            // The conditional end index clips the final slice to the string length, so substring
            // never reads past the end; in the 16-digit example, i = 12 gives end 16 instead of
            // 18.
            String chunk = newValue.substring(i, (i + 6 > l)? l: (i + 6));
            int ignore = Integer.parseInt(chunk);
          } catch (NumberFormatException nfe) {
            throw(new GatewayException2("Invalid request field: credit card number must be a numeric value.", 3));
          }
      	}

          // Stored only after every slice has parsed; a failing slice throws first and leaves the
          // previous number in place.
          creditCardNumber = newValue;
        }
  	}
  }
  /**
  Sets the expireMonth field
  */
  public void setExpireMonth(String newValue) throws GatewayException2 {
  
      // Holds the parsed month only for the range test; the field keeps the caller's text.
      int expMo = 0;
      if (newValue == null) {
          return;
          }else{
          
              if (newValue.equals(""))
              {
                  throw(new GatewayException2("Invalid request field: expire month.", 3));
              }else
              {
                  try
                  {
                      // "07" parses to 7 and passes; non-numeric text such as "July" throws the
                      // numeric-value error.
                      expMo = Integer.parseInt(newValue);
                  }catch(Exception e){
                      throw(new GatewayException2("Invalid request field: expire month must be a numeric value.", 3));
                  }
              
                  // 1 to 12 inclusive: "1" and "12" pass, "0" and "13" are rejected and the
                  // previous month is kept.
                  if ( expMo >= 1 && expMo <= 12 )     expireMonth = newValue;
                  else  throw(new GatewayException2("Invalid request field: expire month must be between 0 and 13.", 3));
              }
        }
  }
  /**
  Sets the expireYear field
  */
  public void setExpireYear(String newValue) throws GatewayException2 {
  
      if (newValue == null){
      return;
      }else{
      // Length is checked before digits, so "25" fails with the length message while "20x5" fails
      // with the numeric message. Beyond having four characters that parse as an int, the year is
      // not range-checked.
      if (newValue.length() != 4)
        throw(new GatewayException2("Invalid request field: expire year must be 4 numeric characters.", 3));
      try {
        Integer.parseInt(newValue);
      }catch(Exception e){
        throw(new GatewayException2("Invalid request field: expire year must be a numeric value.", 3));
      }
        // Reached only after both checks pass; the original text is stored, not the parsed number.
        expireYear = newValue;
      }
  }
  
  /**
  Sets the cardVerificationNumber field
  */
  public void setCardVerificationNumber(String newValue) {
    if(newValue == null){
      return;
    }else{
      cardVerificationNumber = newValue;
    }
  }

  public void setEcommerceIndicator(String newValue){
    if(newValue == null){
      return;
    }else{
      ecommerceIndicator = newValue;
    }
  }

  /**
  Sets the orderDescription field
  */
  public void setOrderDescription(String newValue) {
    if (newValue == null){
      return;
    }else{
      orderDescription = newValue;
    }
  }
  /**
  Sets the orderId field
  */
  public void setOrderId(String newValue) {
    if (newValue == null){
      return;
    }else{
      orderId = newValue;
    }
  }
  /**
  Sets the orderUserId field
  */
  public void setOrderUserId(String newValue) {
    if (newValue == null){
      return;
    }else{
      orderUserId = newValue;
    }
  }
  /**
  Sets the referenceId field
  */
  public void setReferenceNumber(String newValue) {
    if (newValue == null){
      return;
    }else{
      referenceId = newValue;
    }
  }
  /**
  Sets the shipAddressOne field
  */
  public void setShipAddressOne(String newValue) {
    if (newValue == null){
      return;
    }else{
      shipAddressOne = newValue;
    }
  }
  /**
  Sets the shipAddressTwo field
  */
  public void setShipAddressTwo(String newValue) {
    if (newValue == null){
      return;
    }else{
      shipAddressTwo = newValue;
    }
  }
  /**
  Sets the shipCity field
  */
  public void setShipCity(String newValue) {
    if (newValue == null){
      return;
    }else{
      shipCity = newValue;
    }
  }
  /**
  Sets the shipCompany field
  */
  public void setShipCompany(String newValue) {
    if (newValue == null){
      return;
    }else{
      shipCompany = newValue;
    }
  }
  /**
  Sets the shipCountryCode field
  */
  public void setShipCountryCode(String newValue) throws GatewayException2 {
    if (newValue == null)
      return;

    if (CountryCodes.isKnownCode(newValue))
        shipCountryCode = newValue;
    else {
        throw(new GatewayException2("Invalid request field: country code (for shipping address) is not one of the specified country codes.", 3));
    }
  }
  /**
  Sets the shipCustomerTitle field
  */
  public void setShipCustomerTitle(String newValue) {
    if (newValue == null){
      return;
    }else{
      shipCustomerTitle = newValue;
    }
  }
  /**
  Sets the shipEmail field
  */
  public void setShipEmail(String newValue) {
    if (newValue == null){
      return;
    }else{
      shipEmail = newValue;
    }
  }
  /**
  Sets the shipFax field
  */
  public void setShipFax(String newValue) {
    if (newValue == null){
      return;
    }else{
      shipFax = newValue;
    }
  }
  /**
  Sets the shipFirstName field
  */
  public void setShipFirstName(String newValue) {
    if (newValue == null){
      return;
    }else{
      shipFirstName = newValue;
    }
  }
  /**
  Sets the shipLastName field
  */
  public void setShipLastName(String newValue) {
    if (newValue == null){
      return;
    }else{
      shipLastName = newValue;
    }
  }
  /**
  Sets the shipMiddleName field
  */
  public void setShipMiddleName(String newValue) {
    if (newValue == null){
      return;
    }else{
      shipMiddleName = newValue;
    }
  }
  /**
  Sets the shipNote field
  */
  public void setShipNote(String newValue) {
    if (newValue == null){
      return;
    }else{
      shipNote = newValue;
    }
  }
  /**
  Sets the shipPhone field
  */
  public void setShipPhone(String newValue) {
    if (newValue == null){
      return;
    }else{
      shipPhone = newValue;
    }
  }
  /**
  Sets the shippingCharge field
  */
  public void setShippingCharge(double newValue) throws GatewayException2 {
  
    // Zero is allowed here and only negatives are rejected, whereas the charge total must be at
    // least 0.01.
    if (newValue < 0){
        throw(new GatewayException2("Invalid request field: shipping charge cannot be negative.", 3));
    }else{
      	shippingCharge = newValue;
    	}
  }
  
  public void setShippingCharge(String newValue) throws GatewayException2 {
  
    // null and "" are both skipped, leaving the current value, -1.0 by default.
    if (newValue == null || newValue.length()<=0) 
    {
      return;
    }
    else
    {
      try 
      { 
        // A negative parsed value throws from the double overload; the catch only covers
        // NumberFormatException, so that error reaches the caller unchanged.
        setShippingCharge(new Double(newValue).doubleValue()); 
      }
      catch (NumberFormatException e) 
      { throw(new GatewayException2("Invalid request field: shipping charge must be a numeric value.", 3)); }
    }
  }

  /**
  Sets the shipPostalCode field
  */
  public void setShipPostalCode(String newValue) {
    if (newValue == null){
      return;
    }else{
      shipPostalCode = newValue;
    }
  }
  /**
  Sets the shipStateOrProvince field
  */
  public void setShipStateOrProvince(String newValue) {
    if (newValue == null){
      return;
    }else{
      shipStateOrProvince = newValue;
    }
  }
  /**
  Sets the taxAmount field
  */
  public void setTaxAmount(double newValue) throws GatewayException2 {
  
    // Like shipping, zero is accepted and only negatives throw, keeping the previous amount.
    if (newValue < 0){
        throw(new GatewayException2("Invalid request field: tax amount cannot be negative.", 3));
        }else{
        taxAmount = newValue;
        }
  }
  
  public void setTaxAmount(String newValue) throws GatewayException2 {
  
    // null and "" are skipped, so an empty form field leaves the tax amount unchanged.
    if (newValue == null || newValue.length()<=0) 
    {
      return;
    }
    else
    {
      try 
      { 
        // "abc" becomes the numeric-value error, while "-5" parses and then fails the negative
        // check in the double overload.
        setTaxAmount(new Double(newValue).doubleValue()); 
      }
      catch (NumberFormatException e) 
      { throw(new GatewayException2("Invalid request field: tax amount must be a numeric value.", 3)); }
    }
  }

  /**
  Builds and returns a request string in properly encoded URL format
  */
  String buildQueryString() {
    // Parameters are appended in a fixed order, each after an "&" except the first, and every key
    // is written even when its value is empty; only success_on_authentication_inconclusive can be
    // absent.
    StringBuffer request = new StringBuffer();
    // Holds the inconclusive-authentication flag read further down.
    Boolean buyerCodeFlag = null;

    // Values are checked for null before encoding to avoid NullPointerExceptions
    String ccNumber=null;
    String withTrack1=null;
    String withTrack2=null;
    String expMonth=null;
    String expYear=null;
    String ccVerifNum=null;
    String commIndic=null;
    String type=null;
    String curr=null;
    String brand=null;
    String ordId=null;
    String refId=null;
    String ordDesc=null;
    String usrId=null;
    String disc=null;
    String custRefNum=null;
    String billFname=null;
    String billMiddName=null;
    String billLname=null;
    String billTitle=null;
    String billAddr1=null;
    String billAddr2=null;
    String billCity=null;
    String billState=null;
    String billZip=null;
    String billCC=null;
    String billEmail=null;
    String billPhone=null;
    String billFax=null;
    String billNote=null;
    String shipFname=null;
    String shipMiddName=null;
    String shipLname=null;
    String shipTitle=null;
    String shipAddr1=null;
    String shipAddr2=null;
    String shipCity=null;
    String shipState=null;
    String shipZip=null;
    String shipCC=null;
    String shipEmail=null;
    String shipPhone=null;
    String shipFax=null;
    String shipNote=null;
    String inv =null;
    String folio =null;
    String industry_ =null;
    String cavv_ =null;
    String x_id =null;
    String auth_payload =null;
    String auth_trans_id =null;
    
    
    

    // This is a credit card transaction
    request.append("transaction_type=CREDIT_CARD");
	
    // From here on each parameter is introduced by its own leading "&", so the string never ends
    // with a separator.
    request.append("&");
    request.append("credit_card_number=");
    // URLEncoder.encode(String) uses the platform default charset and turns spaces into "+"; the
    // card number itself holds only digits and passes through unchanged.
    ccNumber = getCreditCardNumber();
    if (ccNumber != null)
      request.append(URLEncoder.encode(ccNumber));

    request.append("&");
    request.append("track1=");
    // "" unless setTrack1 accepted a value; an empty track still produces "track1=".
    withTrack1 = getTrack1();
    if (withTrack1 != null) {
      request.append(URLEncoder.encode(withTrack1));
    }

    request.append("&");
    request.append("track2=");
    withTrack2 = getTrack2();
    if (withTrack2 != null) {
      request.append(URLEncoder.encode(withTrack2));
    }

    request.append("&");
    request.append("expire_month=");
    expMonth = getExpireMonth();
    if (expMonth != null)
      request.append(URLEncoder.encode(expMonth));
    request.append("&");
    request.append("expire_year=");
    expYear = getExpireYear();
    if (expYear != null)
      request.append(URLEncoder.encode(expYear));
    request.append("&");
    request.append("credit_card_verification_number=");
    ccVerifNum = getCardVerificationNumber();
    if (ccVerifNum != null)
      request.append(URLEncoder.encode(ccVerifNum));

    request.append("&");
    request.append("ecommerce_indicator=");
    commIndic = getEcommerceIndicator();
    if (commIndic != null)
        request.append(URLEncoder.encode(commIndic));
    request.append("&");
    request.append("charge_type=");
    type = getChargeType();
    if (type != null)
      request.append(URLEncoder.encode(type));
    request.append("&");
    request.append("currency=");
    // The currency field starts as "" but setCurrency stores null as given, which is the case this
    // guard covers.
    curr = getCurrency();
    if (curr != null)
      request.append(URLEncoder.encode(curr));

    request.append("&");
    request.append("charge_total=");
    // Written with Double.toString and not encoded: 12.5 gives "12.5", 100 gives "100.0", and an
    // unset total gives "-1.0".
    request.append(Double.toString(getChargeTotal()));
    request.append("&");
    request.append("card_brand=");
    brand = getCardBrand();
    if (brand != null)
      request.append(URLEncoder.encode(brand));
    request.append("&");
    request.append("order_id=");
    ordId = getOrderId();
    if (ordId != null)
      request.append(URLEncoder.encode(ordId));
    request.append("&");
    request.append("reference_id=");
    refId = getReferenceId();
    if (refId != null)
      request.append(URLEncoder.encode(refId));
    request.append("&");
    request.append("order_description=");
    ordDesc = getOrderDescription();
    if (ordDesc != null)
      request.append(URLEncoder.encode(ordDesc));
    request.append("&");
    request.append("order_user_id=");
    usrId = getOrderUserId();
    if (usrId != null)
      request.append(URLEncoder.encode(usrId));
    request.append("&");
    request.append("order_customer_id=");
    disc = getOrderCustomerId();
    if (disc != null)
      request.append(URLEncoder.encode(disc));
    request.append("&");
    request.append("purchase_order_number=");
    custRefNum = getPurchaseOrderNumber();
    if (custRefNum != null)
      request.append(URLEncoder.encode(custRefNum));
    request.append("&");
    request.append("tax_amount=");
    // Encoded, unlike charge_total. Double.toString yields only digits, '.', '-' and 'E', which
    // URLEncoder leaves unchanged, so the output is the same either way.
    request.append(URLEncoder.encode(Double.toString(getTaxAmount())));
    request.append("&");
    request.append("tax_exempt=");
    // Boolean.toString gives "true" or "false", which need no encoding; an unset flag gives an
    // empty value.
    request.append((getTaxExempt() != null)?getTaxExempt().toString():"");

    // 3D Secure Data
    request.append("&");
    request.append("cavv=");
    cavv_ = getCavv();
    if (cavv_ != null)
      request.append(URLEncoder.encode(cavv_));
    request.append("&");
    request.append("x_id=");
    x_id = getXId();
    if (x_id != null)
      request.append(URLEncoder.encode(x_id));

    request.append("&");
    request.append("authentication_payload=");
    auth_payload = getAuthenticationPayload();
    if (auth_payload != null)
      request.append(URLEncoder.encode(auth_payload));

    request.append("&");
    request.append("authentication_transaction_id=");
    auth_trans_id = getAuthenticationTransactionId();
    if (auth_trans_id != null)
      request.append(URLEncoder.encode(auth_trans_id));

    // This "&" always closes the 3D Secure block. The optional block below appends its own
    // trailing "&", so customer_ip_address follows exactly one separator whether or not the flag
    // is sent.
    request.append("&");

    // null leaves out both the key and its separator; true or false sends
    // success_on_authentication_inconclusive=true or false.
    buyerCodeFlag = getSuccessOnAuthenticationInconclusive();
    if (buyerCodeFlag != null) {
      request.append("success_on_authentication_inconclusive=");
      request.append(URLEncoder.encode(buyerCodeFlag.toString()));
      request.append("&");
    }
    
    request.append("customer_ip_address=");
    // This local shadows the field of the same name; the value comes through the getter, which can
    // return null after setCustomerIpAddress(null).
    String customerIpAddress = getCustomerIpAddress();
    if (customerIpAddress != null)
      request.append(URLEncoder.encode(customerIpAddress));

    request.append("&");
    request.append("transaction_condition_code=");
    // -1 gives an empty value; any other int, for example 5, is written as "5".
    request.append((getTransactionConditionCode() != -1)?String.valueOf(getTransactionConditionCode()):"");
  
    request.append("&");
    request.append("buyer_code=");
    String buyerCode = getBuyerCode();
    if (buyerCode != null)
      request.append(URLEncoder.encode(buyerCode));

    request.append("&");
    request.append("shipping_charge=");
    // Not encoded and not range-limited above, so an unset charge gives "-1.0" and 12345678.0
    // prints as "1.2345678E7".
    request.append(Double.toString(getShippingCharge()));

    request.append("&");
    request.append("state_tax=");
    // Encoded with no effect on the digits; state tax can be any double, including negatives,
    // because its setter has no range check.
    request.append(URLEncoder.encode(Double.toString(getStateTax())));


    request.append("&");
    request.append("invoice_number=");
    inv = getInvoiceNumber();
    if (inv != null)
      request.append(URLEncoder.encode(inv));


    request.append("&");
    request.append("bill_first_name=");
    billFname = getBillFirstName();
    if (billFname != null)
      request.append(URLEncoder.encode(billFname));

    request.append("&");
    request.append("bill_middle_name=");
    billMiddName = getBillMiddleName();
    if (billMiddName != null)
      request.append(URLEncoder.encode(billMiddName));

    request.append("&");
    request.append("bill_last_name=");
    billLname = getBillLastName();
    if (billLname != null)
      request.append(URLEncoder.encode(billLname));

    request.append("&");
    request.append("bill_customer_title=");
    billTitle = getBillCustomerTitle();
    if (billTitle != null)
      request.append(URLEncoder.encode(billTitle));

    request.append("&");
    request.append("bill_company=");
    // The variable is reused for the company and then for address one; each value is appended
    // before the variable is reassigned, so the two never mix.
    billAddr1 = getBillCompany();
    if (billAddr1 != null)
      request.append(URLEncoder.encode(billAddr1));

    request.append("&");
    request.append("bill_address_one=");
    // Spaces encode as "+": an address of "12 Main St" is sent as bill_address_one=12+Main+St.
    billAddr1 = getBillAddressOne();
    if (billAddr1 != null)
      request.append(URLEncoder.encode(billAddr1));

    request.append("&");
    request.append("bill_address_two=");
    billAddr2 = getBillAddressTwo();
    if (billAddr2 != null)
      request.append(URLEncoder.encode(billAddr2));

    request.append("&");
    request.append("bill_city=");
    billCity = getBillCity();
    if (billCity != null)
      request.append(URLEncoder.encode(billCity));

    request.append("&");
    request.append("bill_state_or_province=");
    billState = getBillStateOrProvince();
    if (billState != null)
      request.append(URLEncoder.encode(billState));

    request.append("&");
    request.append("bill_postal_code=");
    billZip = getBillPostalCode();
    if (billZip != null)
      request.append(URLEncoder.encode(billZip));

    request.append("&");
    request.append("bill_country_code=");
    billCC = getBillCountryCode();
    // Either "" or a code accepted by CountryCodes.isKnownCode in setBillCountryCode.
    if (billCC != null)
      request.append(URLEncoder.encode(billCC));

    request.append("&");
    request.append("bill_email=");
    billEmail = getBillEmail();
    if (billEmail != null)
      request.append(URLEncoder.encode(billEmail));

    request.append("&");
    request.append("bill_phone=");
    billPhone = getBillPhone();
    if (billPhone != null)
      request.append(URLEncoder.encode(billPhone));

    request.append("&");
    request.append("bill_fax=");
    billFax = getBillFax();
    if (billFax != null)
      request.append(URLEncoder.encode(billFax));

    request.append("&");
    request.append("bill_note=");
    billNote = getBillNote();
    if (billNote != null)
      request.append(URLEncoder.encode(billNote));

    request.append("&");
    request.append("ship_first_name=");
    shipFname = getShipFirstName();
    if (shipFname != null)
      request.append(URLEncoder.encode(shipFname));

    request.append("&");
    request.append("ship_middle_name=");
    shipMiddName = getShipMiddleName();
    if (shipMiddName != null)
      request.append(URLEncoder.encode(shipMiddName));

    request.append("&");
    request.append("ship_last_name=");
    shipLname = getShipLastName();
    if (shipLname != null)
      request.append(URLEncoder.encode(shipLname));

    request.append("&");
    request.append("ship_customer_title=");
    shipTitle = getShipCustomerTitle();
    if (shipTitle != null)
      request.append(URLEncoder.encode(shipTitle));

    request.append("&");
    request.append("ship_company=");
    // Same reuse as on the billing side: the company is appended before the variable receives ship
    // address one.
    shipAddr1 = getShipCompany();
    if (shipAddr1 != null)
      request.append(URLEncoder.encode(shipAddr1));

    request.append("&");
    request.append("ship_address_one=");
    shipAddr1 = getShipAddressOne();
    if (shipAddr1 != null)
      request.append(URLEncoder.encode(shipAddr1));

    request.append("&");
    request.append("ship_address_two=");
    shipAddr2 = getShipAddressTwo();
    if (shipAddr2 != null)
      request.append(URLEncoder.encode(shipAddr2));

    request.append("&");
    request.append("ship_city=");
    shipCity = getShipCity();
    if (shipCity != null)
      request.append(URLEncoder.encode(shipCity));

    request.append("&");
    request.append("ship_state_or_province=");
    shipState = getShipStateOrProvince();
    if (shipState != null)
      request.append(URLEncoder.encode(shipState));

    request.append("&");
    request.append("ship_postal_code=");
    shipZip = getShipPostalCode();
    if (shipZip != null)
      request.append(URLEncoder.encode(shipZip));

    request.append("&");
    request.append("ship_country_code=");
    shipCC = getShipCountryCode();
    // Either "" or a code accepted by setShipCountryCode.
    if (shipCC != null)
      request.append(URLEncoder.encode(shipCC));

    request.append("&");
    request.append("ship_email=");
    shipEmail = getShipEmail();
    if (shipEmail != null)
      request.append(URLEncoder.encode(shipEmail));

    request.append("&");
    request.append("ship_phone=");
    shipPhone = getShipPhone();
    if (shipPhone != null)
      request.append(URLEncoder.encode(shipPhone));

    request.append("&");
    request.append("ship_fax=");
    shipFax = getShipFax();
    if (shipFax != null)
      request.append(URLEncoder.encode(shipFax));

    request.append("&");
    request.append("ship_note=");
    shipNote = getShipNote();
    if (shipNote != null)
      request.append(URLEncoder.encode(shipNote));

    request.append("&");
    request.append("folio_number=");
    // Stored by setFolioNumber without validation, so null reaches here and becomes an empty
    // value.
    folio = getFolioNumber();
    if (folio != null)
        request.append(URLEncoder.encode(folio));

	  request.append("&");
    request.append("industry=");
		// Either "" or one of the four INDUSTRY_ constants, because setIndustry drops any other
		// value.
		industry_ = getIndustry();
    if (industry_ != null)
      request.append(URLEncoder.encode(industry_));

    request.append("&");
    request.append("charge_total_incl_restaurant=");
		// The seven flags below each send "true", "false" or an empty value when null.
		request.append((getChargeTotalInclRestaurant() != null)?getChargeTotalInclRestaurant().toString():"");

    request.append("&");
    request.append("charge_total_incl_giftshop=");
		request.append((getChargeTotalInclGiftshop() != null)?getChargeTotalInclGiftshop().toString():"");

    request.append("&");
    request.append("charge_total_incl_minibar=");
		request.append((getChargeTotalInclMinibar() != null)?getChargeTotalInclMinibar().toString():"");

    request.append("&");
    request.append("charge_total_incl_phone=");
		request.append((getChargeTotalInclPhone() != null)?getChargeTotalInclPhone().toString():"");

    request.append("&");
    request.append("charge_total_incl_laundry=");
		request.append((getChargeTotalInclLaundry() != null)?getChargeTotalInclLaundry().toString():"");

    request.append("&");
    request.append("charge_total_incl_other=");
		request.append((getChargeTotalInclOther() != null)?getChargeTotalInclOther().toString():"");

    request.append("&");
    request.append("service_no_show=");
		request.append((getServiceNoShow() != null)?getServiceNoShow().toString():"");

    request.append("&");
    request.append("service_rate=");
    // getServiceRate never returns null, so no guard is needed. BigDecimal.toString can use
    // exponent notation: a rate parsed from "1E+3" is sent as "1E%2B3".
    request.append(URLEncoder.encode(getServiceRate()));

    request.append("&");
    request.append("service_start_year=");
    // -1 gives an empty value; any other int is written in decimal, so a start month of 7 is sent
    // as "7".
    request.append((getServiceStartYear() != -1)?URLEncoder.encode(Integer.toString(getServiceStartYear())):"");

    request.append("&");
    request.append("service_start_month=");
    request.append((getServiceStartMonth() != -1)?URLEncoder.encode(Integer.toString(getServiceStartMonth())):"");

    request.append("&");
    request.append("service_start_day=");
    request.append((getServiceStartDay() != -1)?URLEncoder.encode(Integer.toString(getServiceStartDay())):"");

    request.append("&");
    request.append("service_end_year=");
    request.append((getServiceEndYear() != -1)?URLEncoder.encode(Integer.toString(getServiceEndYear())):"");

    request.append("&");
    request.append("service_end_month=");
    request.append((getServiceEndMonth() != -1)?URLEncoder.encode(Integer.toString(getServiceEndMonth())):"");

    request.append("&");
    request.append("service_end_day=");
    request.append((getServiceEndDay() != -1)?URLEncoder.encode(Integer.toString(getServiceEndDay())):"");

    return request.toString();
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String curr) throws GatewayException2 {

	  // Stored without validation and may be null, in which case buildQueryString writes an empty
	  // currency value.
	  currency = curr;
  }
  public String getReferenceId() {
    return referenceId;
  }
  public String getOrderCustomerId() {
    return orderCustomerId;
  }
  public String getPurchaseOrderNumber() {
    return purchaseOrderNumber;
  }
  public int getTransactionConditionCode() {
    return transactionConditionCode;
  }
  public void setOrderCustomerId(String newValue){
    // Unlike the bill and ship setters this accepts null, which buildQueryString then sends as an
    // empty order_customer_id.
    orderCustomerId = newValue;
  }
  public void setPurchaseOrderNumber(String newValue){
    // Accepts null as well; the request then carries an empty purchase_order_number.
    purchaseOrderNumber = newValue;
  }
  public void setTaxExempt(Boolean flag) {
    // null returns the flag to its unset state, sent as an empty tax_exempt value.
    taxExempt = flag;
  }
  public Boolean getTaxExempt( ) {
    return taxExempt;
  }

  /**
  Returns the CAVV
  */
  public String getCavv() {
    return cavv;
  }
  /**
  Returns the XID
  */
  public String getXId() {
    return xId;
  }
  /**
  Sets the CAVV
  */
  public void setCavv(String newValue) {
    // Stored as given, null included; no format check is applied.
    cavv = newValue;
  }
  /**
  Sets the XID
  */
  public void setXId(String newValue) {
    xId = newValue;
  }
  /**
  Returns the customerIpAddress
  */
  public String getCustomerIpAddress() {
    return customerIpAddress;
  }
  /**
  Sets the customerIpAddress field
  */
  public void setCustomerIpAddress(String newValue) {
    // Stored as given; the address text is not validated.
    customerIpAddress = newValue;
  }
  /**
  Returns the buyer code
  */
  public String getBuyerCode() {
    return buyerCode;
  }
  /**
  Sets the buyer code
  */
  public void setBuyerCode(String newValue) {
    // Stored as given, null included, and sent as buyer_code.
    buyerCode = newValue;
  }
  /**
  Returns the state tax
  */
  public double getStateTax() {
    return stateTax;
  }
  /**
  Sets the state tax
  */
  public void setStateTax(double newValue) {
    // No range check, so negative values are stored and sent.
    stateTax = newValue;
  }
  /**
  Sets the state tax
  */
  public void setStateTax(String newValue) throws GatewayException2 {

    // null and "" are skipped, keeping the previous state tax.
    if (newValue == null || newValue.length()<=0)
    {
      return;
    }
    else
    {
      try
      {
        // Non-numeric text such as "n/a" becomes the numeric-value error; any number, negatives
        // included, is stored.
        setStateTax(new Double(newValue).doubleValue());
      }
      catch (NumberFormatException e)
      { throw(new GatewayException2("Invalid request field: state tax must be a numeric value.", 3)); }
   }
  }


  /**
  Sets the transaction_condition_code
  */
  public void setTransactionConditionCode(int newValue) {
    // Any int is stored; passing -1 makes buildQueryString send an empty value again.
    transactionConditionCode = newValue;
  }

  public String getTrack1(){
   return track1;
  }
  public String getTrack2(){
   return track2;
  }
  public void setTrack1(String newValue) throws GatewayException2{

   
   // Length must be 15 to 79 inclusive. null is not accepted: calling length() on it throws
   // NullPointerException before the check. A rejected value leaves the previous track in place.
   if (newValue.length()<15 || newValue.length()>79){
   	throw(new GatewayException2("Invalid request field: track 1 is invalid.", 3));
   }else{
  
   	track1 = newValue;
   }
  }
  public void setTrack2(String newValue) throws GatewayException2{

   
   // Allowed length is 15 to 40 inclusive, shorter than track 1's upper bound; null again throws
   // NullPointerException from length().
   if (newValue.length()<15 || newValue.length()>40){
   	throw(new GatewayException2("Invalid request field: track 2 is invalid.", 3));
   }else{
  
   	track2 = newValue;
   }
  }

  /**
   * null leaves the parameter out of the request entirely; see buildQueryString.
   */
  public Boolean getSuccessOnAuthenticationInconclusive() {
     return successOnAuthenticationInconclusive;
  }
  public void setSuccessOnAuthenticationInconclusive(Boolean value){
    // Setting null removes the key from the next request instead of sending an empty value.
    successOnAuthenticationInconclusive = value;
  }
  

  /*
  Getter and setter methods: invoiceNumber
  */
  public String getInvoiceNumber() { return invoiceNumber; }
  /**
   * Stored as given without validation and sent as invoice_number.
   */
  public void setInvoiceNumber(String newValue) { invoiceNumber = newValue; }

  public String getFolioNumber() { return folioNumber; }
  /**
   * Stored as given, null included, and sent as folio_number.
   */
  public void setFolioNumber(String newValue) { folioNumber = newValue; }

  /*
  	Setter and getter methods: industry
	*/
  public String getIndustry() { return industry; }
  public void setIndustry(String newValue) throws GatewayException2 {

	// null and "" are both ignored, keeping the current industry.
	if (newValue == null) { return; }
	else {
		if (newValue.equals("")) { return; }
		else {
		// Interning lets the == tests match the INDUSTRY_ literals by content.
		newValue = newValue.intern();
		// An unmatched value is silently ignored without an exception, unlike unknown values in
		// setCardBrand and setChargeType.
		if ( newValue == INDUSTRY_DIRECT_MARKETING ||
				 newValue == INDUSTRY_RETAIL ||
				 newValue == INDUSTRY_LODGING ||
				 newValue == INDUSTRY_RESTAURANT
				) {
			industry = newValue;
		}
		}
	}
  }

  /*
  Getter and setter methods: chargeTotalInclRestaurant
  */
  public Boolean getChargeTotalInclRestaurant() { return chargeTotalInclRestaurant; }
  /**
   * Each flag setter stores the Boolean as given; null restores the unset state sent as an empty
   * value.
   */
  public void setChargeTotalInclRestaurant(Boolean newValue) { chargeTotalInclRestaurant = newValue; }

  /*
  Getter and setter methods: chargeTotalInclGiftshop
  */
  public Boolean getChargeTotalInclGiftshop() { return chargeTotalInclGiftshop; }
  public void setChargeTotalInclGiftshop(Boolean newValue) { chargeTotalInclGiftshop = newValue; }

  /*
  Getter and setter methods: chargeTotalInclMinibar
  */
  public Boolean getChargeTotalInclMinibar() { return chargeTotalInclMinibar; }
  public void setChargeTotalInclMinibar(Boolean newValue) { chargeTotalInclMinibar = newValue; }

  /*
  Getter and setter methods: chargeTotalInclPhone
  */
  public Boolean getChargeTotalInclPhone() { return chargeTotalInclPhone; }
  public void setChargeTotalInclPhone(Boolean newValue) { chargeTotalInclPhone = newValue; }

  /*
  Getter and setter methods: chargeTotalInclLaundry
  */
  public Boolean getChargeTotalInclLaundry() { return chargeTotalInclLaundry; }
  public void setChargeTotalInclLaundry(Boolean newValue) { chargeTotalInclLaundry = newValue; }

  /*
  Getter and setter methods: chargeTotalInclOther
  */
  public Boolean getChargeTotalInclOther() { return chargeTotalInclOther; }
  public void setChargeTotalInclOther(Boolean newValue) { chargeTotalInclOther = newValue; }

  /*
  Getter and setter methods: serviceNoShow
  */
  public Boolean getServiceNoShow() { return serviceNoShow; }
  public void setServiceNoShow(Boolean newValue) { serviceNoShow = newValue; }

  /*
  Getter and setter methods: serviceRate
  */
  public String getServiceRate() { return (serviceRate != null)?serviceRate.toString():""; }
  public void setServiceRate(BigDecimal newValue) throws GatewayException2 {
  	// Zero is allowed and only negative rates throw. A null argument throws NullPointerException
  	// from signum(), so clearing the rate needs the String overload's null handling, which only
  	// skips the update.
  	if (newValue.signum() < 0){
	      throw(new GatewayException2("Invalid request field: service rate cannot be negative.", 3));
	    }else{
	      	serviceRate = newValue;
	    	}
	}
  public void setServiceRate(String newValue) throws GatewayException2 {
  
    // null and "" are skipped, leaving the current rate.
    if (newValue == null || newValue.length()<=0) 
    {
      return;
    }
    else
    {
      try 
      { 
        // BigDecimal keeps the exact decimal text, so "89.50" keeps scale 2 and is sent as
        // "89.50". A negative rate's GatewayException2 passes through the catch unchanged.
        setServiceRate(new BigDecimal(newValue)); 
      }
      catch (NumberFormatException e) 
      { throw(new GatewayException2("Invalid request field: service rate must be a numeric value.", 3)); }
    }
  }

  /*
  Getter and setter methods: serviceStartYear
  */
  public int getServiceStartYear() { return serviceStartYear; }
  /**
   * Each service date setter stores its int unchecked; -1 restores the unset state.
   */
  public void setServiceStartYear(int newValue) { serviceStartYear = newValue; }

  /*
  Getter and setter methods: serviceStartMonth
  */
  public int getServiceStartMonth() { return serviceStartMonth; }
  public void setServiceStartMonth(int newValue) { serviceStartMonth = newValue; }

  /*
  Getter and setter methods: serviceStartDay
  */
  public int getServiceStartDay() { return serviceStartDay; }
  public void setServiceStartDay(int newValue) { serviceStartDay = newValue; }

  /*
  Getter and setter methods: serviceEndYear
  */
  public int getServiceEndYear() { return serviceEndYear; }
  public void setServiceEndYear(int newValue) { serviceEndYear = newValue; }

  /*
  Getter and setter methods: serviceEndMonth
  */
  public int getServiceEndMonth() { return serviceEndMonth; }
  public void setServiceEndMonth(int newValue) { serviceEndMonth = newValue; }

  /*
  Getter and setter methods: serviceEndDay
  */
  public int getServiceEndDay() { return serviceEndDay; }
  /**
   * No cross-check between start and end dates is made; each part is sent independently.
   */
  public void setServiceEndDay(int newValue) { serviceEndDay = newValue; }

}
