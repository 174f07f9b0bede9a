package com.milerex;

import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * Represents an automated clearinghouse (ACH) transaction request.
 */

public class AchRequest extends TransactionRequest {

    /**
     * Charge types. setChargeType compares input to these by reference. That works because string
     * literals are interned and the input is interned before the check.
     */
    public static final String SALE = "SALE";
    public static final String CREDIT = "CREDIT";

    /**
     * Account type codes. Only these two pass setAccountType, so once a valid type is stored the
     * -1 default cannot be restored.
     */
    public static final int ACCOUNT_TYPE_SAVINGS = 0;
    public static final int ACCOUNT_TYPE_CHECKING = 1;
    /**
     * Transaction condition codes. Only these three pass setTransactionConditionCode.
     */
    public static final int TCC_ACH_PREARRANGED_PAYMENT_AND_DEPOSIT = 50;
    public static final int TCC_ACH_TELEPHONE = 51;
    public static final int TCC_ACH_WEB = 52;

    private String chargeType;
    private Double chargeTotal;
    private String currency;
    private String referenceId;
    /**
     * -1 marks an account type that was never set, and getNameValueString sends an empty
     * account_type value for it.
     */
    private int accountType = -1;
    private String routingNumber;
    private String accountNumber;
    private String orderId;
    private String purchaseOrderNumber;
    private String invoiceNumber;
    private String orderDescription;
    /**
     * This field has no unset marker. The default 0 is not a valid code, and getNameValueString
     * always writes the number, so an unset request sends transaction_condition_code=0.
     */
    private int transactionConditionCode;

    private String customerIpAddress;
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
     * Responses to this request are parsed as AchResponse.
     */
    TransactionResponse getTransResponseObject(Hashtable msr) 
                    throws TransactionProtocolException
    {
        return new AchResponse(msr);
    }

    /**
     * Gets the charge type.
     */
    public String getChargeType() {
        return chargeType;
    }

    /**
     * Gets the charge total.
     */
    public Double getChargeTotal() {
        return chargeTotal;
    }

    /**
     * Gets the currency.
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Gets the reference ID.
     */
    public String getReferenceId() {
        return referenceId;
    }

    /**
     * Gets the account type.
     */
    public int getAccountType() {
        return accountType;
    }

    /**
     * Gets the routing number.
     */
    public String getRoutingNumber() {
        return routingNumber;
    }

    /**
     * Gets the account number.
     */
    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Gets the order ID.
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Gets the purchase order number.
     */
    public String getPurchaseOrderNumber() {
        return purchaseOrderNumber;
    }

    /**
     * Gets the invoice number.
     */
    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    /**
     * Gets the order description.
     */
    public String getOrderDescription() {
        return orderDescription;
    }

    /**
     * Gets the transaction condition code.  
     */
    public int getTransactionConditionCode() {
        return transactionConditionCode;
    }

    /**
     * Gets the customer IP address.
     */
    public String getCustomerIpAddress() {
        return customerIpAddress;
    }

    /**
     * Gets the first line of the billing address.
     */
    public String getBillAddressOne() {
        return billAddressOne;
    }

    /**
     * Gets the second line of the billing address.
     */
    public String getBillAddressTwo() {
        return billAddressTwo;
    }

    /**
     * Gets the billing address city.
     */
    public String getBillCity() {
        return billCity;
    }

    /**
     * Gets the billing address country.
     */
    public String getBillCountryCode() {
        return billCountryCode;
    }

    /**
     * Gets the billing address email.
     */
    public String getBillEmail() {
        return billEmail;
    }

    /**
     * Gets the billing address first name.
     */
    public String getBillFirstName() {
        return billFirstName;
    }

    /**
     * Gets the billing address last name.
     */
    public String getBillLastName() {
        return billLastName;
    }
    
    /**
     * Gets the billing address postal code.
     */
    public String getBillPostalCode() {
        return billPostalCode;
    }

    /**
     * Gets the billing address state or province.
     */
    public String getBillStateOrProvince() {
        return billStateOrProvince;
    }

    /**
     * Sets the charge type. 
     *
     * <p>Valid values are SALE or CREDIT.</p>
     *
     * @param chargeType  Represents the requested transaction.
     *
     * @throws TransactionProtocolException If the charge type is not one of the
     * predefined types.
     */
    public void setChargeType(String chargeType) 
                                throws TransactionProtocolException {
        // A null argument leaves any earlier charge type in place. An empty string is rejected.
        if (chargeType == null)
        {
            return;
        }

        if (chargeType.equals(""))
        {
            String msg = "Invalid request field: charge type.";
            throw new TransactionProtocolException(msg, 3);
        }

        // intern() returns the canonical instance, so == against the constants matches equal text.
        // The match is case-sensitive, so "sale" is rejected.
        String member_chargeType = chargeType.intern();
        if (
            (member_chargeType == SALE)
            ||
            (member_chargeType == CREDIT)
            )
        {
            this.chargeType = member_chargeType;
        }
        else
        {
            String msg = "Invalid request field: charge type "
                                + "is not one of the specified charge types.";
            throw new TransactionProtocolException(msg, 3);
        }
    }



    /**
     * Sets the charge total.
     *
     * <p>Valid values are at least 0.01 and less than or equal to
     * 999999.99.</p>
     *
     * @throws TransactionProtocolException If the charge total is not within
     * the valid range.
     */
    public void setChargeTotal(double chargeTotal) 
                                    throws TransactionProtocolException {

        // The accepted range is 0.01 to 999999.99 inclusive. For example, 0.005 and 1000000.0
        // throw, while 0.01 and 999999.99 pass. A failed check leaves the earlier total unchanged.
        if (chargeTotal < .01)
        {
            String msg = "Invalid request field: charge total "
                                        + "cannot be negative or zero.";
            throw new TransactionProtocolException(msg, 3);
        }
        else if (chargeTotal > 999999.99)
        {
            String msg = "Invalid request field: charge total.";
            throw new TransactionProtocolException(msg, 3);
        }

        // Stored boxed so that null can mean the total was never set.
        this.chargeTotal = new Double(chargeTotal);
    }

    /**
     * A string version of setChargeTotal(double).
     *
     * @throws TransactionProtocolException If the input string is not a valid
     * numeric version of the charge amount.
     */
    public void setChargeTotal(String cTotal) 
                                    throws TransactionProtocolException {

        // Null leaves the current total in place.
        if (cTotal == null)
        {
            return;
        }

        try
        {
            // Parsing trims surrounding whitespace and accepts forms such as "1e2" (100.0). A
            // string that parses but is out of range gets the range message from the double
            // overload, not the numeric-format one.
            Double temp = new Double(cTotal);
            setChargeTotal(temp.doubleValue());
        }
        catch (NumberFormatException nfe)
        {
            throw new TransactionProtocolException(
                    "Invalid request field: charge total must be a numeric value.",
                    3);
        }
    }



    /**
     * Sets the reference ID.
     */
    public void setReferenceId(String referenceId) {
        if (referenceId == null)
        {
            return;
        }

        this.referenceId = referenceId;
    }

    /**
     * Sets the account type. 
     *
     * <p>Valid values are ACCOUNT_TYPE_CHECKING or ACCOUNT_TYPE_SAVINGS.</p>
     *
     * @throws TransactionProtocolException  If the account type is not 
     * one of the specified account types.
     */
    public void setAccountType(int accountType) 
                                    throws TransactionProtocolException  {

        // Only 0 (savings) or 1 (checking) is accepted. Anything else throws and keeps the
        // previous value.
        if (accountType != ACCOUNT_TYPE_SAVINGS
            &&
            accountType != ACCOUNT_TYPE_CHECKING
            )
        {
            throw new TransactionProtocolException
                        ("Invalid request field: Account Type.",
                         3);
        }

        this.accountType = accountType;
    }



    /**
     * Sets the account number.
     */
    public void setAccountNumber(String accountNumber) {
        if (accountNumber == null)
        {
            return;
        }

        this.accountNumber = accountNumber;
    }



    /**
     * Sets the routing number. 
     */
    public void setRoutingNumber(String routingNumber) {
        if (routingNumber == null)
        {
            return;
        }

        this.routingNumber = routingNumber;
    }



    /**
     * Sets the order ID.
     */
    public void setOrderId(String orderId) {
        if (orderId == null)
        {
            return;
        }

        this.orderId = orderId;
    }



    /**
     * Sets the purchase order number.
     */
    public void setPurchaseOrderNumber(String purchaseOrderNumber) {
        if (purchaseOrderNumber == null)
        {
            return;
        }

        this.purchaseOrderNumber = purchaseOrderNumber;
    }

    /**
     * Sets the invoice number.
     */
    public void setInvoiceNumber(String invoiceNumber) {
        if (invoiceNumber == null)
        {
            return;
        }

        this.invoiceNumber = invoiceNumber;
    }



    /**
     * Sets the order description (misspelled alias of setOrderDescription).
     */
    public void setOrderDescripton(String orderDescription) {
        // Writes the same field as setOrderDescription, so whichever is called last wins.
        if (orderDescription == null)
        {
            return;
        }

        this.orderDescription = orderDescription;
    }

    /**
     * Sets the order description.
     */
    public void setOrderDescription(String orderDescription) {
        if (orderDescription == null)
        {
            return;
        }

        this.orderDescription = orderDescription;
    }



    /**
     * Transaction Condition Code 
     *
     * <p>Valid values are: (defining field specific to ACH transactions)
     *
     * <p>TCC_ACH_PREARRANGED_PAYMENT_AND_DEPOSIT<br>
     * Prearranged payment and deposit</p>
     *
     * <p>TCC_ACH_TELEPHONE<br>
     * Telephone-Initiated</p>
     *
     * <p>TCC_ACH_WEB<br>
     * Internet-Initiated Entry</p>
     *
     * @throws TransactionProtocolException
     *              If the code is not one of the predefined codes
     *
     */
    public void setTransactionConditionCode(int transactionConditionCode) 
                                    throws TransactionProtocolException  {

        // Only 50, 51 or 52 is accepted. Any other value throws and keeps the previous code.
        if (transactionConditionCode != TCC_ACH_PREARRANGED_PAYMENT_AND_DEPOSIT
            &&
            transactionConditionCode != TCC_ACH_TELEPHONE
            &&
            transactionConditionCode != TCC_ACH_WEB
            )
        {
            throw new TransactionProtocolException
                        ("Invalid request field: Transaction Condition Code.",
                         3);
        }

        this.transactionConditionCode = transactionConditionCode;
    }



    /**
     * Sets the customer IP address.
     */
    public void setCustomerIpAddress(String customerIpAddress) {
        if (customerIpAddress == null)
        {
            return;
        }

        this.customerIpAddress = customerIpAddress;
    }


    /**
     * Sets the first line of the billing address.
     */
    public void setBillAddressOne(String billAddressOne) {
        if (billAddressOne == null)
        {
            return;
        }

        this.billAddressOne = billAddressOne;
    }


    /**
     * Sets the second-line of the billing address.
     */
    public void setBillAddressTwo(String billAddressTwo) {
        if (billAddressTwo == null)
        {
            return;
        }

        this.billAddressTwo = billAddressTwo;
    }



    /**
     * Sets the city of the billing address.
     */
    public void setBillCity(String billCity) {
        if (billCity == null)
        {
            return;
        }

        this.billCity = billCity;
    }

    /**
     * Sets the country of the billing address.
     *
     * <p>Example: US for the United States</p>
     */
    public void setBillCountryCode(String billCountryCode) 
                            throws TransactionProtocolException
    {
        // Null leaves the current code in place. Any other value must pass
        // CountryCodes.isValidCountryCode, or the call throws without changing the field.
        if ((billCountryCode == null))
        {
            return;
        }
        else if (CountryCodes.isValidCountryCode(billCountryCode))
        {
            this.billCountryCode = billCountryCode;
        }
        else
        {
            String msg = "Invalid request field: "
                                + "country code (for billing address) is "
                                + "not one of the specified "
                                + "country codes.";
            throw new TransactionProtocolException(msg, 3);
        }
       
    }

    /**
     * Sets the billing address email.
     */
    public void setBillEmail(String billEmail) {
        if (billEmail == null)
        {
            return;
        }

        this.billEmail = billEmail;
    }


    /**
     *  Sets the billing address first name.
     */
    public void setBillFirstName(String billFirstName) {
        if (billFirstName == null)
        {
            return;
        }

        this.billFirstName = billFirstName;
    }


    /**
     * Sets the billing address last name.
     */
    public void setBillLastName(String billLastName) {
        if (billLastName == null)
        {
            return;
        }

        this.billLastName = billLastName;
    }



    /**
     * Sets the billing address postal code.
     */
    public void setBillPostalCode(String billPostalCode) {
        if (billPostalCode == null)
        {
            return;
        }

        this.billPostalCode = billPostalCode;
    }



    /**
     * Sets the state or province of the billing address.
     */
    public void setBillStateOrProvince(String billStateOrProvince) {
        if (billStateOrProvince == null)
        {
            return;
        }

        this.billStateOrProvince = billStateOrProvince;
    }


    /**
     * Sets the currency.
     */
    public void setCurrency(String currency) {
        if (currency == null)
        {
            return;
        }

        this.currency = currency;
    }

    /**
     * Builds the name/value pair String for the current ACH transaction.
     *
     * The String is properly encoded and can be part of a GET request
     * or a POST request.
     */
    String getNameValueString() {
        // Every key is written in this fixed order even when unset, with an empty value for
        // missing strings. Pairs are joined by "&", with none after the last pair. The
        // one-argument URLEncoder.encode uses the platform default charset and turns spaces into
        // "+".
        StringBuffer nv = new StringBuffer();

        // The fixed first pair marks the request as ACH.
        nv.append("transaction_type=ACH");
        nv.append("&");

        nv.append("charge_type=");
        String id = getChargeType();
        String ct = (id != null ? id : "");
        nv.append(URLEncoder.encode(ct));
        nv.append("&");

        nv.append("charge_total=");
        Double cto = getChargeTotal();
        // Not URL-encoded. setChargeTotal keeps the value between 0.01 and below 10^7, where
        // Double.toString uses no exponent form, so only digits and a dot appear. For example,
        // 25.5 gives "25.5" and 100 gives "100.0".
        String ctot = (cto != null ? cto.toString() : "");
        nv.append(ctot);
        nv.append("&");

        nv.append("currency=");
        String currl  = getCurrency();
        String curr = (currl != null ? currl.toString() : "");
        nv.append(curr);
        nv.append("&");

        nv.append("reference_id=");
        String rid = getReferenceId();
        String refI = ((rid == null) ? "" : rid);
        nv.append(URLEncoder.encode(refI));
        nv.append("&");

        nv.append("account_type=");
        int actt = getAccountType();
        // The -1 sentinel becomes an empty value, while 0 and 1 are sent as digits.
        String acct = ((actt != -1) ? new Integer(actt).toString() : "");
        nv.append(acct);
        nv.append("&");


        nv.append("routing_number=");
        String rn = getRoutingNumber();
        String routeNum = ((rn == null) ? "" : rn);
        nv.append(URLEncoder.encode(routeNum));
        nv.append("&");

        nv.append("account_number=");
        String accN = getAccountNumber();
        String accNum = ((accN == null) ? "" : accN);
        nv.append(URLEncoder.encode(accNum));
        nv.append("&");


        nv.append("order_id=");
        String oid = getOrderId();
        String orderId = ((oid == null) ? "" : oid);
        nv.append(URLEncoder.encode(orderId));
        nv.append("&");


        nv.append("purchase_order_number=");
        String ponumber = getPurchaseOrderNumber();
        String pon = ((ponumber == null) ? "" : ponumber);
        nv.append(URLEncoder.encode(pon));
        nv.append("&");


        nv.append("invoice_number=");
        String iTemp = getInvoiceNumber();
        String inv_num = ((iTemp == null) ? "" : iTemp);
        nv.append(URLEncoder.encode(inv_num));
        nv.append("&");


        nv.append("order_description=");
        String odTemp = getOrderDescription();
        String odesc = ((odTemp == null) ? "" : odTemp);
        nv.append(URLEncoder.encode(odesc));
        nv.append("&");


        nv.append("transaction_condition_code=");
        int itcc = getTransactionConditionCode();
        // Appended as a number with no empty-value case; see the field default.
        nv.append(itcc);
        nv.append("&");

        nv.append("customer_ip_address=");
        String ipaTemp = getCustomerIpAddress();
        String ipa = ((ipaTemp == null) ? "" : ipaTemp);
        nv.append(URLEncoder.encode(ipa));
        nv.append("&");

        // Billing Address
        nv.append("bill_address_one=");
        String baoTemp = getBillAddressOne();
        String bao = ((baoTemp == null) ? "" : baoTemp);
        nv.append(URLEncoder.encode(bao));
        nv.append("&");


        nv.append("bill_address_two=");
        String batTemp = getBillAddressTwo();
        String bat = ((batTemp == null) ? "" : batTemp);
        nv.append(URLEncoder.encode(bat));
        nv.append("&");


        nv.append("bill_city=");
        String bcTemp = getBillCity();
        String bc = ((bcTemp == null) ? "" : bcTemp);
        nv.append(URLEncoder.encode(bc));
        nv.append("&");


        nv.append("bill_country_code=");
        String bccTemp = getBillCountryCode();
        String bcc = ((bccTemp == null) ? "" : bccTemp);
        nv.append(URLEncoder.encode(bcc));
        nv.append("&");


        nv.append("bill_email=");
        String beTemp = getBillEmail();
        String be = ((beTemp == null) ? "" : beTemp);
        nv.append(URLEncoder.encode(be));
        nv.append("&");


        nv.append("bill_first_name=");
        String bfnTemp = getBillFirstName();
        String bfn = ((bfnTemp == null) ? "" : bfnTemp);
        nv.append(URLEncoder.encode(bfn));
        nv.append("&");


        nv.append("bill_last_name=");
        String blnTemp = getBillLastName();
        String bln = ((blnTemp == null) ? "" : blnTemp);
        nv.append(URLEncoder.encode(bln));
        nv.append("&");


        nv.append("bill_postal_code=");
        String bpc = getBillPostalCode();
        bpc = (bpc == null) ? "" : bpc;
        nv.append(URLEncoder.encode(bpc));
        nv.append("&");


        nv.append("bill_state_or_province=");
        String bsop = getBillStateOrProvince();
        bsop = (bsop == null) ? "" : bsop;
        // This is the last pair, so no separator follows it.
        nv.append(URLEncoder.encode(bsop));

        return nv.toString();
    }

}
