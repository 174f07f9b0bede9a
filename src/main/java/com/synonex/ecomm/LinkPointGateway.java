/*
 * Sends a card transaction to LinkPoint: buildRequest delegates to authorize, which stores the
 * charge-type code in a field, makes sure the merchant's DER key and certificate files exist,
 * builds a JRequest and a JOrder from the inherited request data, adds one order item and submits
 * them through JPayment. The returned JCharge is stored on a LinkPointResponse, and any exception
 * instead produces result code 3 with its message. The code field must be set before buildOrder
 * runs, because VOID (9) skips the order details and the charge total. Merchant files are looked
 * up in the JavaCompanion.dir directory when that system property is set, otherwise in the plugin
 * preferences directory.
 */
package com.synonex.ecomm;

import telvofen.ssl.JCharge;
import telvofen.ssl.JOrder;
import telvofen.ssl.JOrderItem;
import telvofen.ssl.JPayment;
import telvofen.ssl.JRequest;

import com.synonex.ecomm.pem.PemToDerConverter;
import com.synonex.fm.FMPluginBroker;

import java.io.File;
import java.io.IOException;

/**
 * e-Commerce gateway support for LinkPoint.
 * <p>
 * Maps the gateway request data to LinkPoint request and order objects.
 */
public class LinkPointGateway extends AbstractGateway {

    /**
     * Test mode selects the staging host and also sets port 1129 in buildRequest2; otherwise the
     * secure host is used with the port JRequest already holds.
     */
    final String stagingHost = "staging.linkpt.net";
    final String secureHost  = "secure.linkpt.net";

    /**
     * Charge-type codes passed to setChargeType; transactionCode uses 0 for AUTH_CAPTURE and
     * unrecognised types, 3 for CREDIT and 9 for VOID.
     */
    private final int authOnlyCode = 1;
    private final int priorAuthCaptureCode = 2;

    /**
     * Charge-type code of the transaction in progress; authorize sets it first, and both authorize
     * and buildOrder read it. It stays on the instance until the next call.
     */
    private int transactionType3 = 0;

    /**
    * Sends the transaction to LinkPoint and returns the response.
    */
    public GatewayResponseBase buildRequest() {
        logMessage("sendTransaction", "Creating LinkPoint Transaction", false);
        return authorize();
    }

    /**
    * Maps the request data, submits it to the gateway services and handles errors.
    */
    public LinkPointResponse authorize() {
        JRequest jrequest;
        LinkPointResponse returnObject = new LinkPointResponse();
        try {
            // Must run before buildOrder, which reads this field to decide whether to fill in the
            // order details.
            transactionType3 = transactionCode();

            // make sure the key and certificate files exist, converting a PEM file if needed
            ensureCertificates(getSerialNumber() == null ? null : getSerialNumber().trim());
            // ensureCertificates has already run, so the DER files that resolveMerchantFile checks
            // inside buildRequest2 exist whenever a PEM file could be converted.
            jrequest = buildRequest2();
            logMessage("authorize", "Request created", false);
            JOrder jorder = buildOrder();
            logMessage("authorize", "Order created", false);

            // 9 is the VOID charge type
            if (transactionType3 != 9){
                jrequest.setChargeTotal(toAmount(getAmount()));
                // The subtotal is what remains after tax and shipping, which buildOrder has
                // already set; for example an amount of 100.00 with tax 8.00 and shipping 5.00
                // gives a subtotal of 87.0.
                jorder.setSubtotal(jrequest.getChargeTotal() - jorder.getTax() - jorder.getShipping());
            }

            // A single item carrying the full amount is added for every type, VOID included.
            jorder.addItems(buildOrderItem());

            logMessage("authorize", "Order Item created", false);

            logTransaction(jrequest, jorder);

            JPayment payment = new JPayment();
            JCharge transactionResult = payment.processTransaction(jrequest, jorder);

            logMessage("authorize", "Response from LinkPoint server received: Result = "
                    + transactionResult.getApproved() + " - " + transactionResult.getError()
                    + "; Order # = " + transactionResult.getOrdernum(), false);

            // The native charge is handed to the response object whatever its approval result;
            // only exceptions lead to the error path below.
            returnObject.setNativeResponse(transactionResult);

        }
        catch (Exception ex)
        {
            // Catches the IOException from ensureCertificates, the LinkPointException from the
            // builders and the NumberFormatException from toAmount alike.
            logMessage("LinkPoint:authorize", ex.getMessage(), true);
            // 3 = error
            returnObject.setResultCode(3);
            returnObject.setResponse("Plugin Error: " + ex.getMessage());
        }
        return returnObject;
    }

    /**
     * Builds the LinkPoint request: store, charge type, host, card and address data,
     * and the merchant's certificate and key files.
     * @return the populated <code>JRequest</code>
     */

    private JRequest buildRequest2() throws LinkPointException
    {
        JRequest jRequest = new JRequest();

        try {
            String store = getSerialNumber();

            // A null or empty store ID fails before any request field is set; the trimmed value
            // serves as both the config file name and the merchant file-name prefix.
            if (store == null || store.length() == 0) {
                throw new LinkPointException("Missing merchant store ID (login id)");
            }
            store = store.trim();

            jRequest.setConfigFile(store);

            //Setting Charge Type
            jRequest.setChargeType(transactionCode());

            jRequest.setHost(isTestMode() ? stagingHost : secureHost);
            System.out.println("USING PORT: " + jRequest.getPort());
            if (isTestMode() == true)
                jRequest.setPort((short) 1129);

            // Card information for the Transaction

            jRequest.setCardNumber( getCardNumber());
            // parseExpMonth and parseExpYear come from AbstractGateway; a failure there is wrapped
            // by the last catch below.
            jRequest.setExpMonth(parseExpMonth(getExpirationDate()));

            // LinkPoint Expiration Year Format

            String expYear = parseExpYear(getExpirationDate());
            // A four-digit year keeps only its last two digits, while a value of two characters or
            // fewer is sent unchanged.
            if (expYear.length() > 2){
                expYear = expYear.substring(2);
            }
            jRequest.setExpYear(expYear);

            String referenceNum = getOriginalTransactionId();

            // The reference number is only set when an original transaction ID is present, so new
            // sales carry none.
            if (referenceNum != null && referenceNum.length() > 0){
                jRequest.setReferenceNumber(referenceNum);
            }

            // Setting Email, Zip, Address

            jRequest.setEmail(getEmail());
            jRequest.setZip(getZipCode());
            jRequest.setAddr(getAddress());

            // Certificates to be used by LinkPoint

            jRequest.setCertfile(resolveMerchantFile(store, 1).getCanonicalPath());
            // resolveMerchantFile throws LinkPointException when a file is missing or unreadable;
            // the first catch logs that and rethrows it unchanged.
            jRequest.setKeyfile(resolveMerchantFile(store, 2).getCanonicalPath());
        }
        catch (LinkPointException kf) {
            logMessage("createJRequest", kf.getMessage(), true);
            kf.fillInStackTrace();
            throw kf;
        }
        catch (ProcessingException pr) {
            logMessage("createJRequest", pr.getMessage(), true);
            // Other failures are rewrapped as LinkPointException carrying only the original
            // message.
            throw new LinkPointException(pr.getMessage());
        }
        catch (Exception e) {
            logMessage("createJRequest", e.getMessage(), true);
            throw new LinkPointException(e.getMessage());
        }
        return jRequest;
    }

    // Create JOrder object with required merchant information

    private JOrder buildOrder() throws LinkPointException{
        JOrder jorder = new JOrder();

        try{
            // The order ID is set for every type; for VOID (9) it is the only order value.
            jorder.setOid(getInvoiceNumber());

            // the remaining order values are not set for VOID (9) transactions

            if (transactionType3 != 9){
                jorder.setUserid(getShippingName());
                jorder.setBname(getFirstName() + " " + getLastName());      // Billing Name
                jorder.setBcompany(getBillingCountry());         // Billing Company
                jorder.setPhone(getPhone());

                jorder.setFax(getShippingPhone());
                jorder.setBaddr1(getAddress());
                jorder.setBcity(getCity());

                jorder.setBstate(getState());
                jorder.setBzip(getZipCode());
                jorder.setBcountry(getShippingAddress());

                jorder.setSname(getPurchaseOrder() + " " + getShippingFee());// Shipping Name

                jorder.setSaddr1(getCustomerIp());           // Shipping Address

                jorder.setScity(getTax());
                jorder.setSstate(getDiscount());

                jorder.setSzip(getFreight());
                jorder.setScountry(getTrackingNumber());

                // These go through toAmount, so an empty or null value becomes 0.0 and non-numeric
                // text throws, which the catch rethrows as LinkPointException.
                jorder.setShipping(toAmount(getMiddleName()));
                jorder.setTax(toAmount(getShippingCountry()));
                jorder.setVattax(toAmount(getBatchId()));
            }
        }

        catch (Exception e){
            logMessage("createJOrder", e.getMessage(), true);
            throw new LinkPointException(e.getMessage());
        }
        return jorder;
    }

    // Creates the JOrderItem
    private JOrderItem buildOrderItem() throws LinkPointException {
        JOrderItem jOrderItem = new JOrderItem();

        try{
            // Any exception in this block is dropped, and the item keeps whatever fields were set
            // before the failure.
            jOrderItem.setItemNumber(1);
            jOrderItem.setItemID(getComment());

            jOrderItem.setDescription(getComment());
            jOrderItem.setPrice(toAmount(getAmount()));
            jOrderItem.setQuantity(1);
        }
        catch (Exception ex) {
        }

        return jOrderItem;
    }

    /**
     * Locates the merchant's certificate file (identifier 1) or key file (any other identifier)
     * in the preferences directory, or in the JavaCompanion.dir directory when that property is set.
     * @return the readable file
     * @throws LinkPointException if the file is missing or cannot be read
     */

    private File resolveMerchantFile(String gwName,int identifier) throws LinkPointException{

        String keyFileName = "";
        String certFileName = "";

        File keyFile = null;
        File certFile = null;
        String folder = System.getProperty("JavaCompanion.dir");
        // Same directory rule as in ensureCertificates, so both methods look at the same files.
        File jarFile = (folder == null) ? FMPluginBroker.getPreferencesDir() : new File(folder);

        // Identifier 1 selects the certificate and any other value the key; for example a store ID
        // of 1234 gives 1234cert.der or 1234key.der.
        if (identifier == 1)
            keyFileName = gwName + "cert.der";
        else
            keyFileName = gwName + "key.der";

        keyFile = new File(jarFile, keyFileName);

        try {

            // Existence is checked before readability, so a missing file always reports not found.
            if (!keyFile.exists()){
                String errMessage = "LinkPoint key or certicate file not found"
                        +" (using name: "+keyFileName+")";
                System.out.println(errMessage);
                throw new LinkPointException(errMessage);
            }
            else if (!keyFile.canRead()){
                String errMessage = "LinkPoint key or certicate file cannot be read"
                        +" (using name: "+keyFileName+")."
                        +" Check file permissions.";
                System.out.println(errMessage);
                throw new LinkPointException(errMessage);
            } else {
                logMessage("getMerchantFile","Filepath: " + keyFile.getName(), false);
                logMessage("getMerchantFile","Filepath: " + keyFile.getCanonicalPath(), false);
                
            }

        }
            catch (IOException ie) {
                // getCanonicalPath can throw; that error is also reported as LinkPointException.
                logMessage("getMerchantFileLocation", ie.getMessage(), true);
                // getCanonicalPath in the debug log can throw IOException; it is reported through
                // the same exception type as a missing file.
                throw new LinkPointException(ie.getMessage());
            }
            return keyFile;
        }
        /**
        * @return Returns the transaction code
        */
        private int transactionCode()
        {
            // Matching is exact and case-sensitive, so lowercase names fall back to 0 like unknown
            // types.
            int returnTransactionType = 0;

            String transType    = getTransactionType();

            if (transType.equals("AUTH_CAPTURE"))
                returnTransactionType = 0;
            else if(transType.equals("AUTH_ONLY"))
                returnTransactionType = authOnlyCode;
            else if(transType.equals("CREDIT"))
                returnTransactionType = 3;
            else if(transType.equals("PRIOR_AUTH_CAPTURE"))
                returnTransactionType = priorAuthCaptureCode;
            else if(transType.equals("VOID"))
                returnTransactionType = 9;
            else
                returnTransactionType = 0; // AUTH_CAPTURE Transaction
            return returnTransactionType;
        }

        private double toAmount(String amount) throws NumberFormatException{
            double db = 0.00;
            try{
                // an empty amount counts as zero
                if (amount == null || amount.length() == 0) amount = "0.00";
                // For example, "12.50" gives 12.5; a parse failure is rethrown with a fixed
                // message that does not include the input.
                db = new Double(amount).doubleValue();
            }

            catch (NumberFormatException nf) {
                throw new NumberFormatException("Unable to convert an amount for this transaction to numeric value");
            }
            return db;
        }

         private void logTransaction(JRequest jRequest, JOrder jorder){
            // Nothing is built or printed unless the plugin's debug flag is on.
            if (FMPluginBroker._debug == false){
                return;
            }
            FMPluginBroker.debug(this, "Dumping Linkpoint transaction:");
            // The card number is replaced by asterisks, or printed as null when absent.
            FMPluginBroker.debug(this, "CC = " + (jRequest.getCardNumber() == null ? null : "****"));
            FMPluginBroker.debug(this, "ExMon = " + jRequest.getExpMonth());
            FMPluginBroker.debug(this, "ExYear = " + jRequest.getExpYear());
            FMPluginBroker.debug(this, "Type = " + jRequest.getChargeType());
            FMPluginBroker.debug(this, "RefNum = " + jRequest.getReferenceNumber());
            FMPluginBroker.debug(this, "ConfigFile = " + jRequest.getConfigFile());

            FMPluginBroker.debug(this, "Tax = " + jorder.getTax());
            FMPluginBroker.debug(this, "Shipping = " + jorder.getShipping());
            FMPluginBroker.debug(this, "Total = " + jRequest.getChargeTotal());
            FMPluginBroker.debug(this, "Email = " + jRequest.getEmail());
            FMPluginBroker.debug(this, "Zip = " + jRequest.getZip());
            FMPluginBroker.debug(this, "Addrs = " + jRequest.getAddr());

        }

        private void logMessage(String theMethod, String msg, boolean isError)
        {
            try
            {
                // Errors always go to standard output, while other messages appear only in debug
                // mode; any exception while logging is ignored.
                if (isError == true)  {
                    System.out.println (msg + " @ " + theMethod);
                } else {
                    if (FMPluginBroker._debug == false)
                        return;
                    FMPluginBroker.debug(this, msg + " @ " + theMethod);
                }
            }
            catch (Exception ex2) {
            }
        }
        /**
        * <p>Checks the LinkPoint directory for the merchant's files.</p>
        *
        * <ul>
        *    <li>If both &lt;merchantname&gt;key.der and &lt;merchantname&gt;cert.der exist,
        *    nothing is done.</li>
        *    <li>If the key file is missing, a PEM file named &lt;merchantname&gt;.pem must exist,
        *    otherwise an exception is thrown.</li>
        * </ul>
        *
        * <p>In all other cases the PEM file is converted to the der format files.</p>
        *
        */
        private void ensureCertificates(String  storeId) throws IOException
        {
            File jarFile    = null;

            // A missing system property falls back to the plugin preferences directory.
            String folder = System.getProperty("JavaCompanion.dir");

            if (folder == null)
            {
                jarFile = FMPluginBroker.getPreferencesDir();
            } else {
                jarFile = new File(folder);
            }

            logMessage("CheckPEMFile", "Searching for LinkPoint files in " + jarFile.getCanonicalPath(), false);

            // String.valueOf turns a null storeId into the text null in each file name.
            StringBuffer kyFileBuff = new StringBuffer(String.valueOf(storeId)).append("key.der");
            StringBuffer crtFileBuff = new StringBuffer(String.valueOf(storeId)).append("cert.der");
            String key = kyFileBuff.toString();
            String cert = crtFileBuff.toString();

            File keyFile    =   new File(jarFile, key);
            File certFile   =   new File(jarFile, cert);

            // Only when both DER files exist does the method return early; if the key exists but
            // the certificate does not, control falls through to the conversion.
            if (keyFile.exists())
            {
                logMessage("CheckPEMFile", "Found key file for " + storeId, false);
                if (certFile.exists()) {
                    logMessage("CheckPEMFile", "Found Certificate file for " + storeId, false);
                    return;
                }
            } else {
                logMessage("CheckPEMFile", "key file for " + storeId + " not found, looking for PEM file.", false);

                StringBuffer pemFileBuff = new StringBuffer(String.valueOf(storeId)).append(".pem");
                String pem = pemFileBuff.toString();
                File novaFile = new File(jarFile, pem);

                // Without a key file and without a PEM file the method throws, and authorize
                // reports the message as an error result.
                if (!novaFile.exists())
                {
                    throw new IOException("Cannote find LinkPoint PEM file named " + storeId + ".pem in the FileMaker Java Extensions Directory");
                }
            }

            logMessage("CheckPEMFile", "Found PEM file for " + storeId, false);
            // The converter receives the store ID and the same directory used for the lookups
            // above.
            PemToDerConverter.convertPemFile(storeId, jarFile);
        }

        public String toString()
        {
        return "LinkPoint";
        }
}
