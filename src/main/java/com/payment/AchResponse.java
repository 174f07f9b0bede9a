package com.payment;

import java.util.Hashtable;

/**
 * A transaction response object that contains the order, reference
 * and billing customer identifiers returned by the payment gateway.
 */
public class AchResponse extends TransactionResponse2
{
    private String orderId = "";
    private String referenceId = "";
    private String billingCustomerId = "";

    AchResponse( Hashtable table ) throws GatewayException2
    {
        super( table );

        // For response codes 5 and 7, or a null table, the identifiers keep their empty defaults.
        if( getResponseCode() == 5
            || getResponseCode() == 7 || table == null )
            return;

        String field = null;

        // Absent keys leave the empty default, so the getters never return null; the setters are
        // private, so values are fixed after construction.
        if( ( field = ( String )table.get( "order_id" ) ) != null )
            setOrderId( field );

        if( ( field = ( String )table.get( "reference_id" ) ) != null )
            setReferenceId( field );

        if( ( field = ( String )table.get( "billing_customer_id" ) ) != null )
            setBillingCustomerId( field );
    }

    /**
    * Returns the order id for this response.
    *
    * @return String order id
    */
    public String getOrderId()
    {
        return orderId;
    }

    /**
    * Returns the reference id for this response.
    *
    * @return String reference id
    */
    public String getReferenceId()
    {
        return referenceId;
    }

    /**
    * Returns the billing customer id for this response.
    *
    * @return String billing customer id
    */
    public String getBillingCustomerId()
    {
        return billingCustomerId;
    }

    private void setBillingCustomerId( String id )
    {
        this.billingCustomerId = id;
    }

    private void setOrderId( String id )
    {
        this.orderId  = id;
    }

    private void setReferenceId( String id )
    {
        this.referenceId = id;
    }
}
