package com.payment;

import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * Collects ACH request fields, checks some of them as they are set, and serialises them with
 * buildQueryString. Every rejected value raises GatewayException2 with code 3 and leaves the
 * earlier value in place.
 */
public class AchRequest extends BaseRequest {

// Request Transaction Constants
	public static final String CHARGE_TYPE_SALE = "SALE";
	public static final String CHARGE_TYPE_CREDIT = "CREDIT";

	public static final int ACCOUNT_TYPE_CHECKING = 0;
	public static final int ACCOUNT_TYPE_SAVINGS = 1;

	// transaction condition codes
	public static final int TRANSACTION_CONDITION_CODE_50= 50;
	public static final int TRANSACTION_CONDITION_CODE_51 = 51;
	public static final int TRANSACTION_CONDITION_CODE_52 = 52;
	
//Instance vars
	//transaction fields 
	private String chargeType;
	private Double chargeTotal;
	private String currency;

	private String referenceId;
	/**
	 * -1 marks "not set". setAccountType only accepts 0 or 1, and buildQueryString sends an empty
	 * account_type for -1.
	 */
	private int accountType=-1;
	private String routingNumber;	
	private String accountNumber;
	private String orderId;
	private String purchaseOrderNumber;
	private String invoiceNumber;
	private String orderDescription;
	/**
	 * Defaults to 0, and buildQueryString sends that 0 when no code was set, since only 50, 51 and
	 * 52 can be assigned.
	 */
	private int transactionConditionCode;
	private String customerIpAddress;

	//bill-to fields
	private String billAddressOne;
	private String billAddressTwo;
	private String billCity;
	private String billCountryCode;
	private String billEmail;
	private String billFirstName;
	private String billLastName;
	private String billPostalCode;
	private String billStateOrProvince;

	/**
	 * ACH replies are always parsed into an AchResponse.
	 */
	TransactionResponse2 createResponse(Hashtable table) throws GatewayException2 {
		return new AchResponse(table);
	}

		
//	Properties
	
	//transaction props
	public String getChargeType() {
		return chargeType;
	}
	public Double getChargeTotal() {
		return chargeTotal;
	}

	public String getCurrency() {
		return currency;
	}

	public String getReferenceId() {
		return referenceId;
	}
	
	public int getAccountType() {
		return accountType;
	}
	public String getRoutingNumber() {
		return routingNumber;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getOrderId() {
		return orderId;
	}
	public String getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}
	public String getInvoiceNumber() {
		return invoiceNumber;
	}


	public String getOrderDescription() {
		return orderDescription;
	}

	public int getTransactionConditionCode() {
		return transactionConditionCode;
	}
	
	public String getCustomerIpAddress() {
		return customerIpAddress;
	}
	
	//bill-to props
	public String getBillAddressOne() {
		return billAddressOne;
	}
	public String getBillAddressTwo() {
		return billAddressTwo;
	}
	public String getBillCity() {
		return billCity;
	}
	public String getBillCountryCode() {
		return billCountryCode;
	}
	public String getBillEmail() {
		return billEmail;
	}
	public String getBillFirstName() {
		return billFirstName;
	}
	public String getBillLastName() {
		return billLastName;
	}
	public String getBillPostalCode() {
		return billPostalCode;
	}
	public String getBillStateOrProvince() {
		return billStateOrProvince;
	}

	public void setChargeType(String chargeType) throws GatewayException2 {
		// null is ignored and keeps any earlier charge type, while an empty string is rejected
		// with its own message.
		if (chargeType == null) {
			return;
		}
		if (chargeType.equals("")) {
			throw new GatewayException2("Invalid request field: charge type.", 3);
		}		 	
		// Interning lets == match the constants, which are interned string literals. The test is
		// case-sensitive, so "sale" is rejected.
		String interned = chargeType.intern();
		if (!(interned == AchRequest.CHARGE_TYPE_SALE || interned == AchRequest.CHARGE_TYPE_CREDIT)) {
			throw new GatewayException2("Invalid request field: charge type is not one of the specified " +
					"charge types.", 3);
		}
		this.chargeType = interned;
	
	}

	/**
	 * Sets the total amount of the charge.<p>
	 * Value must be at least 0.01 and at most 999999.99.
	 *
	 * @param chargeTotal  total amount of charge.
	 * @throws GatewayException2  the charge total is out of range.
	 */	
	public void setChargeTotal(double chargeTotal) throws GatewayException2 {
		// Rejects zero, negatives and anything below one cent, such as 0.005. Both limits are
		// inclusive, so 0.01 and 999999.99 pass.
		if (chargeTotal < 0.01) {
			throw new GatewayException2("Invalid request field: charge total cannot be negative or zero.", 3);
		} 
		if (chargeTotal > 999999.99) {
			throw new GatewayException2("Invalid request field: charge total.", 3);
		}
		// Stored boxed so that a null total can mean "not set" in buildQueryString.
		this.chargeTotal = new Double(chargeTotal);
	}

	public void setChargeTotal(String chargeTotal) throws GatewayException2 {
		if (chargeTotal == null) {
			return;
		}		
		try {
			// A non-numeric string such as "12,50" makes the Double constructor throw
			// NumberFormatException, which is reported as GatewayException2. A numeric string then
			// gets the same range check, so "12.5" is stored as 12.5.
			this.setChargeTotal(new Double(chargeTotal));
		} catch (NumberFormatException nfe) {
			throw new GatewayException2("Invalid request field: charge total must be a numeric value.", 3);
		}
	}

	/**
	 * <i>Optional</i>. A reference ID of your own choosing.
	 *
	 * @param referenceId
	 */


	
	public void setReferenceId(String referenceId) {
		// As in the other optional setters, null is ignored, so a field once set cannot be cleared
		// back to null.
		if (referenceId == null) {
			return;
		}
		this.referenceId = referenceId;
	}

		
	/**
	 * Sets ACH Account Type.
	 *
	 * @param accountType
	 */	

	public void setAccountType(int accountType) throws GatewayException2 {
		// Only 0 and 1 are accepted, so -1 can only remain when this was never called.
		if (!(accountType == AchRequest.ACCOUNT_TYPE_CHECKING || 
				accountType == AchRequest.ACCOUNT_TYPE_SAVINGS)) {
			throw new GatewayException2("Invalid request field: Account Type.", 3);
		}
		this.accountType = accountType;
	}
	
	
	/**
	 * Sets ACH Account Number
	 *
	 * @param accountNumber
	 */	
		
	public void setAccountNumber(String accountNumber) {
		if (accountNumber == null) {
			return;
		}
		this.accountNumber = accountNumber;
	}
	
	
	/**
	 * Sets Routing Number.
	 *
	 * @param routingNumber
	 */	
		
	public void setRoutingNumber(String routingNumber) {
		if (routingNumber == null) {
			return;
		}
		this.routingNumber = routingNumber;
	}
	
		
	/**
	 * <i>Optional</i>. A descriptive order ID for your reference.
	 *
	 * @param orderId  your customer order ID.
	 */
	public void setOrderId(String orderId) {
		if (orderId == null) {
			return;
		}
		this.orderId = orderId;
	}

	
	/**
	 * <i>Optional</i>. You may enter your Purchase order number for 
	 * your own reference.
	 *
	 * @param purchaseOrderNumber  your Purchase Order number.
	 */
	public void setPurchaseOrderNumber(String purchaseOrderNumber) {
		if (purchaseOrderNumber == null) {
			return;
		}
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	
	/**
	 * <i>Optional</i>. You may enter your Invoice Number for your own
	 * reference. 
	 *
	 * @param invoiceNumber  your Invoice Number.
	 */
	public void setInvoiceNumber(String invoiceNumber) {
		if (invoiceNumber == null) {
			return;
		}
		this.invoiceNumber = invoiceNumber;
	}

	
	/**
	 * <i>Optional</i>. A description of the order for your reference.
	 *
	 * @param orderDescription  a description of the entire order.
	 */		
	public void setOrderDescription(String orderDescription) {
		if (orderDescription == null) {
			return;
		}
		this.orderDescription = orderDescription;
	}
	

	/**
	 * Sets the order description.
	 *
	 * @param orderDescription
	 */

	public void setOrderDescriptionText(String orderDescription) {
		// Writes the same field as setOrderDescription, and whichever is called last wins.
		if (orderDescription == null) {
			return;
		}
		this.orderDescription = orderDescription;
	}

	
	/**
	 * Sets the Transaction Condition Code.
	 *
	 * @param transactionConditionCode
	 */	
	public void setTransactionConditionCode(int transactionConditionCode) throws GatewayException2 {
		// A rejected code leaves the previous value, which is 0 if none was ever set.
		if (!( transactionConditionCode == AchRequest.TRANSACTION_CONDITION_CODE_50 || 
				transactionConditionCode == AchRequest.TRANSACTION_CONDITION_CODE_51 || 
				transactionConditionCode == AchRequest.TRANSACTION_CONDITION_CODE_52)) {
			throw new GatewayException2("Invalid request field: Transaction Condition Code.", 3);
		}
		this.transactionConditionCode = transactionConditionCode;
	}

	
	/**
	 * IP address of your customer.
	 *
	 * @param customerIpAddress
	 */	
	public void setCustomerIpAddress(String customerIpAddress) {
		if (customerIpAddress == null) {
			return;
		}
		this.customerIpAddress = customerIpAddress;
	}

	
	/**
	 * Optional. Billing address line one.
	 *
	 * @param billAddressOne  line one of the billing address.
	 */
	public void setBillAddressOne(String billAddressOne) {
		if (billAddressOne == null) {
			return;
		}
		this.billAddressOne = billAddressOne;
	}
	

	/**
	 * Optional. Billing address line two.
	 *
	 * @param billAddressTwo  line two of billing address.
	 */		
	
	public void setBillAddressTwo(String billAddressTwo) {
		if (billAddressTwo == null) {
			return;
		}
		this.billAddressTwo = billAddressTwo;
	}
	

	/**
	 * Optional. The name of the city where your customer's billing address 
	 * is located.
	 *
	 * @param billCity  the city where the billing address is located.
	 */
	public void setBillCity(String billCity) {
		if (billCity == null) {
			return;
		}
		this.billCity = billCity;
	}
	
	/**
	 * Optional. The code for the country of the billing address. Must be one
	 * of the known country codes.
	 *
	 * @param billCountryCode  the code identifying the country of the 
	 * billing address.
	 */
	public void setBillCountryCode(String billCountryCode) throws GatewayException2 {
		// null is ignored, and an unknown code throws and keeps the earlier value.
		if (billCountryCode == null) {
			return;
		}
		if (CountryCodes.isKnownCode(billCountryCode)) {
			this.billCountryCode = billCountryCode;
		} else {
			throw new GatewayException2("Invalid request field: country code (for billing address) is not one of " +
					"the specified country codes.", 3);
		}
	}
	
	
	/**
	 * Optional. The billing e-mail address.
	 *
	 * @param billEmail  the billing e-mail address.
	 */

	public void setBillEmail(String billEmail) {
		if (billEmail == null) {
			return;
		}
		this.billEmail = billEmail;
	}
	

	/**
	 * <i>Optional</i>. Contains the billing first name of the account holder.
	 *
	 * @param billFirstName  Indicates the first name of the account holder.
	 */		

	public void setBillFirstName(String billFirstName) {
		if (billFirstName == null) {
			return;
		}
		this.billFirstName = billFirstName;
	}

	
	
	/**
	 * <i>Optional</i>. Contains the billing last name of the account holder.
	 *
	 * @param billLastName  Indicates the last name of the account holder.
	 */		
	

	public void setBillLastName(String billLastName) {
		if (billLastName == null) {
			return;
		}
		this.billLastName = billLastName; 
	}		
	
	/**
	 * Optional. The postal code for the billing address.
	 *
	 * @param billPostalCode  the postal code (or zip code) for the billing address.
	 */		
	
	public void setBillPostalCode(String billPostalCode) {
		if (billPostalCode == null) {
			return;
		}
		this.billPostalCode = billPostalCode;
	}
	
	/**
	 * Optional. The state or province of the billing address.
	 *
	 * @param billStateOrProvince  the state or province of the billing address.
	 */		

	public void setBillStateOrProvince(String billStateOrProvince) {
		if (billStateOrProvince == null) {
			return;
		}
		this.billStateOrProvince = billStateOrProvince;
	}


	/**
	 * Sets Currency.
	 *
	 * @param currency the currency of the charge.
	 */		
	public void setCurrency(String currency) {
		if (currency == null) {
			return;
		}
		this.currency = currency;
	}
	
	/**
	 * Includes all given user input as fields in the query string.
	 *
	 * @return a URL-encoded String with all fields supplied by the user.
	 */
	String buildQueryString() {
		// Every field is always emitted in this fixed order, unset ones with an empty value, for
		// example "transaction_type=ACH&charge_type=SALE&charge_total=12.5&currency=&...".
		StringBuffer queryBuf = new StringBuffer();
		queryBuf.append("transaction_type=ACH");
		//trans props
		queryBuf.append("&");
		queryBuf.append("charge_type=");
		queryBuf.append(URLEncoder.encode(this.getChargeType() == null ? "" : this.getChargeType()));
		queryBuf.append("&");
		queryBuf.append("charge_total=");
		// Not URL-encoded. Within the allowed range Double.toString yields only digits and a
		// point, so 0.01 becomes "0.01" and 100 becomes "100.0".
		queryBuf.append(this.getChargeTotal() == null ? "" : this.getChargeTotal().toString());
		queryBuf.append("&");
		queryBuf.append("currency=");
		queryBuf.append(URLEncoder.encode(this.getCurrency() == null ? "" : this.getCurrency().toString()));
		queryBuf.append("&");
		queryBuf.append("reference_id=");
		queryBuf.append(URLEncoder.encode(this.getReferenceId() == null ? "" : this.getReferenceId()));		
		queryBuf.append("&");
		queryBuf.append("account_type=");
		queryBuf.append(this.getAccountType() == -1 ? "" :( new Integer(this.getAccountType()).toString()));
		queryBuf.append("&");
		queryBuf.append("routing_number=");
		queryBuf.append(URLEncoder.encode(this.getRoutingNumber() == null ? "" : this.getRoutingNumber()));
		queryBuf.append("&");
		queryBuf.append("account_number=");
		queryBuf.append(URLEncoder.encode(this.getAccountNumber() == null ? "" : this.getAccountNumber()));
		queryBuf.append("&");
		queryBuf.append("order_id=");
		queryBuf.append(URLEncoder.encode(this.getOrderId() == null ? "" : this.getOrderId()));
		queryBuf.append("&");
		queryBuf.append("purchase_order_number=");
		queryBuf.append(URLEncoder.encode(this.getPurchaseOrderNumber() == null ? "" : this.getPurchaseOrderNumber()));
		queryBuf.append("&");
		queryBuf.append("invoice_number=");
		queryBuf.append(URLEncoder.encode(this.getInvoiceNumber() == null ? "" : this.getInvoiceNumber()));
		queryBuf.append("&");		
		queryBuf.append("order_description=");
		queryBuf.append(URLEncoder.encode(this.getOrderDescription() == null ? "" : this.getOrderDescription()));
		queryBuf.append("&");
		queryBuf.append("transaction_condition_code=");
		// Sent even when unset, as 0.
		queryBuf.append(this.getTransactionConditionCode());
		queryBuf.append("&");
		queryBuf.append("customer_ip_address=");
		queryBuf.append(URLEncoder.encode(this.getCustomerIpAddress() == null ? "" : this.getCustomerIpAddress()));
		//bill-to props
		queryBuf.append("&");
		queryBuf.append("bill_address_one=");
		queryBuf.append(URLEncoder.encode(this.getBillAddressOne() == null ? "" : this.getBillAddressOne()));
		queryBuf.append("&");
		queryBuf.append("bill_address_two=");
		queryBuf.append(URLEncoder.encode(this.getBillAddressTwo() == null ? "" : this.getBillAddressTwo()));		
		queryBuf.append("&");
		queryBuf.append("bill_city=");
		queryBuf.append(URLEncoder.encode(this.getBillCity() == null ? "" : this.getBillCity()));
		queryBuf.append("&");
		queryBuf.append("bill_country_code=");
		queryBuf.append(URLEncoder.encode(this.getBillCountryCode() == null ? "" : this.getBillCountryCode()));
		queryBuf.append("&");
		queryBuf.append("bill_email=");
		queryBuf.append(URLEncoder.encode(this.getBillEmail() == null ? "" : this.getBillEmail()));
		queryBuf.append("&");
		queryBuf.append("bill_first_name=");
		queryBuf.append(URLEncoder.encode(this.getBillFirstName() == null ? "" : this.getBillFirstName()));
		queryBuf.append("&");
		queryBuf.append("bill_last_name=");
		queryBuf.append(URLEncoder.encode(this.getBillLastName() == null ? "" : this.getBillLastName()));
		queryBuf.append("&");
		queryBuf.append("bill_postal_code=");
		queryBuf.append(URLEncoder.encode(this.getBillPostalCode() == null ? "" : this.getBillPostalCode()));
		queryBuf.append("&");
		queryBuf.append("bill_state_or_province=");
		queryBuf.append(URLEncoder.encode(this.getBillStateOrProvince() == null ? "" : this.getBillStateOrProvince()));		
		
		return queryBuf.toString();
	}
}
