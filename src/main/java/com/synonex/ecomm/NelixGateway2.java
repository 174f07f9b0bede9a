/*
 * Builds a URL-encoded form body from the transaction fields inherited from AbstractGateway, posts
 * it over HTTPS and wraps the reply in a NelixResponse2. sendTransaction first resets
 * requestBuffer and fills it through appendParam. It picks bank-account fields for ACH, or track,
 * card and original-id fields otherwise, then adds amount, billing and shipping fields shared by
 * both. A validation exception while building, or a failure while sending, is turned by
 * errorResponse into a NelixResponse2 carrying status_code=0 instead of being thrown. Because the
 * buffer is reset on each call, one instance can send several transactions in turn.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * The Nelix gateway wrapper.
 * This class builds the URL-encoded parameters of a transaction and posts
 * them to the Nelix server over HTTPS.
 *
 * You always use a method called "buildRequest()".
 */
public class NelixGateway2
    extends AbstractGateway
{
    /**
     * The string that comprises all of our URL-encoded parameters.
     */
    private StringBuffer requestBuffer = null;
    /**
     * URL for live requests.
     */
    private static final String liveUrl = "https://secure.nelix.com:1402/gw/sas/direct3.0";
    /**
     * Test mode picks this address, which differs from the live one in scheme and port; the Host
     * header built later follows whichever address is chosen.
     */
    private static final String testUrl = "http://secure.nelix.com:1401/gw/sas/direct3.0";
    
    /**
     * These parameter names are used both when appending the ACH fields and in appendParam's log
     * masking, so changing one here keeps both uses in step.
     */
    private static final String accountNumberParam = "account_number";
    private static final String taxIdParam  = "bill_tax_id_no";
    private static final String photoIdNumberParam = "bill_photo_id_no";
    private static final String birthDateParam  = "bill_birth_date";
    private static final String photoIdStateParam = "bill_photo_id_state";
    
    /**
     * Constructor.
     */
    public NelixGateway2()
    {
    }
    
    /**
     * Entry point: it only runs sendTransaction and returns its NelixResponse2 as the base
     * response type, so success and every handled failure both come back as a response object.
     */
    public GatewayResponseBase buildRequest()
    {
        return sendTransaction();
    }
    /**
     * Builds and sends the transaction.
     */
    public NelixResponse2 sendTransaction()
    {
        // Flush the buffer, which might get reused by the client.
        requestBuffer = new StringBuffer();
        
        getTransactionType();
        getPaymentMethod();
        
        // Declared outside both try blocks so the ProcessingError handler can still read the HTTP
        // status from it after doRequest2 throws.
        HttpsRequest2 reqProcess = null;
        
        /*
         * We build the request here.
         */
        try
        {
            
            // Only this first parameter is appended without a leading ampersand; every later call
            // adds its own '&', so the body reads account_id=...&amount=...&pay_type=... with no
            // stray separator at the start.
            appendParam("account_id", requireValue(getSerialNumber(), "Login (Nelix Account ID)"),false );
            
            appendParam("amount",requireValue(formatAmount( getAmount()), "Amount"),true );
            
            // getPayType throws ProcessingException for any method other than CC or ACH, and the
            // handler below turns that into an error response before anything is sent.
            appendParam("pay_type",getPayType() ,true );
            
            if( getPaymentMethod().equals("ACH") )
            {
                logDebug( this, "Sending ACH Transaction" );
                
                // Both bank values are required and joined by a colon into one field; URLEncoder
                // then sends the colon as %3A, so 123 and 456 go out as account_number=123%3A456.
                appendParam(accountNumberParam, requireValue(getCustomerReference(), "Bank ABA Number")+":"+requireValue(getMemo(), "Bank Account Number"),true);
                appendParam(photoIdNumberParam, getTip(),true);
                appendParam(photoIdStateParam, getExternalRef(),true);
                appendParam(taxIdParam, getBillingPhone(),true);
                
                String dob = getPrefix();
                // Only the length is checked, so any eight characters pass this test.
                if( dob.length() != 8 )
                {
                    throw new ProcessingException("Invalid Date of Birth parameter; Format should be: MMDDYYYY.");
                }
                // Reorders MMDDYYYY into YYYY-MM-DD: for 07041985, substring(4) gives 1985,
                // substring(0,2) gives 07 and substring(2,4) gives 04, producing 1985-07-04.
                appendParam(birthDateParam,dob.substring(4)+"-"+dob.substring(0,2)+"-"+dob.substring(2,4), true);
            }
            else
            {
                
                // For CAPTURE_ONLY getTranType returns an empty string, which appendParam drops,
                // so no tran_type is sent; any unsupported type throws here instead.
                appendParam("tran_type",getTranType(),true );
                
                // If the track data isn't empty then we should send track data
                // instead of credit card data.
                String trackData = getRegion();
                
                // Track data, when present, replaces card number, CVV and expiry; its first
                // character decides whether it goes out as track 1 or track 2.
                if( !isEmpty( trackData ) )
                {
                    if( trackData.charAt( 0 ) == '%' )
                    {
                        appendParam( "card_track1", trackData, true );
                    }
                    else if( trackData.charAt( 0 ) == ';' )
                    {
                        appendParam( "card_track2", trackData, true );
                    }
                    else
                    {
                        // Non-empty data starting with any other character stops the build; the
                        // ProcessingException handler returns this message as the error response.
                        throw new ProcessingException( "Unrecognized magnetic track data" );
                    }
                }
                else
                {
                    appendParam("card_number", requireValue(getCardNumber(), "Credit Card Account"),true );
                    appendParam("card_cvv2",getCvv() ,true );
                    String expString = requireValue(getExpirationDate(), "CC Exp. Date");
                    // The leading empty string makes the month and year join as text rather than
                    // add, whatever types the two parsers return.
                    appendParam("card_expire",""+parseExpMonth(expString)+parseTwoDigitYear(expString) ,true );
                }
                
                // Every type except CREDIT sends the invoice number as purch_order; appendParam
                // still leaves it out when that value is empty.
                if( !getTransactionType().equals("CREDIT") )
                {
                    appendParam("purch_order",getInvoiceNumber() ,true );//required except for credit
                }
                
                appendParam("description",getComment() ,true );
                String originalTransactionId = getOriginalTransactionId();
                
                // PRIOR_AUTH_CAPTURE and CREDIT refer back to an earlier transaction, so only
                // these two types send orig_id.
                if( requiresOriginalId() )
                {
                    // The returned value is discarded; the call is made only for requireValue's
                    // check on the id.
                    requireValue(originalTransactionId, "Original transaction ID required for post-auth-capture and refund transactions");
                    appendParam("orig_id", originalTransactionId,true );
                    
                }
                
            }//isnt ach
            
            // From here the fields go out for ACH and card payments alike, each read from the
            // inherited getter named on its line; empty ones are skipped.
            appendParam("tax_amount",getShippingCountry() ,true );
            appendParam("ship_amount",getMiddleName() ,true );
            
            appendParam("bill_name1", getFirstName() ,true );
            appendParam("bill_name2", getLastName(),true );
            appendParam("bill_street", getAddress() ,true );
            appendParam("bill_city",getCity() ,true );
            appendParam("bill_state",getState() ,true );
            appendParam("bill_zip",getZipCode() ,true );
            appendParam("bill_country",getShippingAddress() ,true );
            
            appendParam("ship_name1",getPurchaseOrder() ,true );
            appendParam("ship_name2",getShippingFee() ,true );
            appendParam("ship_street",getCustomerIp() ,true );
            appendParam("ship_city",getTax() ,true );
            appendParam("ship_state",getDiscount() ,true );
            appendParam("ship_zip",getFreight() ,true );
            appendParam("ship_country",getTrackingNumber() ,true );
            
            appendParam("cust_email",getEmail() ,true );
            
        }
        catch( TextResponse e )
        {
            e.printStackTrace();
            // The message gets a fixed prefix; at this point nothing has been sent to the server.
            return errorResponse( "Missing or invalid Param: " + e.getMessage() );
        }
        catch( ProcessingException e )
        {
            e.printStackTrace();
            return errorResponse( e.getMessage() );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return errorResponse( e.getMessage() );
        }
        
        try
        {
            /*! Send the request and wrap the response body. */
            URL                         url = new URL( isTestMode() ? testUrl : liveUrl );
            logDebug( this, "Using URL: " + url );
            
            // Builds a Host header of host:port from the chosen URL, so the live address yields a
            // value ending in :1402; both addresses carry an explicit port, so getPort does not
            // return -1 here.
            Hashtable       properties = HttpsRequest2.singletonHeader( "Host",
                url.getHost() + ":" + url.getPort() );
            
            // The whole buffer becomes the request body. In HttpsRequest2, doRequest2 throws
            // ProcessingError for any status outside 200–299 and stores other I/O failures on the
            // request object instead of throwing them.
            reqProcess = new HttpsPostRequest2( url, requestBuffer.toString(), properties );
            reqProcess.doRequest2();
            
            // The body is a StringBuffer of lines each ended by CRLF, and its text goes unchanged
            // to NelixResponse2 for parsing.
            return new NelixResponse2(reqProcess.getResponseBody().toString());
        }
        catch( MalformedURLException e1 )
        {
            e1.printStackTrace();
            return errorResponse("Malformed URL: " + e1.getMessage());
        }
        catch( ProcessingError pError )
        {
            if( reqProcess != null )
            {
                int code = reqProcess.getResponseCode();
                
                // Statuses of 600 and above get a fixed message; any other ProcessingError passes
                // on its own text, such as "Server response: 500-..." from HttpsRequest2.
                if( code >= 600 )
                {
                    return errorResponse("Nelix didn't like one of your parameters, but stupidly doesn't tell us what the problem is. [Server returned HTTP response code: " + code + ".]");
                }
            }
            return errorResponse(pError.getMessage());
        }
        catch( Exception e2 )
        {
            e2.printStackTrace();
            return errorResponse(e2.getMessage());
        }
    } //sendTransaction
    
    private void appendParam( String key, String value, boolean shouldAppendAmpersand )
    {
        // Null and empty values add nothing, not even the key, so optional fields are left out
        // entirely rather than sent blank.
        if( value == null || value.equals(""))
        {
            FMPluginBroker.debug( this, "EMPTY VALUE for: " + key);
            return;
        }
        
        // URLEncoder.encode(String) uses the platform default charset, turns spaces into '+' and
        // escapes '&' and '=', so a value cannot split the body.
        requestBuffer.append( (shouldAppendAmpersand ? "&" : "") + key + "=" + URLEncoder.encode(value) );
        if( FMPluginBroker._debug )
            {
            // Only the logged copy is masked; for card, track, bank account, tax id and photo id
            // keys the log shows a fixed mask, while requestBuffer keeps the encoded real value.
            String tempVal = value;
            // Card and bank account data are never written to the log.
            if( key.equalsIgnoreCase("cardNo")==true || key.equalsIgnoreCase("card_number")
                || key.equalsIgnoreCase("card_cvv2") || key.startsWith("card_track")
                || key.equalsIgnoreCase(accountNumberParam) || key.equalsIgnoreCase(taxIdParam)
                || key.equalsIgnoreCase(photoIdNumberParam) )
            {
                tempVal = "XXXX-XXXX-XXXX-XXXX";
            }
            if( key.equalsIgnoreCase("authPW")==true )
            {
                tempVal = "PASSXXXX";
            }
            FMPluginBroker.debug( this, key + "=" + tempVal );
            }
    }//appendParam
    
    private boolean requiresOriginalId()
    {
        String t = getTransactionType();
        return ( t.equals("PRIOR_AUTH_CAPTURE") || t.equals("CREDIT") );
    }
    
    /**
     * Try to provide a cardholder name if there isn't one already.
     *
     * @return String - the cardholder name, or first and last name if it is empty
     */
    private String buildCardholderName()
    {
        String cardholderName = getCardholderName();
        // A null or empty cardholder name is replaced by first and last name joined with one
        // space.
        if (isEmpty(cardholderName))
            cardholderName = getFirstName() + " " + getLastName();
        
        return cardholderName;
    } //buildCardholderName
    /**
     * Creates a response that is an an error response.
     */
    public NelixResponse2 errorResponse(String errorMessage)
    {
        // The error is written in the same key=value form as a server reply, with status_code=0,
        // so callers read failures through the same NelixResponse2 accessors as real replies.
        return new NelixResponse2("auth_msg=" + errorMessage + "&status_code=0");
    }
    
    public String toString()
    {
        return "NelixGateway";
    } //toString
    /**
     * Maps the transaction type to the Nelix codes S, A, D, R, or empty for CAPTURE_ONLY.
     */
    private String getTranType()
    throws ProcessingException
    {
        // Starts empty so CAPTURE_ONLY keeps the empty value; matching is exact and
        // case-sensitive, so "credit" would reach the exception.
        String nelixTranType = "";
        String tranType = getTransactionType();
        
        if( tranType.equals("AUTH_CAPTURE"))
            nelixTranType = "S";
        else if( tranType.equals("AUTH_ONLY"))
            nelixTranType = "A";
        else if( tranType.equals("PRIOR_AUTH_CAPTURE") )
            nelixTranType = "D";
        else if( tranType.equals("CAPTURE_ONLY") )
            nelixTranType = "";
        else if( tranType.equals("CREDIT") )
            nelixTranType = "R";
        else
            throw new ProcessingException("Unsupported transaction type: " + tranType);
        
        return nelixTranType;
    } //getTranType
    /**
     * Supports only CC and ACH (Checks and eChecks)
     */
    private String getPayType()
    throws ProcessingException
    {
        // Matching is exact and case-sensitive: CC gives C and ACH gives K.
        String pt = "";
        String payType = getPaymentMethod();
        
        if( payType.equals("CC"))
            pt = "C";
        else if( payType.equals("ACH"))
            pt = "K";
        else
            throw new ProcessingException("Unsupported payment method: " + payType + ". Nelix supports CC and ECheck");
        
        return pt;
    } //getPayType
    
}
