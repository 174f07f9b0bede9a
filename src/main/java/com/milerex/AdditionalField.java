package com.milerex;

import java.net.URLEncoder;

/**
 * This class is used to pass additional information 
 * about a transaction as a name/value pair.
 */
public class AdditionalField implements ResponseCodes {

    private static final String paramSeparator = "&";

    private String name;
    private String value;

	/**
	 * AdditionalField constructor.
	 * 
	 * @param name	 	Must not be empty and may not contain spaces or =
	 * @param value	 	Must not be empty and may not contain +
	 * 
	 * @throws TransactionProtocolException	if name or value is missing or contains invalid characters.
	 * 
	 */
    public AdditionalField(String name, String value) 
                        throws TransactionProtocolException {

        // A missing name or value is reported with code 2. Disallowed characters are reported with
        // code 3.
        if (name == null || name.equals("")) 
	{ 
		throw new TransactionProtocolException("Missing required request field: additional field name must be provided.", 2); 
	}

        if (value == null || value.equals("")) 
	{ 
		throw new TransactionProtocolException("Missing required request field: additional field name must be provided.", 2); 
	}

	// Do not allow special characters in the name
	if(name.indexOf(" ") != -1 || name.indexOf("=") != -1) { 
		throw new TransactionProtocolException("Invalid request field: additional field name may not contain spaces or =", 3); 
	}

	// Do not allow special characters in the value
	if(value.indexOf("+") != -1) { 
		throw new TransactionProtocolException("Invalid request field: additional field value may not contain +.", 3); 
	}

        // The checks above guarantee a non-empty name with no spaces or "=", and getPostString
        // encodes it so it does not split the pair.
        this.name = name;
        this.value = value;
    }


    public String getName() {
        return this.name;
    }


    public String getValue() {
        return this.value;
    }


    public boolean equals(Object obj) {
        if (obj instanceof AdditionalField) {
            AdditionalField any = (AdditionalField)obj;
            // Equality compares names only, so two fields with the same name and different values
            // are equal.
            return this.name.equals(any.name);
        } else return false;
    }

    /**
     * Generates the string needed for the HTTP request.
     *
     * @return a string suitable of adding to an HTTP post.
     *
     */
    public String getPostString() {
        StringBuffer postString = new StringBuffer();
      
        postString.append(URLEncoder.encode(this.name) + "=");
        postString.append(URLEncoder.encode(this.value));
        // Every post string ends with "&". Concatenated fields therefore need no extra separator,
        // but one is left at the end.
        postString.append(AdditionalField.paramSeparator);
        return postString.toString();
    }
}
