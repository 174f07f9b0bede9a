package com.payment;

import java.util.Hashtable;

/**
 * A transaction response object that contains authentication
 * information and status returned by the payment gateway.
 */
public class AuthenticationResponse extends TransactionResponse2 
{        
    private static final String KEY_AUTHENTICATION_URL = "authentication_url";
    private static final String KEY_CAVV = "cavv";
    private static final String KEY_HIDDEN_FIELDS = "hidden_fields";
    private static final String KEY_LOOKUP_PAYLOAD = "lookup_payload";
    private static final String KEY_SIGNATURE_VERIFICATION = "signature_verification";
    private static final String KEY_STATUS = "status";
    private static final String KEY_TRANSACTION_CONDITION_CODE = "transaction_condition_code";
    private static final String KEY_AUTHENTICATION_TRANSACTION_ID = "authentication_transaction_id";    
    private static final String KEY_X_ID = "x_id";
    private static final String KEY_ORDER_ID = "order_id";

    static final String AUTHENTICATION_PREFIX = "authentication_";
    
    /**
    * Response status value for yes.
    */
    public static final String STATUS_YES = "Y";    
    
    /**
    * Response status value for no.
    */
    public static final String STATUS_NO = "N";    
    
    /**
    * Response status value for unknown.
    */
    public static final String STATUS_UNKNOWN = "U";    

    /**
     * Every string field defaults to empty and is replaced only when its key is present, so the
     * getters never return null.
     */
    private String authenticationUrl = "";
	private String cavv = "";
	/**
	 * 0 stands for a code that was absent or unparseable.
	 */
	private int transactionConditionCode = 0;
	private String hiddenFields = "";
	private String lookupPayload = "";

    private String orderId = "";
	private String status = "";    
	private String authenticationTransactionId = "";
	private String xId = "";

    AuthenticationResponse( Hashtable table ) throws GatewayException2
    {
        // A null name means keys are read without any prefix.
        this( table, null );
    }

    AuthenticationResponse( Hashtable table, String name ) throws GatewayException2
    {
        super( table, name );
        
        // Every key is read as the prefix plus its base name; with name "authentication_" the CAVV
        // comes from "authentication_cavv". The same name is also passed to TransactionResponse2.
        String prefix = name != null ? name : "";
        String field = null;

        // The URL and hidden fields are kept as raw text; nothing here decodes them.
        if( ( field = ( String )table.get( prefix + KEY_AUTHENTICATION_URL ) ) != null )
            this.authenticationUrl = field;

        if( ( field = ( String )table.get( prefix + KEY_CAVV ) ) != null )
            this.cavv = field;

        // Empty or non-numeric text leaves the code at 0: "12" gives 12, "12a" gives 0.
        if( ( field = ( String )table.get( prefix + KEY_TRANSACTION_CONDITION_CODE ) ) != null && field.length() > 0)
        {
            try
            {
                this.transactionConditionCode = Integer.parseInt( field );
            }
            catch( NumberFormatException ignore ) { }
        }

        if( ( field = ( String )table.get( prefix + KEY_HIDDEN_FIELDS ) ) != null )
            this.hiddenFields = field;

        if( ( field = ( String )table.get( prefix + KEY_LOOKUP_PAYLOAD ) ) != null )
            this.lookupPayload = field;        

        if( ( field = ( String )table.get( prefix + KEY_ORDER_ID ) ) != null )
            this.orderId = field;
	
		// Stored as returned; it is not checked against STATUS_YES, STATUS_NO or STATUS_UNKNOWN.
		if( ( field = ( String )table.get( prefix + KEY_STATUS ) ) != null )
			this.status = field;
	
		if( ( field = ( String )table.get( prefix + KEY_AUTHENTICATION_TRANSACTION_ID ) ) != null )
			this.authenticationTransactionId = field;	

		if( ( field = ( String )table.get( prefix + KEY_X_ID ) ) != null )
			this.xId = field;        
    }
    
    /**
     * Returns the authentication url for this response.
     *
     * @return String authentication url 
     */
    public String getAuthenticationUrl()
    {
        return authenticationUrl;
    }
    
    /**
     * Returns the cardholder authentication verification value.
     *
     * @return String cavv 
     */
    public String getCavv()
    {
        return cavv;
    }
    
    /**
     * Returns the hidden fields for this response.
     *
     * @return String hidden fields 
     */
    public String getHiddenFields()
    {
        return hiddenFields;
    }
    
    /**
     * Returns the lookup payload for this response.
     *
     * @return String lookup payload
     */
    public String getLookupPayload()
    {
        return lookupPayload;
    }

    /**
     * Returns the authentication status for this response.
     *
     * @return String status 
     */
    public String getStatus()
    {
        return status;
    }
    
    /**
     * Returns the transaction condition code from the cardholder 
     * authentication process, or 0 if none was returned.
     *
     * @return int transaction condition code 
     */
    public int getTransactionConditionCode()
    {
        return transactionConditionCode;
    }
    
    /**
     * Returns the authentication transaction id for this response.
     *
     * @return String authentication transaction id
     */
    public String getAuthenticationTransactionId()
    {
        return authenticationTransactionId;
    }
    
    /**
     * Returns the authentication identifier.
     *
     * @return String authentication id
     */
    public String getXId()
    {
        return xId;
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
    
}
