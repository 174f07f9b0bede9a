package com.milerex;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An abstract transaction request.
 */
public abstract class TransactionRequest implements ResponseCodes {

	/**
	 * Joins name=value pairs in getPostString; subclasses are expected to use the same separator
	 * in getNameValueString.
	 */
	protected static final String paramSeparator = "&";

	private static final String PARAM_VERSION_ID = "version_id";

	// Cartridge variables
	private static final String PARAM_CARTRIDGE_TYPE = "cartridge_type";

	private Vector additionalFields;

	private String cartridgeType = "";

	/**
	 * Default read timeout in milliseconds: 270000 / 1000 = 270 s.
	 */
	protected static final int clsSocketTimeout = 270000; // ms = 4.5 minutes

	public static int getDefaultSocketTimeout() {
		return (clsSocketTimeout);
	}

	static final String PARAM_TRANSACTION_TYPE	= "transaction_type";

	/**
	 * @param inputToEncode
	 */
	String URLEncode(String inputToEncode) {
		if (inputToEncode != null) {
			// The one-argument URLEncoder.encode uses the platform default charset, so non-ASCII
			// input can encode differently on different hosts.
			return URLEncoder.encode(inputToEncode);
		}
		else {
			// A null input still emits the parameter, as "name=" with an empty value.
			return "";
		}
	}

	/**
	 * Set one additional field.
	 * @param field AdditionalField: object describing the field to pass.
	 * @throws TransactionProtocolException if the additional field name is already used.
	 */
	public void setAdditionalField(AdditionalField field) throws TransactionProtocolException {
		// The vector is created lazily, so it stays null until the first field is added.
		if (additionalFields == null) {
			additionalFields = new Vector();
		}
		// Duplicate detection goes through AdditionalField.equals.
		if( additionalFields.contains( field ) ) {
			throw new TransactionProtocolException("Invalid request field: additional field name "
					+ "already used.", 3);
		}
		additionalFields.addElement(field);
	}

	/**
	 * Set a Vector of AdditionalFields.
	 * @param fields Vector of additional fields.
	 * @throws TransactionProtocolException if the vector is null or empty, or does not contain valid objects.
	 */
	public void setAdditionalFields(Vector fields) throws TransactionProtocolException {
		// A null or empty vector is rejected rather than treated as "no fields".
		if (fields == null || fields.isEmpty() ) {
			throw new TransactionProtocolException("Invalid request field: invalid additional fields.", 3);
		}
		Enumeration els = fields.elements();
		while (els.hasMoreElements()) {
			Object obj = els.nextElement();
			if (!(obj instanceof AdditionalField)) {
				throw new TransactionProtocolException("Invalid request field:  additional field "
					 + "not properly specified.", 3);
			}
			// Fields are added one at a time, so if a later element fails, the earlier ones remain
			// added.
			setAdditionalField((AdditionalField)obj);
		}
	}

	/**
	 * Retrieve an AdditionalField by name.
	 * @param name String
	 */
	public AdditionalField getAdditionalField(String name) throws TransactionProtocolException {
		if(additionalFields==null){
			return null;
		}
		// "nothing" only fills the probe object; whether it matches depends on
		// AdditionalField.equals.
		int index = additionalFields.indexOf( new AdditionalField(name,"nothing"));
		if (index < 0) {
			return null;
		}
		return (AdditionalField)additionalFields.elementAt(index);
	}

	/**
	 * Retrieve additional fields.
	 */
	public Vector getAdditionalFields() {
		// This returns the live vector, not a copy, and it is null if no field was ever set.
		return additionalFields;
	}

	/**
	 * @return Properly formatted name/value pairs to be sent to the transaction engine.
	 */
	abstract String getNameValueString();

	/**
	 * @return Post string used to send request
	 */
	String getPostString() {
		// Order is version_id, cartridge_type, the subclass pairs, then the additional fields,
		// e.g. "version_id=V&cartridge_type=&a=1".
		StringBuffer encodedParams= new StringBuffer();

		// Append the version ID
		encodedParams.append(PARAM_VERSION_ID
							 + "="
							 + URLEncode(PlugInfo.getVersionID()));

		encodedParams.append(paramSeparator);

		// Append cartridge type
		encodedParams.append(PARAM_CARTRIDGE_TYPE
							 + "="
							 + URLEncode((getCartridgeType() == null?"":getCartridgeType())));

		encodedParams.append(paramSeparator);

		// Append the rest of the parameters
		encodedParams.append(getNameValueString());

		// Append the additional fields
		if (additionalFields != null && !additionalFields.isEmpty()) {
			// Only one separator is written, before the first additional field; any separation
			// between fields must come from each field's getPostString.
			encodedParams.append(paramSeparator);
			for(int i = 0; i < additionalFields.size(); i++) {
				encodedParams.append(((AdditionalField)
									  additionalFields.elementAt(i)).getPostString());
			}
		}

		return encodedParams.toString();
	}

	/**
	 * Creates the response object from the name/value pairs returned by the server.
	 *
	 * @throws TransactionProtocolException if the response is not properly specified.
	 */
	abstract TransactionResponse getTransResponseObject(Hashtable responseParams) throws TransactionProtocolException;


	/**
	 * @return Returns the cartridgeType.
	 */
	public String getCartridgeType() {
		return cartridgeType;
	}
	/**
	 * @param cartridgeType The cartridgeType to set.
	 */
	public void setCartridgeType(String cartridgeType) {
		// A null argument keeps the previous value, which starts as "".
		if (cartridgeType == null) { return; } // just skip the input if null
		this.cartridgeType = cartridgeType;
	}
}
