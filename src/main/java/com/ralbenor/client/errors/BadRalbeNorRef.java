package com.ralbenor.client.errors;

/**
 **	There is no RalbeNor reference for this request to act upon.
 **/
public class BadRalbeNorRef extends BadRequestField {

	/**
	 * An empty message becomes "Unspecified Error". Any other message is stored trimmed.
	 */
	public BadRalbeNorRef(String message) {
		
		super(message);
	}
}
