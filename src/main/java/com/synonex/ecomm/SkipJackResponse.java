/*
 * Parses a processor reply made of a line of quoted headings followed by a line of quoted values,
 * and records the outcome on the inherited response fields. The constructor stores the raw text
 * and calls processResponse at once, which uses mapResponse2 and parseQuotedFields to pair each
 * heading with the value at the same position. szIsApproved selects approved (result code 1),
 * error (3) or declined (2), and the approval, AVS, CVV2, reason and reference values are copied
 * from that map. Any exception while parsing leaves result code 3 with a message that includes the
 * exception text.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

public class SkipJackResponse
    extends GatewayResponseBase
{
    //
    // Private/Protected Fields
    //
    private String rawResponse = null;

    private String spareText1 = null;
    private String spareText2 = null;
    private String spareText3 = null;
    private String spareText4 = null;
    private String spareText5 = null;
    private String spareText6 = null;
    private String spareText7 = null; 

    /**
     * Parsing runs inside the constructor, so the result fields are set when construction returns,
     * and processResponse catches every exception, so a malformed reply never escapes it.
     */
    public SkipJackResponse( String response )
    {
        rawResponse = response;
        logDebug( this, "Raw Response: " + response );
        processResponse();
    }

    protected void processResponse()
    {
        // Result code 3 and the raw text are set first so that an exception at any later step
        // leaves that error state in place.
        try
        {
            setResponse( rawResponse );
            setResultCode( 3 );
            
            Hashtable resultHash;
            // A missing szIsApproved key makes the comparison below throw, which ends in the catch
            // at the bottom as a parse error.
            resultHash = mapResponse2(rawResponse);
            
            String isApproved = (String)resultHash.get("szIsApproved"); 
            String returnCode = (String)resultHash.get("szReturnCode");
            
            
            // Only "1" counts as approved and only "-1" as an error; any other value, including an
            // empty one, is treated as a decline.
            if ( isApproved .equals( "1" ) )   /* SUCCESS */
            {
                /* Response verification */
            	String avsCode = (String) resultHash.get( "szAVSResponseCode" );
                String cvvCode = (String) resultHash.get( "szCVV2ResponseCode" );

                setResultCode( 1 );
                setResponse( "Approved" );
                setApprovalCode((String) resultHash.get( "szAuthorizationResponseCode" ));
                
                // An empty AVS code adds nothing; otherwise code and message are joined, so code X
                // with message M is stored as "X; M".
                if( !avsCode.equals("") ) {
                    setAvsCode( avsCode + "; " + (String) resultHash.get( "szAVSResponseMessage" ) );
                }                

                
                // The same rule applies to CVV2, stored as an extra response under the key CVV2.
                if( !cvvCode.equals("") ) {
                    setExtraResponse( "CVV2", cvvCode + "; " + (String) resultHash.get( "szCVV2ResponseMessage" ) );
                }
                                
            }
            else if ( isApproved.equals( "-1" ) )   /* Error */
            {
                setResultCode( 3 );
                setResponse((String) resultHash.get( "szAuthorizationDeclinedMessage" ));
            
                try {
                    // The reason code is set only when szReturnCode parses as an integer;
                    // otherwise the failure is only logged and the reason code is left as it was.
                    setReasonCode( Integer.parseInt(returnCode) );
                } catch (NumberFormatException e) {
                    FMPluginBroker.debug(this, "Error parsing return code, " + returnCode + "; " + e.getMessage());
                }
                
            }
            else   /* Declined */ 
            {
                setResultCode( 2 );
                String msg = (String) resultHash.get( "szAuthorizationDeclinedMessage" );
                // When the reply carries no decline text, a message is looked up from the return
                // code instead.
                if( msg == null || msg.length() == 0 )
                    setResponse( describeReturnCode( returnCode ) );
                else
                    setResponse( msg );
                
                try {
                    setReasonCode( Integer.parseInt(returnCode) );
                } catch (NumberFormatException e) {
                    FMPluginBroker.debug(this, "Error parsing return code, " + returnCode + "; " + e.getMessage());
                }
            }
                     
            String transFileName = (String)resultHash.get( "szTransactionFileName" );
            // A missing file name is stored as an empty reference id rather than null.
            setReferenceId( transFileName == null?"":transFileName );
            
          
            
        }
        catch( Exception e )
        {
            e.printStackTrace();
            // This also covers malformed replies, such as fewer values than headings, which raise
            // an index exception in mapResponse2.
            setResultCode( 3 );
            setResponse( "Error parsing Skipjack response: " + e.getMessage() );
        }
    }

    private String describeReturnCode( String returnCode )
    {
        // Known codes map to fixed texts, for example "-84" to the duplicate-order text and "1" to
        // the success text; an unlisted number such as "-36" gives "Unknown response code Response
        // Code: -36", and non-numeric input gives the number-format text.
        String result = null;
        int code = 0;
        try {
            code = Integer.parseInt(returnCode);
            switch( code )
            {
            case  -35: result = "Error invalid credit card number - Invalid Credit Card"; break;
            case  -37: result = "Error failed communication System Failure"; break;
            case  -39: result = "Error length serial number - Invalid Field Entry"; break;
            case  -51: result = "Error length zip code Invalid Field Entry"; break;
            case  -52: result = "Error length shipto zip code - Invalid Field Entry"; break;
            case  -53: result = "Error length expiration date - Invalid Field Entry"; break;
            case  -54: result = "Error length account number date - Invalid Field Entry"; break;
            case  -55: result = "Error length street address - Invalid Field Entry"; break;
            case  -56: result = "Error length shipto street address - Invalid Field Entry"; break;
            case  -57: result = "Error length transaction amount - Invalid Field Entry"; break;
            case  -58: result = "Error length name - Invalid Field Entry"; break;
            case  -59: result = "Error length location - Invalid Field Entry"; break;
            case  -60: result = "Error length state - Invalid Field Entry"; break;
            case  -61: result = "Error length shipto state - Invalid Field Entry"; break;
            case  -62: result = "Error length order string - Invalid Field Entry"; break;
            case  -64: result = "Error invalid phone number - Invalid Field Entry"; break;
            case  -65: result = "Error empty name - Invalid Field Entry"; break;
            case  -66: result = "Error empty email - Invalid Field Entry"; break;
            case  -67: result = "Error empty street address - Invalid Field Entry"; break;
            case  -68: result = "Error empty city - Invalid Field Entry"; break;
            case  -69: result = "Error empty state - Invalid Field Entry"; break;
            case  -79: result = "Error length customer name - Invalid Field Entry"; break;
            case  -80: result = "Error length shipto customer name - Invalid Field Entry"; break;
            case  -81: result = "Error length customer location - Invalid Field Entry"; break;
            case  -82: result = "Error length customer state - Invalid Field Entry"; break;
            case  -83: result = "Error length shipto phone - Invalid Field Entry"; break;
            case  -84: result = "Pos error duplicate ordernumber Thank You for your Order"; break;
            case  -91: result = "Pos_error_CVV2 - Invalid Field Entry"; break;
            case  -92: result = "Pos_error_Error_Approval_Code - Invalid Field Entry"; break;
            case  -93: result = "Pos_error_Blind_Credits_Not_Allowed - Invalid Field Entry"; break;
            case  -94: result = "Pos_error_Blind_Credits_Failed - Invalid Field Entry"; break;
            case  -95: result = "Pos_error_Voice_Authorizations_Not_Allowed - Invalid Field Entry"; break;
            case  1: result = "Success [Valid Data]"; break;

            default: result = "Unknown response code " + "Response Code: " + returnCode;
            
            }
        } catch (NumberFormatException e) {
            result = "Number Format Exception in return code: " + returnCode ;
        }
        return result;
    }
    // -------------SKIPJACK MAPPER2-----------------------
    /**
     * Transforms the response, a line of quoted, comma-separated headings followed by a line
     * of quoted values, into a hashtable.  Empty values are stored as empty strings.
     */
    private Hashtable mapResponse2( String response ) throws ProcessingException2
    {
        Hashtable result = new Hashtable();
        int ii = 0;
        String[] keyArray = null;
        String[] valueArray = null;
        
        String key = null;
        String value = null;
        
        String headings = null;
        String values = null;
        
        // A null reply is rejected as ProcessingException2, which processResponse catches and
        // reports as a parse error.
        if( response == null )
            throw new ProcessingException2( "Null response string in mapResponse()" );
        
        /*
         * The response is Comma Separated Value.  Each heading and value is wrapped in quotes,
         * then separated by commas.
         */
        
        try
        {
            // Construct a string reader and a buffered reader sitting on top.
            BufferedReader br = new BufferedReader(new StringReader(response));
            
            // Read the 1st line, the headings.
            headings = br.readLine();
            
            // Read the 2nd line, the values.
            values = br.readLine();
        }
        catch( IOException ioe )
        {
            // readLine on a StringReader still declares IOException, so such a failure is rethrown
            // as the method's own exception type.
            throw new ProcessingException2( ioe.getMessage() );
        }
        
        /*
         * Now that we've got the values as a single string, we want to parse out the inscribed quoted values.
         */
        keyArray = parseQuotedFields( headings );
        // With a one-line reply values is null, and the parse here throws, which processResponse
        // reports as a parse error.
        valueArray = parseQuotedFields( values );
        
        ii = 0;
        // Keys and values are paired by position, so the values line must hold at least as many
        // quoted fields as the headings line; extra values are ignored, and a repeated heading
        // keeps its last value.
        for( int ppp=0; ppp<keyArray.length; ppp++ )
        {
            // Get the key/value pair.
            key = keyArray[ ppp ];
            value = valueArray[ ppp ];
            
            FMPluginBroker.debug( this, "==> "+ key + " = " + value);
            result.put( key, value );
        }
        
        return result;
    }
    
    /*
     * Private worker, given a line to parse, returns a String array.
     */
    private String[] parseQuotedFields( String line )
    {
        // Text outside quotes, such as separating commas, is skipped. For "a","bc", the quote at
        // index 0 starts a field at index 1 of length 1, giving a; the scan then skips the comma,
        // meets the quote at index 4 and takes bc, returning {a, bc}.
        char[] cArray = line.toCharArray();
        
        Vector vvv = new Vector();
        int len = cArray.length;
        
        int valueLen = 0;
        int ii;
        int ooo = 0;
        int kkk = 0;
        for( ii=0; ii<len; ii++ )
        {
            // A field begins at an opening quote.
            if( cArray[ii] == '"' )
            {
                // Mark the beginning of the string within the quotes.
                kkk = ii;
                kkk++;
                
                // The value length is assumed to be zero.
                valueLen = 0;
                
                /*
                 * Now we loop until we find the end of the key in a set of quotes.  This while loop counts all
                 * characters inscribed in the quotes, so we can break apart the original char array into this
                 * field and its value.
                 */
                while( cArray[++ii] != '"' && ii<2000 )
                {
                    // The scan ends at the closing quote, or once ii reaches 2000.
                    valueLen++;
                }
                
                
                
                // We add the value field we just found.  Empty fields are stored as empty strings.
                if( valueLen == 0 )
                    vvv.add( "" );
                else
                    vvv.add( new String( cArray, kkk, valueLen ) );
                
                FMPluginBroker.debug( this, "PARSER: " + (String)vvv.lastElement() );
                // Moves past the closing quote; with the for loop's own increment the next check
                // lands two characters later, so the single separator between fields is passed
                // over unexamined.
                ii++;
            }
        } // for
        
        // Construct the array of strings that the caller gets back.
        String[] sss = new String[ vvv.size() ];
        // Vector.copyInto fills the array in insertion order, so field order in the line is kept.
        vvv.copyInto( sss );
        return sss;
    }
    
    // This is the mapper for AvsCodes
    private String translateAvsCode(char avs)
    {
        String result = "";
        int Result_code = 0;
        
        try {
            // Only a single digit parses; 0, 1, 2, 4 and 8 have texts, other digits give "unknown
            // code", and a non-digit such as Y gives "Parse Error".
            Result_code = Integer.parseInt(String.valueOf(avs)) ;
            switch(Result_code)
            {
            case 0: result = "Not Supported"; break;
            case 1: result = "Not Checked"; break;
            case 2: result = "Matched"; break;
            case 4: result = "Not Matched"; break;
            case 8: result = "Partially Matched"; break;
            default: result = "unknown code"; break;
            
            }
        } catch (NumberFormatException e) {
            FMPluginBroker.debug(this, e.toString() + " while translatingAvsCode.");
            result = "Parse Error";
        }
        return result;
    }
    
    // This is the mapper for CVV Codes
    private int cvvResultCode(String cvv)
    {
        int returnCode;
        
        // Matching ignores case: "1" or "t" gives 1, "0" or "d" gives 2, and anything else,
        // including an empty string, gives 3.
        if(cvv.equalsIgnoreCase("1") || cvv.equalsIgnoreCase("T")) returnCode = 1;
        else {
            if(cvv.equalsIgnoreCase("0")) returnCode = 2;
            else {
                if(cvv.equalsIgnoreCase("D")) returnCode = 2;
                else returnCode = 3;
            }
        }
        
        return returnCode;
    }
    /* ***********END OF SKIPJACK BACKEND*********************/
    
    public String toString()
    {
        return "SkipJack_Resp";
    }
}
