package com.synonex.ecomm;

import payment.AuthOnlyRequest;
import app.payment.CompletionRequest;
import payment.CreditRequest;
import payment.SaleRequest;
import payment.TransactionConnection;
import app.payment.TransactionRequest;
import app.payment.TransactionResponse2;
import payment.VoidRequest;

import com.synonex.fm.FMPluginBroker;

/**
 * <p><code>ESelectPlusGateway2</code> calls the Moneris e-Select Plus gateway services,
 * using eSelect Plus API; handles processing according to different transaction
 * types, when required.
 * </p>
 * <p>All processing is accomplished through the <code>buildRequest</code> method,
 * which validates inputs, converts certain values as required by ESelect Plus,
 * and submits the request to the gateway.</p>
 * <p>The caller's <code>ErrorMessage</code> value carries the api_token; when it is
 * empty, the <code>cancel_reason</code> value is used instead.</p>
 */
public class ESelectPlusGateway2 extends AbstractGateway
{
    // error messages used during validation of input parameters
    private static final String missingAccountNumberMsg = "Missing account number";
    private static final String missingExpirationMsg    = "Missing expiration date";
    private static final String missingOriginalTxnIdMsg = "Original Transaction ID required for this transaction type";
    private static final String missingApiTokenMsg =      "Missing api_token";
    private static final String missingStoreIdMsg =       "Missing store_id (login)";
    private static final String missingAmountMsg =        "Missing amount";

    /**
     * <P>Submit request to gateway; does required validation of input, calls the gateway
     * services, and returns the gateway response</P>
     * @return A <code>GatewayResponseBase</code> representing the results returned by the gateway
     */
    public GatewayResponseBase buildRequest()
    {
        // The api_token travels in the error message field. cancel_reason is the fallback when
        // that field is empty.
        String api_token    = getErrorMessage(); // the error message value carries the api_token
        String store_id     = getSerialNumber();
        String amount       = getAmount();
        String acctNum      = getCardNumber();
        String expDate      = getExpirationDate();
        String orderId      = getInvoiceNumber();
        // This fixed customer ID is sent with every request type.
        String cust_id      = "7";
        String txnId        = getOriginalTransactionId();

        try
        {
            // fall back to cancel_reason when no api_token was passed
            if (isEmpty(api_token))
                api_token = getCancelReason();

            amount  = formatAmount(amount);

            if (!isEmpty(expDate))
            {
                String exp_year = parseExpYear(expDate);
                String exp_month= parseExpMonth(expDate);

                // the gateway expects the expiration as YYMM, using the last two digits of the year
                exp_year = exp_year.substring(2);
                expDate = exp_year + exp_month;
            }

            FMPluginBroker.debug(this, "E-Select Plus gateway called");
            // The token is masked so it never appears in debug output.
            FMPluginBroker.debug(this, "API Token: " + (api_token == null ? null : "****"));
            FMPluginBroker.debug(this, "Store ID: " + store_id);
            FMPluginBroker.debug(this, "order_id: " + orderId);
            FMPluginBroker.debug(this, "Expiration: " + expDate);
            FMPluginBroker.debug(this, "Prior Tx Num: " + txnId);

            // check for an api_token first; this is required regardless of transaction type
            requireValue2(api_token, missingApiTokenMsg);

            // also let's check for a store ID
            requireValue2(store_id, missingStoreIdMsg);

            // Returning here gives the same "INTERNAL ERROR" response that a thrown validation
            // error produces.
            if (isEmpty(amount))
                return errorResponse(missingAmountMsg);

            String type         = getTransactionType();
            TransactionRequest request = null;

            // A missing transaction type is treated as a sale.
            if (type == null || type.equalsIgnoreCase("AUTH_CAPTURE"))
            {
                requireValue2(acctNum, missingAccountNumberMsg);
                requireValue2(expDate, missingExpirationMsg);
                request = new SaleRequest(orderId, amount, acctNum, expDate, cust_id);
            } else if (type.equalsIgnoreCase("AUTH_ONLY")) {
                requireValue2(acctNum, missingAccountNumberMsg);
                requireValue2(expDate, missingExpirationMsg);
                request = new AuthOnlyRequest(orderId, amount, acctNum, expDate, cust_id);
            } else {
                // Every type other than sale and auth-only refers to an earlier transaction, so
                // the original ID is checked before the type is examined further.
                requireValue2(txnId, missingOriginalTxnIdMsg);
                if (type.equalsIgnoreCase("CREDIT")) {
                    request = new CreditRequest(orderId, amount, txnId, cust_id);
                } else if (type.equalsIgnoreCase("VOID")) {
                    // A void carries no amount.
                    request = new VoidRequest(orderId, txnId, cust_id);
                } else if (type.equalsIgnoreCase("CAPTURE_ONLY") || type.equalsIgnoreCase("PRIOR_AUTH_CAPTURE")) {
                    request =  new CompletionRequest (orderId, amount, txnId, cust_id);
                } else {
                    return errorResponse("Unsupported transaction type: " + type);
                }
            }
            // Test mode is passed to the connection along with the store credentials.
            TransactionResponse2 ret = new TransactionConnection(store_id, api_token, request, isTestMode()).send();
            logDebug(this, "Moneris/EselectPlus Transaction Sent");            

            return new ESelectPlusResponse2(ret);
        }
         catch (Exception e)
        {
            e.printStackTrace ();
            // Every failure, including validation, becomes an ESelectPlusResponse2 with result 3
            // and the message prefixed by "INTERNAL ERROR: ".
            return errorResponse(e.getMessage ());
        }
     }

    // throws an exception if a required parameter is missing; the caller replaces the
    // gateway response with an error response carrying the exception message
    private void requireValue2(String value, String errmsg) throws Exception
    {
        // Throws so that all validation failures share the single catch in buildRequest.
        if (isEmpty(value))
        {
            throw new Exception(errmsg);
        }
    }

    // generate an error response object
    ESelectPlusResponse2 errorResponse(String error)
    {
        ESelectPlusResponse2 response = new ESelectPlusResponse2("INTERNAL ERROR: " + error);
        return response;
    }

    public String toString()
    {
        return "E-Select-Plus";
    }

}
