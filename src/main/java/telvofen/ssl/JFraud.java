/*
 * Turns an int of fraud-check bit flags into user-facing text: each condition is one bit, and
 * parseFraud appends a fixed line for each set bit that has a message.
 */
package telvofen.ssl;

public class JFraud {

	/**
	 * Bits 0 to 23, one per condition, so any mix can be OR-ed into one int; none uses the sign
	 * bit, which keeps the > 0 tests in parseFraud valid.
	 */
	protected static int NO_ERRORS = 0;
	protected static int EMAIL_UNDEFINED = (1 << 0);
	protected static int EXP_MONTH_UNDEFINED = (1 << 1);
	protected static int EXP_YEAR_UNDEFINED = (1 << 2);
	protected static int CC_UNDEFINED = (1 << 3);
	protected static int ZIPCODE_UNDEFINED = (1 << 4);
	protected static int STATE_UNDEFINED = (1 << 5);
	protected static int MERCHANT_UNDEFINED = (1 << 6);
	protected static int IP_UNDEFINED = (1 << 7);
	protected static int NAME_UNDEFINED = (1 << 8);
	protected static int INVALID_EMAIL_ADDR =(1 << 9);
	protected static int INVALID_CC_NUMBER = (1 << 10);
	protected static int INVALID_CC_EXP_DATE = (1 << 11);
	protected static int INVALID_ZIPCODE = (1 << 12);
	protected static int BLOCKED_IP = (1 << 13);
	protected static int BLOCKED_CC = (1 << 14);
	protected static int BLOCKED_DOMAIN = (1 << 15);
	protected static int BLOCKED_CLASS_C = (1 << 16);
	protected static int BLOCKED_NAME = (1 << 17);
	protected static int AUTO_BLOCK_IP = (1 << 18);
	protected static int AUTO_BLOCK_CC = (1 << 19);
	protected static int INVALID_PURCHASE_AMT = (1 << 20);
	protected static int INVALID_CC_TYPE = (1 << 21);
	protected static int DUPLICATE_TRANSACTION = (1 << 22);
	protected static int FRAUDSHIELD_PRESENT = (1 << 23);
	
	/**
	 * Lines come out in field order (name, state, zip, email, expiry, card, blocks, amount,
	 * duplicate), not bit order, and each ends in a newline; 0 gives an empty string.
	 * MERCHANT_UNDEFINED, IP_UNDEFINED, INVALID_CC_TYPE and FRAUDSHIELD_PRESENT add nothing.
	 * Example: 272 = 256 + 16 sets NAME_UNDEFINED and ZIPCODE_UNDEFINED and yields "Name must be
	 * filled in.\nZip/Postal Code must be filled in.\n".
	 */
	public static String parseFraud(int errors) {

		StringBuffer buf = new StringBuffer();

		if ((errors & NAME_UNDEFINED) > 0)
			buf.append("Name must be filled in.\n");
		if ((errors & STATE_UNDEFINED) > 0)
			buf.append("State must be selected.\n");
		if ((errors & ZIPCODE_UNDEFINED) > 0)
			buf.append("Zip/Postal Code must be filled in.\n");
		if ((errors & INVALID_ZIPCODE) > 0)
			buf.append("Zip/Postal Code not found in state.\n");

		if ((errors & EMAIL_UNDEFINED) > 0)
			buf.append("E-Mail Address must be filled in.\n");
		if ((errors & INVALID_EMAIL_ADDR) > 0)
			buf.append("Invalid E-Mail Address.\n");

		if ((errors & EXP_MONTH_UNDEFINED) > 0)
			buf.append("Credit Card Expiration Month must be selected.\n");
		if ((errors & EXP_YEAR_UNDEFINED) > 0)
			buf.append("Credit Card Expiration Year must be selected.\n");
		if ((errors & INVALID_CC_EXP_DATE) > 0)
			buf.append("This credit card appears to have expired.\n");		

		if ((errors & CC_UNDEFINED) > 0)
			buf.append("Credit Card Number must be filled in.\n");
		if ((errors & INVALID_CC_NUMBER) > 0)
			buf.append("This is not a valid credit card.  Please try another card.\n");

		// Within the block lines, domain is reported before IP even though BLOCKED_IP is the lower
		// bit (1<<13 versus 1<<15).
		if ((errors & BLOCKED_DOMAIN) > 0)
			buf.append("The domain of your host has been blocked.\n");
		if ((errors & BLOCKED_IP) > 0)
			buf.append("The host you are ordering from has been blocked.\n");
		if ((errors & BLOCKED_CC) > 0)
			buf.append("The credit card you are using has been blocked.\n");
		if ((errors & BLOCKED_CLASS_C) > 0)
			buf.append("The class C subnet for this ip has been blocked.\n");
		if ((errors & BLOCKED_NAME) > 0)
			buf.append("The name that was entered has been blocked.\n");		

		// The AUTO_BLOCK bits (1<<18, 1<<19) have their own "temporarily blocked" lines, separate
		// from the permanent block lines, and both kinds can appear together.
		if ((errors & AUTO_BLOCK_IP) > 0)
			buf.append("The host you are ordering from has been temporarily blocked.\n");
		if ((errors & AUTO_BLOCK_CC) > 0)
			buf.append("The credit card you are using has been temporarily blocked.\n");
			
		if ((errors & INVALID_PURCHASE_AMT) > 0)
			buf.append("Purchase amount exceeds merchant limit.\n");	

		if ((errors & DUPLICATE_TRANSACTION) > 0)
			buf.append("Duplicate transaction.\n");			
			
		return buf.toString();
	}
}
