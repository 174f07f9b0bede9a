package com.synonex.ecomm;

import com.synonex.magstripe.StripeParseException;
import com.synonex.magstripe.MagStripeParser;
import com.synonex.ecomm.card.CreditCardValidator;
import com.synonex.fm.FMPluginBroker;
import com.synonex.fm.FileMakerPlugin;
import com.synonex.fm.UserCanceledException;

import iaik.security.random.MetaSeedGenerator;
import iaik.security.random.SeedGenerator;

import java.io.File;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The purpose of this class is to interface a FileMaker product with a
 * Payment processing network, such as Authorize.net.
 *
 * @see com.synonex.fm
 * @see com.synonex.fm.FileMakerPlugin
 */
public final class AuthnetFM extends FileMakerPlugin implements AuthorizeNetParams {

	/** Prefix of the plug-in's external function names */
	public final String JCPREFIX = "CCAU-";
	
	/** The product ID */
	public final String JC_PRODID = "C";
	
	/** This static final is used as the key file name */
	public static final String JC_KF = "CCAuthorize.key";
	
	public final int JC_TEMP = 20;
	
	/** Message reported when the user cancels */
	private final String userCanceledMessage = "User Canceled. WARNING: transaction may have completed!! Please check your transaction batch.";
	
	/** defaults to false; set from the plugin.CCAuth.debugProtocol property */
	protected static boolean debugProtocol = false;
	
	/** payment network string */
	private final String authnetNetwork = "AUTHNET";

	/** payment network string */
	private final String authnetCpNetwork = "AUTHNETCP";
	
	/** payment network string */
	private final String planetPaymentNetwork = "PLANETPAYMENT";

	/** payment network string */
	private final String eprocessingNetwork = "EPROCESSING";

	/** payment network string */
	private final String eprocessing2Network = "EPROCESSING2";

	/** payment network string */
	private final String signioNetwork = "SIGNIO";

	/** payment network string */
	private final String verisignNetwork = "VERISIGN";

	/** payment network string */
	private final String verisign2Network = "VERISIGN2";

	/** payment network string */
	private final String linkpointNetwork = "LINKPOINT";

	/** payment network string */
	private final String eSelectNetwork = "E-SELECT";
	
	/** payment network string */
	private final String eSelectPlusNetwork = "E-SELECT-PLUS";
	
	/** payment network string */
	private final String bofaNetwork = "BOFA";
	
	/** payment network string */
	private final String ralbenorNetwork = "RALBENOR";
	
	/** payment network string */
	private final String gochargeitNetwork = "GOCHARGEIT";

	/** payment network string */
	private final String psigateNetwork = "PSIGATE";

	/** payment network string */
	private final String directoneNetwork = "DIRECTONE";

	/** payment network string */
	private final String selectcheckNetwork = "SELECTCHECK";

	/** payment network string */
	private final String surepayNetwork = "SUREPAY";

	/** payment network string */
	private final String echoNetwork = "ECHO";
	
	/** payment network string */
	private final String iongateNetwork = "IONGATE";
	
	/** payment network string */
	private final String bluepayNetwork = "BLUEPAY";
	
	/** payment network string */
	private final String achdirectNetwork = "ACHDIRECT";

	/** payment network string */
	private final String ematternsNetwork = "EMATTERS";

	/** payment network string */
	private final String efsnetNetwork = "EFSNET";

	/** payment network string */
	private final String viaklixNetwork = "VIAKLIX";

	/** payment network string */
	private final String protxNetwork = "PROTX";
	
	/** payment network string */
	private final String worldpayNetwork = "WORLDPAY";
	
	/** payment network string */
	private final String nelixNetwork = "NELIX";

	/** payment network string */
	private final String skipjackNetwork = "SKIPJACK";

	/** payment network string */
	private final String mercurypayNetwork = "MERCURYPAY";

	/** payment network string */
	private final String paradataNetwork = "PARADATA";

	/** request field key: Account Login ID */
	private final String loginKey				= "X_LOGIN";

	/** Paradata Account Token */
	private final String paradataAccountTokenKey = "X_PARADATA_ACCOUNT_TOKEN";

	/** request field key: Account Password */
	private final String passwordKey			= "X_PASSWORD";

	/** request field key: Transaction Amount */
	private final String amountKey				= "X_AMOUNT";

	/** request field key: Original Amount */
	private final String originalAmountKey		= "X_ORIGINAL_AMOUNT";

	/** request field key: Transaction Test Request Indicator */
	private final String testRequestKey		= "X_TEST_REQUEST";

	/** request field key: Credit Card Number */
	private final String cardNumKey				= "X_CARD_NUM";

	/** request field key: Expiration Date */
	private final String expDateKey				= "X_EXP_DATE";

	/** request field key: Invoice Number */
	private final String invoiceNumKey			= "X_INVOICE_NUM";

	/** request field key: Customer ID */
	private final String custIdKey				= "X_CUST_ID";

	/** request field key: comment about transaction */
	private final String descriptionKey			= "X_DESCRIPTION";

	/** request field key: Transaction Type */
	private final String typeKey				= "X_TYPE";

	/** request field key: First Name */
	private final String firstNameKey			= "X_FIRST_NAME";

	/** request field key: Last name */
	private final String lastNameKey			= "X_LAST_NAME";

	/** request field key: Customer billing address */
	private final String addressKey				= "X_ADDRESS";

	/** request field key: Customer Bank Routing Code */
	private final String bankAbaCodeKey			= "X_BANK_ABA_CODE";

	/** request field key: Customer Bank Account Number */
	private final String bankAcctNumKey			= "X_BANK_ACCT_NUM";

	/** request field key: Customer Bank Account Type */
	private final String bankAcctTypeKey		= "X_BANK_ACCT_TYPE";

	/** request field key: Customer Bank Name */
	private final String bankNameKey			= "X_BANK_NAME";

	/** request field key: Payment Method */
	private final String methodKey				= "X_METHOD";

	/** request field key: Customer billing city*/
	private final String cityKey				= "X_CITY";

	/** request field key: Customer billing state */
	private final String stateKey				= "X_STATE";

	/** request field key: Customer billing company */
	private final String companyKey				= "X_COMPANY";

	/** request field key: Customer billing zip code*/
	private final String zipKey					= "X_ZIP";

	/** request field key: Customer billing country*/
	private final String countryKey				= "X_COUNTRY";

	/** request field key: Customer email address */
	private final String emailKey				= "X_EMAIL";

	/** request field key: Customer Email */
	private final String emailCustomerKey             = "X_EMAIL_CUSTOMER";

	/** request field key: Merchant Email */
	private final String emailMerchantKey             = "X_EMAIL_MERCHANT";

	/** request field key: Customer fax number */
	private final String faxKey					= "X_FAX";

	/** request field key: Customer phone number */
	private final String phoneKey				= "X_PHONE";

	/** request field key: Customer purchase order number */
	private final String poNumKey				= "X_PO_NUM";

	/** request field key: Customer shipping address */
	private final String shiptoAddressKey		= "X_SHIPTO_ADDRESS";

	/** request field key: Customer shipping city*/
	private final String shiptoCityKey			= "X_SHIPTO_CITY";

	/** request field key: Customer shipping state */
	private final String shiptoStateKey			= "X_SHIPTO_STATE";

	/** request field key: Customer shipping zip code*/
	private final String shiptoZipKey			= "X_SHIPTO_ZIP";

	/** request field key: Customer shipping country*/
	private final String shiptoCountryKey		= "X_SHIPTO_COUNTRY";

	/** request field key: Customer Shipping First Name */
	private final String shiptoFirstNameKey		= "X_SHIPTO_FIRSTNAME";

	/** request field key: Customer Shipping Last Name */
	private final String shiptoLastNameKey		= "X_SHIPTO_LASTNAME";

	/** request field key: Customer Shipping Company */
	private final String shiptoCompanyKey		= "X_SHIPTO_COMPANY";

	/** request field key: Customer freight charge*/
	private final String freightKey				= "X_FREIGHT";

	/** request field key: Customer tax*/
	private final String taxKey					= "X_TAX";

	/** request field key: Customer duty charge*/
	private final String dutyKey				= "X_DUTY";

	/** request field key: Customer tax exempt digit*/
	private final String taxExemptKey			= "X_TAX_EXEMPT";

	/** request field key: Transaction ID */
	private final String transIdKey				= "X_TRANS_ID";

	/** request field key: Authorization Code */
	private final String authCodeKey			= "X_AUTH_CODE";

	/** request field key: Partner ID */
	private final String partnerKey		= "X_PARTNER";

	/** request field key: Vendor ID */
	private final String vendorKey		= "X_VENDOR";

	/** request field key: Card Verification Code */
	private final String cvv2Key			= "X_CVV2";

	/** request field key: Card Swipe */
	private final String swipeKey       		= "X_SWIPE";

	/** request field key: Swipe Track (Track 1) */
	private final String track1Key           	= "X_TRACK1";

	/** request field key: Swipe Track (Track 2) */
	private final String track2Key          	= "X_TRACK2";

	/** request field key: Merchant ID */
	private final String merchantIdKey          = "X_MERCHANT_ID";

	/** request field key: Location ID */
	private final String locationIdKey          = "X_LOCATION_ID";

	/** request field key: Drivers License State */
	private final String driversLicenseStateKey = "X_DRIVERS_LICENSE_STATE";

	/** request field key: Referer */
	private final String referrerUrlKey        	= "X_REFERRER_URL";

	/** request field key: Encryption Key */
	private final String encryptionKeyKey        = "X_ENCRYPTION_KEY";
	
	/** request field key: Start Date */
	private final String startDateKey          	= "X_START_DATE";

	/** request field key: Issue Number */
	private final String issueNumberKey        	= "X_ISSUE_NUMBER";

	/** request field: Currency */
	private final String currencyKey        	= "X_CURRENCY";

	/** request field: Optional Check Number */
	private final String checkNumberKey        	= "X_CHECK_NUMBER";

	/** request field: Optional Drivers License Number */
	private final String driversLicenseKey      = "X_DRIVERS_LICENSE";

	/** request field: Optional Check Type */
	private final String checkTypeKey        	= "X_CHECK_TYPE";

	/** request field: Optional MICR Number */
	private final String micrNumberKey        	= "X_MICR_NUMBER";

	/** request field: Optional Name on Check */
	private final String nameOnCheckKey        	= "X_NAME_ON_CHECK";

	/** request field: (Optional) Social Security Number */
	private final String ssNumberKey        	= "X_SS_NUMBER";
	
	/** request field: (Optional) Date of Birth */
	private final String dobKey        			= "X_DOB";
	
	/** Payee Field (Optional) */
	private final String payeeKey        		= "X_PAYEE";
	
	/** name of Configuration parameter specifying payment network */
	private final String paymentNetworkKey = "X_PAYMENT_NETWORK";

	public static final int maxFieldLength = 17;
	
	/** field delimiter */
	public String delimiter = "|";

	/** field delimiter */
	public final String responseDelimiter = "|";
	public final String adcDelimCharacterKey = "x_ADC_Delim_Character";
	
	public static final String pluginName = "CCAuthorize";
	public static final String pluginVersion = "3.5.3";
	public static final int bufferSize = 512;
	
	public static final String pluginUrl = "http://www.plugin-vendor.example/";
	public static final String pluginDescription = "Cross-platform, e-Commerce Plug-in for FileMaker Pro.";
	public static final String copyrightNotice = "Copyright 1999-2004 Example Vendor. All rights reserved.";
	public static final String pluginProductName = pluginName;
	public static final String defaultGatewayProperty = "ccauthorize.default.gateway";
	final String newTransactionCommand       = "NewTransaction";
	final String addParameterCommand         = "AddParameter";
	final String sendTransactionCommand      = "SendTransaction";
	final String creditCardTypeCommand       = "CreditCardType";
	final String creditCardValidateCommand   = "CreditCardValidate";
	final String getResponseCommand       	 = "GetResponse";
	final String longVersionCommand          = "LongVersion";
	final String shortVersionCommand       	 = "ShortVersion";
	final String shortVersionName       	 = "ShortVersion";
	public final String noResponseMessage    = "ERR: No response object found. Did you call ." + JCPREFIX + sendTransactionCommand + " yet?";
	
	/*************************************************************************************/	
	
	protected static final String debugProtocolProperty = "plugin.CCAuth.debugProtocol";
	protected static Properties pluginProperties = null;
	protected static String defaultGateway = null;
	
	/** contains the request parameters of the open Transaction */
	protected Hashtable transactionParams	= null;
	
	 /** delimiter character */
	protected String adcDelimCharacter		= "|";

	/** contains the response object to a Transaction */
	volatile GatewayResponseBase response = null;

	/** the thread running the open transaction; only its answer is accepted by setResponse */
	volatile Thread transactionThread = null;

	// class initializer for static variables
	static {		
		// If the properties cannot be read, the class still loads. debugProtocol stays false and
		// no default gateway is set.
		try {
			pluginProperties = FMPluginBroker.JCGetProperties("CCAuthorize" + ".properties");	
			String debugStr  = pluginProperties.getProperty(debugProtocolProperty, null);	
			if (debugStr != null) {
				// Boolean.valueOf gives true only for "true" in any case. Every other value turns
				// protocol debugging off.
				debugProtocol = Boolean.valueOf(debugStr).booleanValue();
			}	
			defaultGateway = pluginProperties.getProperty(defaultGatewayProperty, null);	
		} catch(Exception ex) {
			System.err.println("Error reading CCAuthorize properties!");
			ex.printStackTrace();
		}
		
		/* rename the old key file to CCAuthorize.key if only the old one exists */
		try {
			File prefsDir = FMPluginBroker.getPreferencesDir();
			File oldKey = new File(prefsDir, "Example Vendor CCAuth.key");
			File newKey = new File(prefsDir, JC_KF);
			// The rename happens only when the new key file is absent, so an existing
			// CCAuthorize.key is never overwritten. A failed rename is ignored.
			if (oldKey.exists() && !newKey.exists()) {
				oldKey.renameTo(newKey);
			}
		} catch (Exception ex) {}
		
		// initialize the SSL transport
		try {
			// A failure to initialize SSL is only logged. The plug-in still loads, and later
			// transactions meet the failure at send time.
			HttpsRequest2.initSsl();
		} catch (Exception ex) {
			System.err.println("Exception thrown initializing SSL transport: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/* ============================================================================== */
	/*				METHODS 															  */
	/* ============================================================================== */
	
	/**
	 * creates a new Transaction object
	 */
	private String createTransaction(String s)
	{
		Vector v = parseParameters(s, delimiter, true);
		transactionParams = new Hashtable();
		// Resetting these keeps a delimiter choice or response from an earlier transaction from
		// leaking into the new one. Until SendTransaction runs, the response getters report that
		// no response exists.
		adcDelimCharacter = responseDelimiter;
		synchronized (this) {
			transactionThread = null;
			response = null;
		}
		
		String network = authnetNetwork;  // default to authorize.net
		
		// With no argument the network stays at the built-in default and no validation is done.
		if (v.size() > 0) {
			network = (String) v.elementAt(0);
			
			// A configured default gateway replaces whatever network the caller passed. It still
			// has to pass the check below. It applies only when an argument was given, because an
			// empty call keeps the built-in default.
			if (defaultGateway != null) {
				network = defaultGateway;
					String nl = System.getProperty("line.separator", "\r");	
			    	debug(this, nl + nl + "WARNING: using default gateway [" + defaultGateway + "] configured in " 
			    			+ pluginName + ".properties (property name: " + defaultGatewayProperty + ")" + nl + nl);
			}
			
			// Names are compared ignoring case but without trimming, so a name with surrounding
			// spaces is rejected here even though it is trimmed when stored.
			if ( (! network.equalsIgnoreCase(authnetNetwork)) &&
				 (! network.equalsIgnoreCase(authnetCpNetwork)) &&
				 (! network.equalsIgnoreCase(planetPaymentNetwork)) &&
				 (! network.equalsIgnoreCase(eprocessingNetwork)) &&
				 (! network.equalsIgnoreCase(eprocessing2Network)) &&
				 (! network.equalsIgnoreCase(verisignNetwork)) &&
				 (! network.equalsIgnoreCase(linkpointNetwork)) &&
				 (! network.equalsIgnoreCase(gochargeitNetwork)) &&
				 (! network.equalsIgnoreCase(bofaNetwork)) &&
				 (! network.equalsIgnoreCase(eSelectNetwork)) &&
				 (! network.equalsIgnoreCase(eSelectPlusNetwork)) &&
				 (! network.equalsIgnoreCase(psigateNetwork)) &&
				 (! network.equalsIgnoreCase(directoneNetwork)) &&
				 (! network.equalsIgnoreCase(selectcheckNetwork)) &&
				 (! network.equalsIgnoreCase(surepayNetwork)) && 
				 (! network.equalsIgnoreCase(echoNetwork)) &&
				 (! network.equalsIgnoreCase(iongateNetwork)) &&
				 (! network.equalsIgnoreCase(bluepayNetwork)) &&
				 (! network.equalsIgnoreCase(achdirectNetwork)) &&
				 (! network.equalsIgnoreCase(ematternsNetwork)) &&
				 (! network.equalsIgnoreCase(efsnetNetwork)) &&
				 (! network.equalsIgnoreCase(ralbenorNetwork)) &&
				 (! network.equalsIgnoreCase(protxNetwork)) &&
				 (! network.equalsIgnoreCase(worldpayNetwork)) &&
				 (! network.equalsIgnoreCase(nelixNetwork)) &&
				 (! network.equalsIgnoreCase(skipjackNetwork)) &&
				 (! network.equalsIgnoreCase(mercurypayNetwork)) &&
				 (! network.equalsIgnoreCase(paradataNetwork)) &&
				 (! network.equalsIgnoreCase(viaklixNetwork)) ) {
				
				debug(this, "Invalid or unsupported payment network selected: " + network);
				return "ERR: Invalid payment network specified. Use one of the supported networks: {" +
								    authnetNetwork + ", " + authnetCpNetwork + ", " + planetPaymentNetwork
								  + ", " + eprocessingNetwork + ", " + eprocessing2Network + ", " + bofaNetwork 
								  + ", " + verisignNetwork + ", " + linkpointNetwork
								  + ", " + gochargeitNetwork + ", " + psigateNetwork   + ", " + ralbenorNetwork
								  + ", " + directoneNetwork  + ", " + selectcheckNetwork
								  + ", " + surepayNetwork + ", " + echoNetwork + ", " + iongateNetwork
								  + ", " + bluepayNetwork + ", "+ achdirectNetwork + ", " + ematternsNetwork + ", " + efsnetNetwork 
								  + ", " + viaklixNetwork
								  + ", " + protxNetwork + ", " + worldpayNetwork + ", " + nelixNetwork + ", " + skipjackNetwork 
								  + ", " + mercurypayNetwork
								  + ", " + paradataNetwork
								  + ", " + eSelectPlusNetwork
								  + ", " + eSelectNetwork;
			}
			
			debug(this, "Using payment network: " + network);
		}
				
		/* set the X_PAYMENT_NETWORK parameter */	
		transactionParams.put(paymentNetworkKey, network.toUpperCase().trim());
		
		// The message names the network that was used, which is the configured default gateway
		// when one is set.
		s = "OK: ";
		return s + network + " Transaction Created";
	}
	
	/**
	 * creates a new Transaction object
	 */
	public String jcNewTransaction(String s)
	{
		return createTransaction(s);
	}
	
	/**
     * adds the parameter to the transaction object
     */
	private String addParameters(String s){
		Vector v = parseParameters(s, delimiter, true);
		
		// The open transaction is checked before the argument count, so calling this without a
		// transaction always reports the missing NewTransaction first.
		if (transactionParams == null) {
			return "ERR: " + JCPREFIX + newTransactionCommand + " must be called first (no transaction open).";
		} 
		
		if (v.size() == 0) {
			return "ERR: No parameters specified in AuthNet-" + addParameterCommand;
		}
		
		String thisparam, value, key;
		int eqplace;
		for(int x=0; x < v.size(); x++) {
			thisparam = (String) v.elementAt(x);
			// Parameters without '=' or with '=' as the first character have no key and are
			// skipped silently. The value is split at the first '=' only, so it may itself contain
			// '='. For example "amount = 12.50" becomes key X_AMOUNT, value "12.50".
			if( (eqplace = thisparam.indexOf("=")) > 0) {
				value = thisparam.substring(eqplace+1).trim();
				key = thisparam.substring(0,eqplace).trim();
				// The prefix check ignores case, so "x_login" is not prefixed twice. It is
				// upper-cased when stored below.
				if(! key.toUpperCase().startsWith("X_")) {
					// coerce the key;
					key = "X_" + key;
				}

				// a caller-supplied delimiter key suppresses the default one
				if (key.equalsIgnoreCase(adcDelimCharacterKey)) {
					// Any value other than responseDelimiter stored here stops performTransaction
					// from adding the default delimiter parameter.
					adcDelimCharacter = key;
				} else if (key.equalsIgnoreCase(expDateKey)) {
					/* keep only the digits of expDate */
					value = extractDigits(value);
				}
				// Keys are stored upper-case, so a later parameter with the same name in any case
				// replaces the earlier value.
				transactionParams.put(key.toUpperCase(), value);
			}
		}
		return "OK: Parameter(s) Added";
	}
	
	/**
     * adds the parameter to the transaction object
     */
	public String jcAddParameter(String s)
	{
		return addParameters(s);
	}
	
	/**
	 * performs the submission of transaction data to the payment gateway
	 * and receives the response
	 * 
	 */
	private String performTransaction(String s){
		/* declare	local variables */
		int defaultTimeout = 60;
		int timeout = defaultTimeout;
		
		/* create a vector to contain all the individual Name/Value pairs */
		Vector parms = parseParameters(s, delimiter, true);
		
		if (transactionParams == null) {
			return "ERR: " + JCPREFIX + newTransactionCommand + " must be called first (no transaction open).";
		} 
			
		try {
			/* check for explicit timeout -- 60 is default */
			if (parms.size() > 0) {
				try {
					timeout = Integer.parseInt( (String) parms.elementAt(0));	
					// Negative values fall back to 60 seconds, but 0 is kept.
					if (timeout < 0) timeout = defaultTimeout;
				} catch (NumberFormatException ex) {
					// A non-numeric timeout returns before the progress dialog is opened or
					// anything is sent.
					return "ERR: Invalid timeout value passed to " + sendTransactionCommand + ": "
							+ (String) parms.elementAt(0);
				}
			}
		
			OpenProgressDialog( (short) 0,
								"Sending Authorization to secure server...",
								"CCAuthorize (C) 1999-2001 Example Vendor.");
			
			// The default delimiter is added only while no caller-supplied delimiter parameter has
			// been seen since NewTransaction.
			if (adcDelimCharacter.equals(responseDelimiter)) {
				transactionParams.put(adcDelimCharacterKey, responseDelimiter);
			}
			
			/* electronic transaction objects */
			AbstractGateway etransaction = null;
			
			/* get the Payment Network Info */
			String network = (String) transactionParams.get(paymentNetworkKey);
			// createTransaction always stores a network, so this fallback matters only if the
			// entry was removed.
			if (network == null) network = authnetNetwork;
			
			// These comparisons can be exact because createTransaction stores the network
			// upper-cased and trimmed. Any name not matched here, including AUTHNET and
			// PLANETPAYMENT, falls to the last branch.
			if (network.equals(eSelectPlusNetwork) || network.equals(eSelectNetwork)) {
				etransaction = new ESelectPlusGateway2();
				etransaction.setErrorMessage((String) transactionParams.get(paradataAccountTokenKey));
			}
			else if (network.equals(signioNetwork) || network.equals(verisignNetwork)) {
				etransaction = new PayflowProProcessor();
			}
			else if (network.equals(linkpointNetwork)) {
				etransaction = new LinkPointGateway();
			}
			else if (network.equals(psigateNetwork)) {
				etransaction = new PsiGateTransaction();
			}
			else if (network.equals(bofaNetwork)) {
				etransaction = new BofAGateway();
			}
			else if (network.equals(gochargeitNetwork)) {
				etransaction = new GoChargeItGateway();
			}
			else if (network.equals(directoneNetwork)) {
				etransaction = new SecurePayGateway();
			}
			else if (network.equals(selectcheckNetwork)) {
				etransaction = new SelectCheckGateway2();
			}
			else if (network.equals(surepayNetwork)) {
				etransaction = new SurePayProcessor();
			}
			else if (network.equals(echoNetwork)) {
				etransaction = new EchoGateway2();
			}
			else if (network.equals(iongateNetwork)) {
				etransaction = new IonGateTransaction();
			}
			else if (network.equals(bluepayNetwork)) {
				etransaction = new BluePayTransaction();
				
			}
			else if (network.equals(achdirectNetwork)) {
				etransaction = new AchDirectProcessor();
			}
			else if (network.equals(ematternsNetwork)) {
				etransaction = new EMattersRequest();			
			}
			else if (network.equals(efsnetNetwork)) {
				etransaction = new EfsNetTransaction();		
			}
			else if (network.equals(ralbenorNetwork)) {
				etransaction = new RalbeNorProcessor();
			}
			else if (network.equals(eprocessingNetwork)) {
				etransaction = new EProcessingGateway2();
			}
			else if (network.equals(eprocessing2Network)) {
				etransaction = new EProcessing2Gateway2();
			}
			else if (network.equals(viaklixNetwork)) {
				etransaction = new ViaKlixGateway2();
			}
			else if (network.equals(protxNetwork)) {
				// no gateway is created for PROTX
			}
			else if (network.equals(worldpayNetwork)) {
				etransaction = new WorldpayGateway2();
			}
			else if (network.equals(nelixNetwork)) {
				etransaction = new NelixGateway2();
			}
			else if (network.equals(authnetCpNetwork)) {
				etransaction = new AuthorizeNetGateway();
			}
			else if (network.equals(skipjackNetwork)) {
				etransaction = new SkipjackGateway2();
			}
			else if (network.equals(mercurypayNetwork)) { 
				etransaction = new MercuryPayGateway();  
			}
			else if (network.equals(paradataNetwork)) { 
				etransaction = new ParadataProcessor();  
				// The account token is read from the open transaction and handed to the gateway.
				etransaction.setErrorMessage((String) transactionParams.get(paradataAccountTokenKey));
			}
			else {
				// This is the default gateway for every network without its own branch.
				etransaction = new AuthnetGateway2();
			}
			
			etransaction.setAddress2((String) transactionParams.get(referrerUrlKey));
			
			/* set gateway timeout in seconds */
			etransaction.setProtocolVersion(String.valueOf(timeout));
			
			/* set the Account ID and Password/LicenseKey */
			etransaction.setSerialNumber((String) transactionParams.get(loginKey));
			etransaction.setLicenseKey((String) transactionParams.get(passwordKey));
			
			/* add the parameters */
			etransaction.setAmount((String) transactionParams.get(amountKey));
			etransaction.setReferenceId((String) transactionParams.get(originalAmountKey));
			
			etransaction.setTestMode((String) transactionParams.get(testRequestKey));
			
			etransaction.setCardNumber((String) transactionParams.get(cardNumKey));
			etransaction.setExpirationDate((String) transactionParams.get(expDateKey));
			etransaction.setInvoiceNumber((String) transactionParams.get(invoiceNumKey));
			
			etransaction.setShippingName((String) transactionParams.get(custIdKey));
			
			etransaction.setFirstName((String) transactionParams.get(firstNameKey));
			etransaction.setLastName((String) transactionParams.get(lastNameKey));
			
			etransaction.setTransactionType((String) transactionParams.get(typeKey));
			etransaction.setComment((String) transactionParams.get(descriptionKey));
			etransaction.setAddress((String) transactionParams.get(addressKey));
			etransaction.setBillingCountry((String) transactionParams.get(companyKey));
			
			etransaction.setCustomerReference((String) transactionParams.get(bankAbaCodeKey));
			etransaction.setMemo((String) transactionParams.get(bankAcctNumKey));
			etransaction.setShippingAmount((String) transactionParams.get(bankAcctTypeKey));
			etransaction.setCompany((String) transactionParams.get(bankNameKey));
			
			etransaction.setCity((String) transactionParams.get(cityKey));
			etransaction.setState((String) transactionParams.get(stateKey));
			etransaction.setZipCode((String) transactionParams.get(zipKey));
			etransaction.setShippingAddress((String) transactionParams.get(countryKey));
			etransaction.setEmail((String) transactionParams.get(emailKey));
			
			etransaction.setShippingZip((String) transactionParams.get(emailMerchantKey));
			etransaction.setShippingCity((String) transactionParams.get(emailCustomerKey));
			
			etransaction.setShippingPhone((String) transactionParams.get(faxKey));
			etransaction.setPhone((String) transactionParams.get(phoneKey));
			etransaction.setFax((String) transactionParams.get(poNumKey));
			
			etransaction.setCustomerIp((String) transactionParams.get(shiptoAddressKey));
			etransaction.setTax((String) transactionParams.get(shiptoCityKey));
			etransaction.setDiscount((String) transactionParams.get(shiptoStateKey));
			etransaction.setFreight((String) transactionParams.get(shiptoZipKey));
			etransaction.setTrackingNumber((String) transactionParams.get(shiptoCountryKey));
			etransaction.setPurchaseOrder((String) transactionParams.get(shiptoFirstNameKey));
			etransaction.setShippingFee((String) transactionParams.get(shiptoLastNameKey));
			etransaction.setDescription((String) transactionParams.get(shiptoCompanyKey));
			
			etransaction.setMiddleName((String) transactionParams.get(freightKey));
			etransaction.setShippingCountry((String) transactionParams.get(taxKey));
			etransaction.setBatchId((String) transactionParams.get(dutyKey));
			etransaction.setMerchantNote((String) transactionParams.get(taxExemptKey));
			
			etransaction.setOriginalTransactionId((String) transactionParams.get(transIdKey));
			etransaction.setTaxAmount((String) transactionParams.get(authCodeKey));
			etransaction.setPaymentMethod((String) transactionParams.get(methodKey));
			
			etransaction.setOrderDescription((String) transactionParams.get(checkNumberKey));
			etransaction.setTip((String) transactionParams.get(driversLicenseKey));
			etransaction.setBillingName((String) transactionParams.get(micrNumberKey));
			etransaction.setCardholderName((String) transactionParams.get(nameOnCheckKey));
			etransaction.setBillingPhone((String) transactionParams.get(ssNumberKey));
			etransaction.setPrefix((String) transactionParams.get(dobKey));
	
			etransaction.setClientId((String) transactionParams.get(encryptionKeyKey));
			etransaction.setCurrencyCode((String) transactionParams.get(startDateKey));
			etransaction.setMerchantKey((String) transactionParams.get(issueNumberKey));
			etransaction.setMerchantLogin((String) transactionParams.get(currencyKey));
			etransaction.setBillingNote((String) transactionParams.get(partnerKey));
			etransaction.setAuthCode((String) transactionParams.get(vendorKey));
			
			etransaction.setCvv((String) transactionParams.get(cvv2Key));
		
			etransaction.setCustomerCountry((String) transactionParams.get(checkTypeKey));
			
			etransaction.setRegion((String) transactionParams.get(swipeKey));
			etransaction.setSignature((String) transactionParams.get(track1Key));
			etransaction.setReference((String) transactionParams.get(track2Key));
			etransaction.setCancelReason((String) transactionParams.get(merchantIdKey));
			etransaction.setTransactionStatus((String) transactionParams.get(locationIdKey));
			etransaction.setExternalRef((String) transactionParams.get(driversLicenseStateKey));
			etransaction.setDeliveryDate((String) transactionParams.get(payeeKey));
		
			/* set all the name value pairs: plugin only */
			etransaction.setParameters(transactionParams);
              
			try {
				UpdateProgressDialog("Waiting for authorization response...", null, -1);
			} catch (UserCanceledException uc) {
				setErrorResponse(userCanceledMessage);
				// setErrorResponse has just assigned response, so it is not null here. The
				// transaction thread has not been started at this point.
				return String.valueOf(response.getResultCode());
			}
			
			// run the transaction on its own thread; the thread hands the
			// response back through setResponse. Wait at most timeout seconds.
			Thread th = new TransactionThread(etransaction, this);
			transactionThread = th;
			th.start();
			
			// wait for response
			try {
				// The wait is timeout * 1000 milliseconds, so 60 gives 60000. A timeout of 0
				// passes the check above, and join(0) then waits with no limit. Above 2147483
				// seconds the product overflows to a negative int, join throws
				// IllegalArgumentException, and the outer catch turns that into an error response.
				th.join(timeout * 1000);
				debug(this, "Finished waiting for Transaction thread.");
				
				// A response handed back by the thread wins even if the thread is still running,
				// so a late timeout never replaces a real answer.
				if (response != null) {
					return String.valueOf(response.getResultCode());
				}
		
				/* this means we timed out */
				if (th.isAlive()) {
					debug(this, "Transaction did not complete before timeout!!!");
					if (response == null) {
						response = new AuthnetResponse("3,1,3,"
							+ "Couldn't reach payment network before timeout exceeded. WARNING: transaction"
							+ " may have completed!! Please check your Transaction batch." + ","
							+ "00000,P,");
					}
				}
					
			} catch (InterruptedException ex2) {
				// An interrupted wait still leaves an error response in place, so the check after
				// this block returns its result code.
				try {
					UpdateProgressDialog("Transaction Interrupted!", null, -1);
					setErrorResponse("[Plugin Warning]Internal Error, " + ex2 + 
							". WARNING: transaction may have completed!! Please check your Transaction batch.");
				} catch (UserCanceledException uc) {
					setErrorResponse(userCanceledMessage);
				}
			}
			
			if (response != null) { 
				return String.valueOf(response.getResultCode());
			}
		} catch (Exception ex) {
			setErrorResponse("ERR: " + ex.toString());
			// response was set on the line above, so reading it cannot see null even when the
			// exception came before any gateway was chosen.
			return String.valueOf(response.getResultCode());
		} finally {
			// This runs on every exit from the try, including the early return for a bad timeout,
			// which happens before the dialog is opened.
			CloseProgressDialog();  /* MUST always be called */
		}
		
		// Reached only when the thread finished within the timeout yet left response null, for
		// example by passing null to setResponse.
		setErrorResponse("[Plugin Warning] Unknown Internal Error;" + 
				 "  WARNING: transaction may have completed!! Please check your Transaction batch.");
		return String.valueOf(response.getResultCode());
	}
	
	/**
	 * sends a transaction (commits)
	 */
	public String jcSendTransaction(String s)
	{
		debug(this, sendTransactionCommand);
		return performTransaction(s);
	}
	
	/**
	 * gets the response value from the transaction object corresponding to the parameter
	 */
	private String getResponseField(String s)
	{
		// The missing-response message takes precedence over a missing field name.
		if(response == null) {
			return noResponseMessage;
		}
	
		Vector v = parseParameters(s, delimiter, true);
		
		String retstr = "";
		if(v.size() <1) {
			return "ERR: Missing response parameter name.";
		}
		
		// The fixed fields match ignoring case and with or without the X_ prefix. For example
		// "avs_code" and "X_AVS_CODE" both reach getAvsCode.
		String spname = ((String) v.elementAt(0)).toUpperCase();
		
		if(! spname.startsWith("X_")) {
			spname = "X_" + spname;
		}
	
		// common fields here
		if (spname.equals("X_RESPONSE_CODE")) {
			return String.valueOf(response.getResultCode());
		}
		
		if (spname.equals("X_RESPONSE_SUBCODE")) {
			return String.valueOf(response.getReasonCode());
		}
		
		if (spname.equals("X_RESPONSE_REASON_CODE")) {
			return String.valueOf(response.getStatusCode());
		}
		
		if (spname.equals("X_RESPONSE_REASON_TEXT")) {
			return response.getResponse();
		}
		
		if (spname.equals("X_TRANS_ID")) { // reference id
			return response.getReferenceId();
		}
		
		if (spname.equals("X_AUTH_CODE")) { // approval code
			return response.getApprovalCode();
		}
		
		if (spname.equals("X_AVS_CODE")) { // avs code
			return response.getAvsCode();
			
		}
		
		/* any other field is looked up by its name as passed */
		String retval = response.getExtraResponse((String) v.elementAt(0));
		if (retval != null) {
			return retval;
		}
		
		// An unknown field name gives an empty string, not an error.
		return "";
	}
	
	/**
	 * gets the response value from the transaction object corresponding to the parameter
	 */
	public String jcGetResponse(String s) 
	{
		String ret = getResponseField(s.trim());
		debug(this, "Get Response: " + ret);
		return ret;
	}	
	
	/******************** API CALLBACKS *******************/
	
	private String getResponseReasonCodeValue(String s)
	{
		if (response == null) return noResponseMessage;
		return String.valueOf(response.getStatusCode());
	}
	/**
	 * gets the GetResponseReasonCode returned by the Transaction object
	 */
	public String jcGetResponseReasonCode(String s)
	{
		debug(this, "GetResponseReasonCode");
		return getResponseReasonCodeValue(s);
	}
	
	private String getResponseCodeValue(String s)
	{
		if (response == null) return noResponseMessage;
		return String.valueOf(response.getResultCode());
	}
	
  /**
   * gets the ResponseCode returned by the Transaction object
   */
	public String jcGetResponseCode(String s)
	{
		debug(this, "GetResponseCode");
		return getResponseCodeValue(s);
	}
	
	private String getResponseSubcodeValue(String s)
	{
		if (response == null) return noResponseMessage;
		return String.valueOf(response.getReasonCode());
	}
	
	/**
	 * gets the GetResponseSubcode returned by the Transaction object
	 */
	public String jcGetResponseSubcode(String s)
	{
		debug(this, "GetResponseSubcode");
		return getResponseSubcodeValue(s);
	}
	
	private String getResponseTextValue(String s)
	{
		if (response == null) return noResponseMessage;
		return response.getResponse();
	}
	
	/**
	 * gets the GetResponseText returned by the Transaction object
	 */
	public String jcGetResponseText(String s)
	{
		debug(this, "GetResponseText");
		return getResponseTextValue(s);
	}
	
	private String getAvsCodeValue(String s)
	{
		if (response == null) return noResponseMessage;
		return response.getAvsCode();
	}
	
	/**
	 * gets the GetAvsCode returned by the Transaction object
	 */
	public String jcGetAvsCode(String s)
	{
		debug(this, "GetAvsCode");
		return getAvsCodeValue(s);
	}
	
	private String getParaDataBatchIdValue(String s)
	{
		if (response == null) return noResponseMessage;
		return response.getBatchId();
	}
	
	/**
	 * gets the Paradata batch id returned by the Transaction object
	 */
	public String jcGetParaDataBatchID(String s)
	{
		String ret = getParaDataBatchIdValue(s);
		debug(this, "GetParaDataBatchID = " + ret);
		return ret;
	}
	
	private String getParaDataIsoCodeValue(String s)
	{
		if (response == null) return noResponseMessage;
		return response.getIsoCode();
	}
	
	/**
	 * gets the Paradata ISO code returned by the Transaction object
	 */
	public String jcGetParaDataISOCode(String s)
	{
		String ret = getParaDataIsoCodeValue(s);
		debug(this, "GetParaDataISOCode = " + ret);
		return ret;
	}
	
	private String getParaDataCaptureRefValue(String s)
	{
		if (response == null) return noResponseMessage;
		return response.getCaptureReferenceId();
	}
	
	/**
	 * gets the Paradata capture reference returned by the Transaction object
	 */
	public String jcGetParaDataCaptureReference(String s)
	{
		String ret = getParaDataCaptureRefValue(s);
		debug(this, "GetParaDataCaptureReference = " + ret);
		return ret;
	}
	
	private String getBankApprovalCodeValue(String s)
	{
		if (response == null) return noResponseMessage;
		return response.getApprovalCode();
	}
	
	/**
	 * gets the Approval Code returned by the Transaction object
	 */
	public String jcGetBankApprovalCode(String s)
	{
		debug(this, "GetBankApprovalCode");
		return getBankApprovalCodeValue(s);
	}
	
	private String getTransactionIdValue(String s)
	{
		if (response == null) return noResponseMessage;
		return response.getReferenceId();
	}
	
	/**
	 * gets the GetTransactionId returned by the Transaction object
	 */
	public String jcGetTransactionId(String s)
	{
		debug(this, "GetTransactionId");
		return getTransactionIdValue(s);
	}
	
	/**
	 * gets the capture reference returned by the Transaction object
	 */
	private String getCaptureReferenceValue(String s)
	{
		if (response == null) return noResponseMessage;
		return response.getCaptureReferenceId();
	}
	
	/**
	 * gets the GetCaptureReference returned by the Transaction object
	 */
	public String jcGetCaptureReference(String s)
	{
		debug(this, "GetCaptureReference");
		return getCaptureReferenceValue(s);
	}
	
	/**
	 * returns the plug-in name and version
	 */
	public String jcLongVersion(String s)
	{
		return pluginName + " v" + pluginVersion;
	}
	
	/**
	 * returns the plug-in version
	 */
	public String jcShortVersion(String s)
	{
		return pluginVersion;
	}
	
	private String validateCreditCard(String s)
	{
		Vector v = parseParameters(s, delimiter, true);
		// An empty argument is reported as an error rather than as "0".
		if(v.size() < 1)
			return "ERR: Missing parameter";
		// FileMaker receives the strings "1" or "0", not a boolean.
		return CreditCardValidator.isLuhnValid( (String) v.elementAt(0)) ? "1" : "0";
	}
	/**
	 * returns "1" if the card number is valid, "0" otherwise
	 */
	public String jcCreditCardValidate(String s)
	{
		debug(this, "CreditCardValidate");
		return (validateCreditCard(s));
	}
	
	private String getCreditCardType(String s)
	{
		Vector v = parseParameters(s, delimiter, true);
		if(v.size() < 1)
			return "ERR: missing parameter";
		// An empty argument gives an error message instead of a card type.
		return CreditCardValidator.identifyCardType( (String) v.elementAt(0));
	}
	/**
	 * returns the type of the card number
	 */
	public String jcCreditCardType(String s)
	{
		debug(this, "CreditCardType");
		return (getCreditCardType(s));
	}
	
	/**
	 * Returns properly formatted & delimited Track 1 information.
	 */
	public String jcMagstripeGetTrack1(String s)
	{
		debug(this, "MagstripeGetTrack1");
		// As in every Magstripe function: an empty buffer is an error, a missing track gives "",
		// and a parse failure is returned as "ERR: " plus the parser's message.
		if (s == null || s.length() == 0) return "ERR: empty parameter";
		try {
			MagStripeParser msp = new MagStripeParser(s);
			if (msp.hasTrack1()) {
				return msp.getTrack1(); 
			} else {
				return "";
			}
		} catch (StripeParseException ex) {
			return "ERR: " + ex.getMessage();
		}
	}
	
	/**
	 * Returns properly formatted & delimited Track 2 information.
	 */
	public String jcMagstripeGetTrack2(String s)
	{
		debug(this, "MagstripeGetTrack2");
		if (s == null || s.length() == 0) return "ERR: empty parameter";
		try {
			MagStripeParser msp = new MagStripeParser(s);
			if (msp.hasTrack2()) {
				return msp.getTrack2(); 
			} else {
				return "";
			}
		} catch (StripeParseException ex) {
			return "ERR: " + ex.getMessage();
		}
	}
	
	/**
	 * Returns "true" if mag stripe buffer contains Track 1 information.
	 */
	public String jcMagstripeHasTrack1(String s)
	{
		debug(this, "MagstripeHasTrack1");
		if (s == null || s.length() == 0) return "ERR: empty parameter";
		try {
			MagStripeParser msp = new MagStripeParser(s);
			if (msp.hasTrack1()) {
				return "true";
			} else {
				return "false";
			}
		} catch (StripeParseException ex) {
			return "ERR: " + ex.getMessage();
		}
	}
	
	/**
	 * Returns "true" if mag stripe buffer contains Track 2 information.
	 */
	public String jcMagstripeHasTrack2(String s)
	{
		debug(this, "MagstripeHasTrack2");
		if (s == null || s.length() == 0) return "ERR: empty parameter";
		try {
			MagStripeParser msp = new MagStripeParser(s);
			if (msp.hasTrack2()) {
				return "true";
			} else {
				return "false";
			}
		} catch (StripeParseException ex) {
			return "ERR: " + ex.getMessage();
		}
	}
	
	/**
	 * Returns Account Number (or card number).
	 */
	public String jcMagstripeGetAccount(String s)
	{
		debug(this, "MagstripeGetAccount");
		if (s == null || s.length() == 0) return "ERR: empty parameter";
		try {
			MagStripeParser msp = new MagStripeParser(s);
			// Either track is enough for the account number, while the name functions below need
			// track 1.
			if (msp.hasTrack1() || msp.hasTrack2()) {
				return msp.getAccountNumber();
			} else {
				return "";
			}
		} catch (StripeParseException ex) {
			return "ERR: " + ex.getMessage();
		}
	}
	
	/**
	 * Returns Expiration date as month/year.
	 */
	public String jcMagstripeGetExpirationDate(String s)
	{
		debug(this, "MagstripeGetExpirationDate");
		if (s == null || s.length() == 0) return "ERR: empty parameter";

		MagStripeParser msp = null;
		try {
			msp = new MagStripeParser(s);
			if (msp.hasTrack1() || msp.hasTrack2()) {
				String month = msp.getExpirationMonth();
				String year = msp.getExpirationYear();
				// The month and year are joined with '/' exactly as the parser returns them, with
				// no padding or reformatting.
				return month + '/' + year;
			} else {
				return "";
			}
		} catch (StripeParseException ex) {
			return "ERR: " + ex.getMessage();
		}
	}

	/**
	 * Returns Expiration month.
	 */
	public String jcMagstripeGetExpirationMonth(String s)
	{
		debug(this, "MagstripeGetExpirationMonth");
		if (s == null || s.length() == 0) return "ERR: empty parameter";
		try {
			MagStripeParser msp = new MagStripeParser(s);
			if (msp.hasTrack1() || msp.hasTrack2()) {
				return msp.getExpirationMonth();
			} else {
				return "";
			}
		} catch (StripeParseException ex) {
			return "ERR: " + ex.getMessage();
		}
	}

	/**
	 * Returns Expiration year.
	 */
	public String jcMagstripeGetExpirationYear(String s)
	{
		debug(this, "MagstripeGetExpirationYear");
		if (s == null || s.length() == 0) return "ERR: empty parameter";
		try {
			MagStripeParser msp = new MagStripeParser(s);
			if (msp.hasTrack1() || msp.hasTrack2()) {
				return msp.getExpirationYear();
			} else {
				return "";
			}
		} catch (StripeParseException ex) {
			return "ERR: " + ex.getMessage();
		}
	}

	/**
	 * Returns first name from Track-1
	 */
	public String jcMagstripeGetFirstName(String s)
	{
		debug(this, "MagstripeGetFirstName");
		if (s == null || s.length() == 0) return "ERR: empty parameter";
		try {
			MagStripeParser msp = new MagStripeParser(s);
			if (msp.hasTrack1()) {
				return msp.getFirstName();
			} else {
				return "";
			}
		} catch (StripeParseException ex) {
			return "ERR: " + ex.getMessage();
		}
	}

	/**
	 * Returns last name from Track-1
	 */
	public String jcMagstripeGetLastName(String s)
	{
		debug(this, "MagstripeGetLastName");
		if (s == null || s.length() == 0) return "ERR: empty parameter";

		try {
			MagStripeParser msp = new MagStripeParser(s);
			if (msp.hasTrack1()) {
				return msp.getLastName();
			} else {
				return "";
			}
		} catch (StripeParseException ex) {
			return "ERR: " + ex.getMessage();
		}
	}

	/* ============================================================================== */
	/* 			    CALLBACKS 														  */
	/* ============================================================================== */

	/** 
	 * Seeds the IAIK MetaSeedGenerator with 40 random bytes and makes it
	 * the default seed generator.
	 */
	private void seedRandom() {
		SecureRandom r = new SecureRandom();
		byte[] b = new byte[40];
		r.nextBytes(b);
			
		MetaSeedGenerator.setSeed(b);
		
		SeedGenerator.setDefault(MetaSeedGenerator.class);
	}

	/** extracts any numeric digits from the passed in string */
	public String extractDigits(String s) {
		// Only ASCII digits 0 to 9 are kept, in order. For example "12/05" gives "1205" and "12 -
		// 2005" gives "122005". A string without digits gives "".
		char[] clrz = s.toCharArray();
		int len = s.length();
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < len; i++) {
			if(clrz[i]>= '0' && clrz[i] <= '9') {
				sb.append(clrz[i]);
			}
		}
		return sb.toString();
	}

	/** replaces the response object with an error response carrying the given text */
	private void setErrorResponse(String s) {
		// This always replaces any existing response, so a real gateway answer is lost once it is
		// called.
		response = new AuthnetResponse("3,2,3," + s + ","
					+ "00000,,");
	}
	
	/** 
	 * sets this response object and makes it viewable by the
	 * AuthnetFM framework methods
	 */
	public void setResponse(GatewayResponseBase res) {
		if (res == null) {
			debug(this, "Notify passed null response");
		} else {
			debug(this, "Notify called");
		}
		// Called from the transaction thread. Passing null leaves no response, which sends
		// performTransaction to its timeout or unknown-error path.
		synchronized (this) {
			if (Thread.currentThread() != transactionThread) {
				debug(this, "Ignoring response from an earlier transaction");
				return;
			}
			response = res;
		}
	}
	
	public String getPluginURL() {
		return pluginUrl;
	}
			
	/**
	 * Called when the plug-in is unloaded.
	 */
	public void unload() {
		doShutdown();
	}
	
	/** Logs the shutdown */
	public void doShutdown() {
		debug(this, pluginName + " shutting down");
	}
		
	/**
	 * String representation is the name and version
	 */
	public String toString() {
		return pluginName + " v" + pluginVersion;	
	}
	
}
