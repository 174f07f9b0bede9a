package com.milerex;

import java.util.Hashtable;

/**
 * Response to an AchRequest. Fields start as "" and are only overwritten with non-null table
 * values, so the getters never return null.
 */
public class AchResponse extends TransactionResponse {

   
    private String orderId = "";
    private String referenceId = "";
    private String billingCustomerId = "";


    /**
     * Constructs an AchResponse from the returned name/value table.
     */
    AchResponse(Hashtable msr) throws TransactionProtocolException {

        super(msr);

        // For response code 5 or 7, or a null table, the ACH fields stay empty and only what the
        // superclass parsed is available.
        if (
             (getResponseCode() == 5)
             ||
             (getResponseCode() == 7)
             ||
             (msr == null)
             )
             {
                return;
             }

        String temp = null;

        temp = (String)msr.get("order_id");
        if (temp != null)
        {
            setOrderId(temp);
        }

        temp = (String)msr.get("reference_id");
        if (temp != null)
        {
            setReferenceId(temp);
        }

        temp = (String)msr.get("billing_customer_id");
        if (temp != null)
        {
            setBillingCustomerId(temp);
        }
    }
        
    /**
     * Gets the order ID.
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Gets the reference ID.
     */
    public String getReferenceId() {
        return referenceId;
    }

    /**
     * Gets the billing customer ID.
     */
    public String getBillingCustomerId() {
        return billingCustomerId;
    }

    /*
     * Sets the billing customer ID.
     */
    private void setBillingCustomerId(String value) {
        this.billingCustomerId = value;
    }


    /*
     * Sets the order ID.
     */
    private void setOrderId(String value) {
        this.orderId = value;
    }


    /**
     * Sets the reference ID.
     *
     * @see  getReferenceId()
     */
    private void setReferenceId(String value) {
        this.referenceId = value;
    }


}
