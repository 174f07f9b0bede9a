package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;


import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;

/**
 *  Implements the EProcessing2 Gateway commands.
 *
 *
 * @see PaymentGateway
 * @see EProcessing2Response
 * @see PaymentResponse
 */
public class EProcessing2Gateway extends PaymentGateway {

    protected URL authnet;
    protected StringBuffer ReqBuff = null;

    protected String TestHostname = "www.eProcessingNetwork.Com";
    protected String TestCGIPath  = "/cgi-bin/tdbe/transact.pl";
    protected String LiveHostname = "www.eProcessingNetwork.Com";

    /**
     *  Adds a parameter to the request buffer.
     *
     * @param name  The name to add to the buffer
     * @param value The value to add to the buffer.
     * @param addpipe Whether to begin the string with an ampersand
     */
    private void addReqParam(String name, String value, boolean addpipe) {
        if ((value==null) || value.equals("")) {
            return; //<=-- we cant add a null or zero length string
        }
        //<=-- add an ampersand as the separator if we need it
        String pipe = (addpipe)? "&" : "";

        ReqBuff.append(pipe+name+"="+ URLEncoder.encode(value));
    }

    /**
     *  Method formats the authorization string and sends it to the gateway.
     *
     * @return    the parsed response from the gateway
     */
    public PaymentResponse sendTransaction() {
        return (PaymentResponse) authorize();
    }

    /**
     *  Method formats the authorization string and sends it to the gateway.
     *
     * @return    the parsed response from the gateway
     */
    public EProcessing2Response authorize() {
        //<==----------------------------------
        // BUILD REQUEST STRING
        //
        try {
            ReqBuff=new StringBuffer();
            String Swipe=null;
            
            //
            // Ensure that this is an "AUTH_CAPTURE" transaction.
            //
            if (!getType().equalsIgnoreCase("AUTH_CAPTURE")) {
                return new EProcessing2Response(makeEProcessing2Response("[Internall Errror] Invalid transaction type: eProcessing Network only supports type Sale (authorize+capture)",   "-1"));
            }
            //
            // The following fields are mandatory:
            //   1) Street Address
            //   2) ZIP
            //   3) Total
            //   4) Expiration
            //   5) Account Number
            //
            if (isNullOrZeroLengthString(getAddress()) || 
                isNullOrZeroLengthString(getZIP()) ||
                isNullOrZeroLengthString(getAmount()) ||
                isNullOrZeroLengthString(getExp()) ||
                isNullOrZeroLengthString(getLogin())) {
                return new EProcessing2Response(makeEProcessing2Response("[Internal Error] Missing required information. Required: Street Address, ZIP, Email, Account Number, Expiration and Total.",   "-4"));
            }
            
            //
            //  Now add amount to charge to the request string
            //
            addReqParam("Total",this.getAmount(),false);
            
            //
            // Expiration MM
            //
            addReqParam("ExpMonth",this.monthFromDate(this.getExp()),true);

            //
            // Expiration YY (year without its first two digits)
            //
            addReqParam("ExpYear",this.yearFromDate(this.getExp()).substring(2),true);

            //
            // Street address
            //
            addReqParam("Address",this.getAddress(),true);

            //
            // ZIP
            //
            addReqParam("Zip",this.getZIP(),true);

            //
            // Optional email
            //
            addReqParam("Email",this.getEmail(),true);
            
            //
            // Optional CVV
            //
            String cvv2 = getCardVerificationValue();
            if (!isNullOrZeroLengthString(cvv2)) {
                addReqParam("CVV2",cvv2,true);
                addReqParam("CVV2Type","1",true);
            }

            //
            // Send swipe data if present, otherwise the card number.
            //
            Swipe = getSwipeString(); 
            if (!isNullOrZeroLengthString(Swipe)) {
                FMPluginBroker.debug(this,ReqBuff.toString()+"&CardNo=SWIPE_DATA_XX&ePNAccount=XXXXX&Swiped=1");
                addReqParam("Swiped","1",true);
                addReqParam("CardNo",Swipe,true);
            } else {
                FMPluginBroker.debug(this,ReqBuff.toString()+"&CardNo=XXX&ePNAccount=XXXXX");
                addReqParam("CardNo",this.getCC(),true);
            }
            
            //
            // MerchantID == Account Id (required)
            //
            addReqParam("ePNAccount",this.getLogin(),true);
            
            //
            //<=-----------------------------------------------
            // <--- Put in CC Number after logging or debug line
            //
        } catch (Exception eXp) {
            String eString="Error while creating eProcessing2 request:"+eXp.getMessage();
            System.out.println(eString);
            return new EProcessing2Response(makeEProcessing2Response(eString,"-5"));
        }
        try {
            return new EProcessing2Response(
                processTransaction(((this.sendTestRequest())?TestHostname:LiveHostname),443,TestCGIPath,this.ReqBuff.toString(),null)
            );
        } catch (Exception exp) {
            System.out.println(exp);
            return new EProcessing2Response(makeEProcessing2Response("Exception thrown: "+exp.getMessage(),"-2"));
        }
    }

    /**
     *    Get an HTTPS url and post data to it, and
     *    then return the response.
     * @param  host     host name to communicate with using HTTPS
     * @param  port     https port
     * @param  path     path to resource to communicate with
     * @param  data     data to POST to the server
     * @param  referer  referer to use in the header
     * @return          response from the server
     * @throws IOException an IOException
     */
    private String processTransaction(String host, int port, String path, String data, String referer) throws IOException {
        InputStream reader = null;
        OutputStream writer = null;
        SSLSocket socket = null;
        SSLContext ctx = new SSLClientContext();
        //0x301 == TLS 1.0, 0x303 == TLS 1.2
        ctx.setAllowedProtocolVersions(0x301, 0x303);
        StringBuffer resp = new StringBuffer();
        try {
            socket = new SSLSocket(host, port, ctx);
            reader = socket.getInputStream();
            writer = socket.getOutputStream();
            String bodyProlog = "POST " + path + " HTTP/1.0\r\n" +
                "Host: " + host + "\r\n" +
                ((referer == null) ? "" : ("Referer: " + referer + "\r\n")) +
                "Content-Length: " + data.length() + "\r\n\r\n";
            writer.write((bodyProlog + data).getBytes());
            writer.flush();
            char[] buffer = new char[1024];
            int numRead = 0;
            InputStreamReader sReader = new InputStreamReader(reader);
            while (true) {
                try {
                    numRead = sReader.read(buffer, 0, buffer.length);
                    if (numRead == -1) {
                        break;
                    }
                    FMPluginBroker.debug(this,">>" + new String(buffer, 0, numRead));
                    resp.append(new String(buffer, 0, numRead));
                } catch (SocketException se) {
                    if (!se.getMessage().toLowerCase().endsWith("closed")) {
                        System.out.println("Read exception");
                        se.printStackTrace();
                    }
                    break;
                } catch (IOException ie) {
                    if (resp.length() == 0) {
                        System.out.println(ie.getMessage());
                        return ie.getMessage();
                    } else {
                        break;
                    }
                }
            }
            //close the socket - we have finished getting data.
            try {
                socket.close();
            } catch (IOException e) {}
        } catch (IOException e) {
            if (!e.getMessage().toLowerCase().endsWith("closed connection")) {
                System.out.println(e.getMessage());
            }
            if (resp.length() == 0) {
                throw e;
            }
            return resp.toString();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {}
            }
        }


        return stripHeaders(resp.toString());
    }

    /**
     *    Creates a response string when we have an exception
     *
     * @param  msg  the message to place in the response code
     * @return      The response string suitable for parsing by the EProcessing2Response parser
     */
    private String makeEProcessing2Response(String msg, String code) {
        String new_msg=msg.replace(',',' ');
        return "\"E"+new_msg+"\",\"Internal Error: "+code+"\",\"\"";
    }

    /**
     *  Removes the HTTP header from a raw server response.
     *
     * @param  s  String to strip header from
     * @return    The String without the HTTP header
     */
    private String stripHeaders(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }

        char[] c = s.toCharArray();
        int crlf = 0;
        int len = c.length - 1;

        for (int i = 0; i < len; i++) {
            if (c[i] == '\r' && c[i + 1] == '\n') {
                if (crlf == 1) {
                    return new String(c, i + 2, len - i - 1);
                } else {
                    crlf = 1;
                    i++;
                }
            } else {
                crlf = 0;
            }
        }

        return s;
    }


    /**
     *  Returns the name of the Gateway type
     *
     * @return    a String representation of the Gateway type
     */
    public String toString() {
        return "eProcessing2";
    }
}
