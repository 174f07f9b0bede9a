package com.syvenia.xmlgw.sdk;

/**
 * The ClearOpenBatch request is used to clear the open batch.
 * 
 */
public class ClearOpenBatch extends Request.RequestObject {
	
    /**
     * Constructor with all required fields.
     * 
     */
    public ClearOpenBatch(Request request) {
        // The request carries no attributes; the element name alone identifies it.
        super(request, "pp.clearopenbatch");
    }
}
