/*
 * Builds a check-payment request as a URL query, sends it with an HTTP GET and wraps the reply in
 * SelectCheckResponse2. sendRequest, reached through run or buildRequest, rebuilds queryBuffer
 * from the inherited transaction fields. It uses requireField for mandatory values and
 * appendParam, which drops empty values. A missing required value, a build failure or an I/O
 * failure is turned by errorResponse into reply text with ret_Reason and ret_Success=False, so the
 * caller gets a SelectCheckResponse2 instead of an exception. Several parameters are filled from
 * inherited getters whose names differ from the parameter.
 */
package com.synonex.ecomm;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

public class SelectCheckGateway2 extends AbstractGateway implements Runnable, IonGateParams
{
    final String gatewayUrl = "https://secure.selectpayment.com/GW2/GW2S1.asp";
    final String gatewayHost = "secure.selectpayment.com";
    final String gatewayPath = "/GW2/GW2S1.asp";

    final String gatewayPathSecondary = "/GW2/GW2S1.asp";
    protected URL url;
    protected StringBuffer queryBuffer = null;
    protected StringBuffer debugBuffer = null;


    /**
     * The first parameter is passed with usePrefix false so the query starts without an ampersand.
     * Keys and values are URL-encoded with the platform default encoding.
     */
    private void appendParam(String key, String val, boolean usePrefix)
    {
        if ((val == null) || val.equals(""))
            return;

        //Append the key/value plus the ampersand delimiter (except for the first param)
        queryBuffer.append((usePrefix ? "&" : "") + URLEncoder.encode(key) + "=" + URLEncoder.encode(val));

    }

    public void run()
    {
        sendRequest();
    }

    public GatewayResponseBase buildRequest()
    {
        return sendRequest();
    }

    public SelectCheckResponse2 sendRequest()
    {
        try
        {
            // A fresh buffer for each call keeps a repeated call from appending to the previous
            // query. queryBuffer is an instance field used by both run and buildRequest.
            queryBuffer = new StringBuffer();
            boolean usePrefix = false;

            try
            {
                //Populate the Query to send to the gateway

                appendParam("Action", "New", usePrefix);
                usePrefix = true;

                appendParam("gw_PaymentMethodID", "100", usePrefix);
                // Each requireField call stops the build at the first empty value, and its message
                // becomes the ret_Reason text. For example, an empty getCancelReason() gives
                // "ret_Reason=Missing Merchant ID".
                appendParam("gw_MerchantID",this.requireField(this.getCancelReason(), "Missing Merchant ID"), usePrefix);
                appendParam("gw_LocationID",this.requireField(this.getTransactionStatus(), "Missing Location ID"), usePrefix);
                appendParam("gw_Login",this.requireField(this.getSerialNumber(), "Missing Login ID"), usePrefix);
                appendParam("gw_Password",this.requireField(this.getLicenseKey(), "Missing Password"), usePrefix);
                appendParam("gw_Invoice",this.requireField(this.getInvoiceNumber(), "Missing Invoice Number"), usePrefix);
                appendParam("gw_Amount",this.requireField(this.getAmount(), "Missing payment amount"), usePrefix);
                appendParam("gw_HoldForApproval", this.requireField("False", "Missing HoldForApproval Value"), usePrefix);

                // When getBillingCountry() has a value, the customer is sent as a company with
                // that value as gw_CustLastName and no first name. For example, "Smith Co" gives
                // gw_CustIsCompany=True&gw_CustLastName=Smith+Co. Otherwise both last and first
                // name are required.
                if (this.isPresent(this.getBillingCountry()))
                {
//                	Business Customer
                    appendParam("gw_CustIsCompany", "True", usePrefix);
                    appendParam("gw_CustLastName", getBillingCountry(), usePrefix);
                }
                else
                {
//                	individual Customer
                    appendParam("gw_CustIsCompany", "False", usePrefix);
                    appendParam("gw_CustLastName", this.requireField(this.getLastName(), "Missing Last Name"), usePrefix);
                    appendParam("gw_CustFirstName", this.requireField(this.getFirstName(), "Missing First Name"), usePrefix);
                }
                appendParam("gw_CustSSN", this.getBillingPhone(), usePrefix);

                appendParam("gw_CustAddress1",this.requireField(this.getAddress(), "Missing Street Address"), usePrefix);
                appendParam("gw_CustCity",this.requireField(this.getCity(), "Missing City"), usePrefix);
                appendParam("gw_CustState",this.requireField(this.getState(), "Missing State"), usePrefix);
                appendParam("gw_CustPostalCode",this.requireField(this.getZipCode(), "Missing Postal Code"), usePrefix);
                appendParam("gw_CustDayPhone",this.requireField(this.getPhone(), "Missing Daytime Phone"), usePrefix);

                appendParam("gw_CustAccountType",this.requireField(this.getShippingAmount(), "Missing Account type [Checking or Savings]"), usePrefix);
                appendParam("gw_CustRoutingNumber",this.requireField(this.getCustomerReference(), "Missing Bank Routing Number"), usePrefix);
                appendParam("gw_CustAccountNum",this.requireField(this.getMemo(), "Missing Bank Account Number"), usePrefix);
                appendParam("gw_CustBankName",this.requireField(this.getCompany(), "Missing Bank Name"), usePrefix);

                // From here on the fields are optional, and appendParam leaves out any that are
                // null or empty.
                appendParam("gw_CustPayeeID", this.getShippingName(), usePrefix);
                appendParam("gw_CustCountry", this.getShippingAddress(), usePrefix);
                appendParam("gw_CustDLState", this.getExternalRef(), usePrefix);
                appendParam("gw_CustDLNumber", this.getTip(), usePrefix);
                appendParam("gw_CustEmail", this.getEmail(), usePrefix);
                appendParam("gw_CustCheckNumber", this.getOrderDescription(), usePrefix);
            }
            catch (ProcessingException pe)
            {
                //ret_Reason=GW2 Check test with input tags...
                //ret_Success=True
                //ret_Approved=True
                //ret_Message=Pre-validated check # 20884170
                //ret_Progress=Amount>100.0/Routing>222382728/Account//
                //ret_TransactionNumber=
                //ret_AuthNumber=
                //ret_CVV2=
                //ret_AVSCode=
                //ret_Invoice=SPGW20145487893217
                //ret_BalanceAmount=
                //ret_TaxAmount=
                //ret_FinanceAmount=
                //ret_DueDate=
                //ret_EarlyPayoffAmount=
                //ret_Ticket=
                return errorResponse(pe.getMessage());
            }



        }
        catch (Exception e)
        {
            // Catches failures other than ProcessingException during the build, such as runtime
            // exceptions, and reports them with a "Plug-in Error: " prefix.
            String errText = "Plug-in Error: " + e.getMessage();

            System.out.println(errText);

            return errorResponse(errText);
        }

        try
        {
            StringBuffer postResponse = null;

            // The whole query goes in the URL of a GET to gatewayUrl, and the body argument is
            // empty.
            postResponse = this.sendHttp("GET", this.gatewayUrl + "?" + queryBuffer.toString(), "", null);

            return new SelectCheckResponse2(postResponse.toString());
        }
        catch (MalformedURLException mue)
        {
            mue.printStackTrace();
            return errorResponse(mue.getMessage());
        }
        catch (ProtocolException pe)
        {
            pe.printStackTrace();
            return errorResponse(pe.getMessage());

        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            return errorResponse(ioe.getMessage());
        }
    }

    /**
     * Produces reply text in the same line-based key=value form that SelectCheckResponse2 is given
     * for a gateway reply. For example, errDesc "Missing City" gives "ret_Reason=Missing
     * City\r\nret_Success=False\r\n".
     */
    private SelectCheckResponse2 errorResponse(String errDesc)
    {
        StringBuffer sb = new StringBuffer();
        //ret_Reason=SelectRecurring method parameter missing [MerchantID]
        //ret_Action=New
        //ret_Success=False
        sb.append("ret_Reason=" + errDesc + "\r\n");
        sb.append( "ret_Success=False\r\n");
        return new SelectCheckResponse2(sb.toString());
    }
    /**
     * Returns the value unchanged when it is non-null and non-empty. Otherwise it throws
     * ProcessingException carrying err as its message.
     */
    private String requireField(String val, String err) throws ProcessingException
    {
        if (val != null && !val.equals(""))
            return val;
        else
            throw new ProcessingException(err);
    }

    private boolean isPresent(String val)
    {
        return (val != null && !val.equals(""));
    }

    public String toString()
    {
        return "SelectCheck";
    }

}
