/*
 * Runs one card transaction through the JPayment API: runAuthorization maps the transaction type
 * to a numeric charge type, makes sure key and certificate files exist for the merchant, builds a
 * JRequest and a JOrder holding one JOrderItem, and hands them to processTransaction. The returned
 * JCharge is stored in a PsiGateResponse; an exception instead sets result code 3 and a 'Plugin
 * Error:' message rather than propagating. The chargeType and voidTransaction fields are set at
 * the start of runAuthorization and read later by the builders, so that order matters. Key
 * material lives as DER files named after the merchant ID, converted from a PEM file when missing.
 */
package com.synonex.ecomm;

import telvofen.ssl.JCharge;
import telvofen.ssl.JOrder;
import telvofen.ssl.JOrderItem;
import telvofen.ssl.JPayment;
import telvofen.ssl.JRequest;

import com.synonex.fm.FMPluginBroker;

import java.io.File;
import java.io.IOException;

/**
 * Sends transactions to PSIGate through the TelvoFen SSL API.
 */
public class PsiGateTransaction extends AbstractGateway {

	/**
	 * Both hosts have the same value, so test mode does not change the host; it only adds the
	 * result flag set for test voids.
	 */
	final String liveHost = "secure.psigate.com";
	final String testHost = "secure.psigate.com";

	/**
	 * Numeric charge type from getChargeType: 0 sale, 1 authorize only, 2 prior-auth capture, 3
	 * credit, 9 void.
	 */
	private int chargeType = 0;
	private boolean voidTransaction = false;

	/**
	 * Selectors for getMerchantFile; any value other than CERT_FILE_TYPE selects the key file.
	 */
	private final int CERT_FILE_TYPE = 1;
	private final int KEY_FILE_TYPE = 2;

	public GatewayResponseBase buildRequest() {
		log("sendTransaction", "Creating PSIGate Transaction", false);

		return runAuthorization();
	}

	public PsiGateResponse runAuthorization() {

		PsiGateResponse response = new PsiGateResponse();

		try {
			// Both fields must be set before createRequest and createOrder run, since those read
			// voidTransaction to skip card and address data.
			chargeType = getChargeType();
			voidTransaction = (chargeType == 9);

			// A null serial number is passed as null, and string concatenation in checkPemFiles
			// then looks for names such as nullkey.der; createRequest rejects the missing ID only
			// afterwards.
			checkPemFiles(this.getSerialNumber() == null ? null : this.getSerialNumber().trim());

			JRequest request = createRequest();
			log("authorize", "Request created", false);

			JOrder order = createOrder();
			log("authorize", "Order created", false);

			if (chargeType != 9) {
				// Voids send no amount. Otherwise the subtotal is what remains after tax and
				// shipping: an amount of 100.00 with tax 8.00 and shipping 5.00 gives a subtotal
				// of 87.0.
				request.setChargeTotal(parseAmount(this.getAmount()));

				order.setSubtotal(request.getChargeTotal() - order.getTax()
						- order.getShipping());
			}

			// The single item is added for voids as well.
			order.addItems(createOrderItem());
			log("authorize", "Order Item created", false);

			// Written only in debug mode, after every field has been set.
			dumpTransaction(request, order);

			JPayment handler = new JPayment();
			JCharge charge = handler.processTransaction(request, order);
			log("authorize", "Response from PSIGate server received: Result = "
					+ charge.getApproved() + " - " + charge.getError()
					+ "; Order # = " + charge.getOrdernum(), false);

			// The JCharge is handed to the response as returned.
			response.setNativeResponse(charge);
		} catch (Exception e) {
			log("PSIGate:authorize", e.getMessage(), true);
			// Any exception, from a missing file to a bad amount or a failed send, yields result
			// code 3 with the message prefixed by 'Plugin Error: '.
			response.setResultCode(3);
			response.setResponse("Plugin Error: " + e.getMessage());
		}

		return response;
	}

	private JRequest createRequest() throws TransactionException {
		JRequest request = new JRequest();

		try {

			String merchantID = getSerialNumber();
			// The merchant ID is required: it names the config file and is the prefix of both DER
			// file names.
			if (merchantID == null || merchantID.length() == 0) {
				throw new TransactionException(
						"Missing merchant store ID (login id)");
			}
			merchantID = merchantID.trim();

			request.setConfigFile(merchantID);
			// Computed again from the transaction type rather than read from chargeType; both give
			// the same number.
			request.setChargeType(getChargeType());

			request.setHost(isTestMode() ? testHost : liveHost);

			// In test mode a void is given result 1 before sending.
			if (isTestMode() && voidTransaction) {
				request.setResult(1);
			}

			if (!voidTransaction) {
				request.setCardNumber(getCardNumber());

				request.setExpMonth(parseExpMonth(getExpirationDate()));

				String ccExpYearString = parseExpYear(getExpirationDate());

				// A longer year keeps only what follows its first two characters, so a four-digit
				// year becomes its last two digits; a year of two characters or fewer is sent
				// unchanged.
				if (ccExpYearString.length() > 2)
					ccExpYearString = ccExpYearString.substring(2);

				request.setExpYear(ccExpYearString);

				String referenceNumber = this.getOriginalTransactionId();
				// The reference number is set only when the original transaction id is non-empty.
				if (referenceNumber != null && referenceNumber.length() > 0)
					request.setReferenceNumber(referenceNumber);

				request.setEmail(this.getEmail());

				request.setZip(this.getZipCode());

				request.setAddr(this.getAddress());

			}

			/*
			 * Set transaction certificates
			 */
			request.setCertfile(this.getMerchantFile(merchantID, CERT_FILE_TYPE)
					.getCanonicalPath());
			// Both file paths are resolved last, so a missing or unreadable file fails the request
			// after the other fields are already set.
			request.setKeyfile(this.getMerchantFile(merchantID, KEY_FILE_TYPE)
					.getCanonicalPath());

		} catch (TransactionException te) {
			log("createJRequest", te.getMessage(), true);
			// fillInStackTrace records the current stack in the exception, so its trace points
			// here rather than where it was first thrown; the same object is then rethrown.
			te.fillInStackTrace();
			throw te;
		} catch (ProcessingException pe) {
			log("createJRequest", pe.getMessage(), true);
			// Other failures are rewrapped as TransactionException, keeping only the message.
			throw new TransactionException(pe.getMessage());
		} catch (Exception e) {
			log("createJRequest", e.getMessage(), true);
			throw new TransactionException(e.getMessage());
		}

		return request;
	}

	private JOrder createOrder() throws TransactionException {
		JOrder order = new JOrder();

		try {
			// The invoice number is the order id for every type, including voids.
			order.setOid(this.getInvoiceNumber());

			if (!voidTransaction) {
				order.setUserid(this.getShippingName());
				order.setBname(this.getFirstName() + " " + this.getLastName());
				// Billing and shipping fields take their values from the getters named here, for
				// example bcompany from getBillingCountry and scity from getTax.
				order.setBcompany(this.getBillingCountry());

				order.setPhone(this.getPhone());
				order.setFax(this.getShippingPhone());

				order.setBaddr1(this.getAddress());
				order.setBcity(this.getCity());
				order.setBstate(this.getState());
				order.setBzip(this.getZipCode());
				order.setBcountry(this.getShippingAddress());

				order.setSname(this.getPurchaseOrder() + " "
						+ this.getShippingFee());
				order.setSaddr1(this.getCustomerIp());
				order.setScity(this.getTax());
				order.setSstate(this.getDiscount());
				order.setSzip(this.getFreight());
				order.setScountry(this.getTrackingNumber());

				// Shipping, tax and VAT tax are parsed with parseAmount, so an empty value counts
				// as 0.0 and a non-numeric one aborts the order.
				order.setShipping(parseAmount(getMiddleName()));
				order.setTax(parseAmount(this.getShippingCountry()));
				order.setVattax(parseAmount(this.getBatchId()));
			}

		} catch (Exception e) {
			// Any failure, such as the NumberFormatException from parseAmount, becomes a
			// TransactionException with the same message.
			log("createJOrder", e.getMessage(), true);
			throw new TransactionException(e.getMessage());
		}

		return order;
	}

	private JOrderItem createOrderItem() throws TransactionException {

		JOrderItem orderItem = new JOrderItem();

		try {

			// One item carries the whole amount: item number 1, quantity 1, price equal to the
			// transaction amount, and the comment used as both id and description.
			orderItem.setItemNumber(1);
			orderItem.setItemID(this.getComment());
			orderItem.setDescription(this.getComment());
			orderItem.setPrice(parseAmount(getAmount()));
			orderItem.setQuantity(1);

		} catch (Exception e) {
		}

		// Exceptions above are caught with no action, so the item is returned with whatever fields
		// were set before a failure.
		return orderItem;
	}

	private File getMerchantFile(String merchantID, int fileType)
			throws TransactionException {

		/*
		 * Look for the file in the plugin preferences directory
		 */
		String fileName = "";
		String appendName = "";
		String errorMsg = null;

		File merchantFile = null;

		merchantFile = FMPluginBroker.getPreferencesDir();

		if (fileType == CERT_FILE_TYPE) {
			appendName = "cert";
		} else { // KEY_FILE_TYPE
			appendName = "key";
		}
		// The name is the merchant ID, then cert or key, then .der: ID m1 gives m1cert.der and
		// m1key.der.
		fileName = merchantID + appendName + ".der";

		// Always looks in the preferences directory, even when checkPemFiles searched the
		// directory named by the JavaCompanion.dir property.
		File finalFile = new File(merchantFile, fileName);
		// A missing or unreadable file is printed and thrown as TransactionException, so no
		// request is built without both files.
		if (!finalFile.exists()) {
			errorMsg = "PSIGate key or certicate file not found (using name: "
					+ fileName + ")";
			System.out.println(errorMsg);
			throw new TransactionException(errorMsg);
		} else if (!finalFile.canRead()) {
			errorMsg = "PSIGate key or certicate file cannot be read (using name: "
					+ fileName + "). Check file permissions.";
			System.out.println(errorMsg);
			throw new TransactionException(errorMsg);
		} else {
			try {
				// The bare name and the canonical path are both logged in debug mode; failing to
				// resolve the path also aborts with TransactionException.
				log("getMerchantFile", "Filepath: " + finalFile.getName(), false);
				log("getMerchantFile", "Filepath: "
						+ finalFile.getCanonicalPath(), false);
			} catch (IOException e) {
				log("getMerchantFileLocation", e.getMessage(), true);
				throw new TransactionException(e.getMessage());
			}
		}

		return finalFile;
	}

	private int getChargeType() {

		String transactionType = getTransactionType();

		// Matching is case-sensitive and unknown types fall back to 0, so 'void' in lower case is
		// sent as a sale; a null type throws NullPointerException.
		if (transactionType.equals("AUTH_CAPTURE"))
			return 0;
		else if (transactionType.equals("AUTH_ONLY"))
			return 1;
		else if (transactionType.equals("CREDIT"))
			return 3;
		else if (transactionType.equals("PRIOR_AUTH_CAPTURE"))
			return 2;
		else if (transactionType.equals("VOID"))
			return 9;
		else
			return 0;

	}

	private double parseAmount(String amount) throws NumberFormatException {
		try {
			// Null or empty amounts count as zero, so "" gives 0.0 and "12.50" gives 12.5.
			if (amount == null || amount.length() == 0)
				amount = "0.00";

			return new Double(amount).doubleValue();
		} catch (NumberFormatException nfe) {
			// The new message does not name the field or the value that failed.
			throw new NumberFormatException(
					"Unable to convert an amount for this transaction to numeric value");
		}
	}

	private void dumpTransaction(JRequest request, JOrder order) {
		// Nothing is written unless debug is on; the card number is never printed, only the fixed
		// text CC = XXX.
		if (!(FMPluginBroker._debug))
			return;

		FMPluginBroker.debug(this, "Dumping PSIGate transaction:");
		FMPluginBroker.debug(this, "CC = XXX");
		FMPluginBroker.debug(this, "ExMon = " + request.getExpMonth());
		FMPluginBroker.debug(this, "ExYear = " + request.getExpYear());
		FMPluginBroker.debug(this, "Type = " + request.getChargeType());
		FMPluginBroker.debug(this, "RefNum = " + request.getReferenceNumber());
		FMPluginBroker.debug(this, "ConfigFile = " + request.getConfigFile());
		FMPluginBroker.debug(this, "Tax = " + order.getTax());
		FMPluginBroker.debug(this, "Shipping = " + order.getShipping());
		FMPluginBroker.debug(this, "Total = " + request.getChargeTotal());
		FMPluginBroker.debug(this, "Email = " + request.getEmail());
		FMPluginBroker.debug(this, "Zip = " + request.getZip());
		FMPluginBroker.debug(this, "Addrs = " + request.getAddr());
	}

	private void log(String method, String message, boolean isError) {
		try {
			// Errors always go to standard output, other messages only in debug mode; exceptions
			// from logging are ignored so that logging cannot interrupt a transaction.
			if (isError)
				System.out.println(message + " @ " + method);
			else {
				if (FMPluginBroker._debug)
					FMPluginBroker.debug(this, message + " @ " + method);
			}
		} catch (Exception e) {
			
		}
	}

	private void checkPemFiles(String prefix) throws IOException {
		File preferencesDirectory = null;
		File pemFile = null;

		// The JavaCompanion.dir system property, when set, replaces the preferences directory for
		// this check only.
		String directory = System.getProperty("JavaCompanion.dir");
		if (directory == null)
			preferencesDirectory = FMPluginBroker.getPreferencesDir();
		else
			preferencesDirectory = new File(directory);

		log("CheckPEMFile", "Searching for PSIGate files in "
				+ preferencesDirectory.getCanonicalPath(), false);

		File keyFile = new File(preferencesDirectory, prefix + "key.der");
		File certificateFile = new File(preferencesDirectory, prefix + "cert.der");

		// With both DER files present there is nothing to do. A key file without a certificate
		// falls through to conversion without checking that the PEM file exists.
		if (keyFile.exists()) {

			log("CheckPEMFile", "Found key file for " + prefix, false);
			if (certificateFile.exists()) {
				log("CheckPEMFile", "Found Certificate file for " + prefix, false);
				return;
			}
		} else {
			log("CheckPEMFile", "key file for " + prefix
					+ " not found, looking for PEM file.", false);
			// With no key file a PEM file named prefix.pem is required; otherwise IOException is
			// thrown, which runAuthorization reports as result code 3.
			pemFile = new File(preferencesDirectory, prefix + ".pem");
			if (!pemFile.exists())
				throw new IOException("Cannote find PSIGate PEM file named "
						+ prefix + ".pem in the FileMaker Java Extensions Directory");
		}

		/*
		 * DER files incomplete... convert the PEM file...
		 */
		log("CheckPEMFile", "Found PEM file for " + prefix, false);
		// Conversion is attempted with the same prefix and directory that were searched above.
		com.synonex.ecomm.pem.PemToDerConverter
				.convertPemFile(prefix, preferencesDirectory);
	}
}
