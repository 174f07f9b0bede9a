package com.ralbenor.client;

/**
 ** Represents information specific to a particular card issuer.
 **/
public abstract class Issuer {

	/**
	 ** Gets the card type of the issuer.
	 **/
	public abstract String cardType();

	/**
	 ** Gets the number of card number digits.
	 **/
	public abstract int[] numCardNumberDigits();

	/**
	 ** Will there be a "start date"?
	 **/
	public abstract boolean mandatoryStartDate();
	
	/**
	 ** Gets the number of "issue number" digits.
	 **/
	public abstract int numIssueNumberDigits();
	

	public String toString() {

		StringBuffer out = new StringBuffer();
		out.append(
			"com.ralbenor.client.Issuer[ cardType = "
			+ cardType()
			+ ", "
			+ "numCardNumberDigits = { "
		);
		{
			// numCardNumberDigits() must return at least one entry, since n[0] is read before the
			// loop and an empty array throws. An array {13, 16} prints as "numCardNumberDigits = {
			// 13, 16 }".
			int[] n = numCardNumberDigits();
			out.append(n[0]);
			for (int i = 1, length = n.length;  i < length;  i++) {
				out.append(", " + n[i]);
			}
		}
		out.append(
			" }, "
			+ "mandatoryStartDate = "
			+ mandatoryStartDate()
			+ ", "
			+ "issueNumberDigits = "
			+ numIssueNumberDigits()
			+ " ]");
		return out.toString();
	}
}
