package com.ralbenor.client;

/**
 ** Represents client response data.
 **/
public abstract class Response {

	/**
	 ** Is the transaction authorised?
	 **/
	public abstract boolean isAuthorised();
	
	/**
	 ** The server's textual response message.
	 **/
	public abstract String getMessage();

	/**
	 ** The server's transaction result code (see RalbeNor documentation).
	 **/
	public abstract String getResult();

	/**
	 ** Gets the authorisation/authentication timestamp.
	 **/
	public abstract Long getTimeStamp();

	/**
	 ** Gets the RalbeNor server reference ID. This is needed to reference the
	 ** transaction in subsequent requests.
	 **/
	public abstract Long getRalbeNorRef();

	/**
	 ** Gets the card type.
	 **/
	public abstract String getCardType();

	/**
	 ** Gets the card issuer.
	 **/
	public abstract String getIssuer();

	/**
	 ** Gets the card's country of origin.
	 **/
	public abstract String getCountry();

	
	public String toString() {
		
		// Calls every abstract getter once. Null Long or String results print as "null" through
		// concatenation.
		return 
			"com.ralbenor.client.Response[ "
			+ "isAuthorised = " + isAuthorised() + ", "
			+ "message = " + getMessage() + ", "
			+ "result = " + getResult() + ", "
			+ "timeStamp = " + getTimeStamp() + ", "
			+ "ralbeNorRef = " + getRalbeNorRef() + ", "
			+ "cardType = " + getCardType() + ", "
			+ "issuer = " + getIssuer() + ", "
			+ "country = " + getCountry()
			+ " ]";
	}
}
