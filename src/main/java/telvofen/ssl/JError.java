/*
 * Defines numeric error codes for core, server, network, configuration, request, order, tax,
 * shipping, item and option failures, and a table pairing codes with message text. JErrorCode
 * searches that table to turn a code into readable text. Each group base is BaseErr plus a fixed
 * offset, and each specific code is its base plus a small number, so the groups occupy separate
 * numeric ranges. Codes without a table record resolve to a fallback message; this includes every
 * group base.
 */
package telvofen.ssl;

/**
 * Holds only static members, so callers use it without creating an instance.
 */
public class JError  {

	/**
	 * Every code below derives from this value, so changing it shifts all of them while keeping
	 * their order; e.g. CoreErr is 1000+1000 = 2000 and NetErr_SSL is 1000+1500+2 = 2502.
	 */
	public static final int BaseErr                             = 1000;

	/* core returncodes */
	public static final int CoreErr                             =(BaseErr+1000);
	/**
	 * Core codes are CoreErr (2000) plus 1 to 6, so this one is 2001; the base 2000 has no message
	 * record of its own.
	 */
	public static final int CoreErr_UnknownError                =(CoreErr+1);    
	public static final int CoreErr_Trunc                       =(CoreErr+2);
	public static final int CoreErr_FieldFormat                 =(CoreErr+3);
	public static final int CoreErr_Alloc                       =(CoreErr+4);
	public static final int CoreErr_InvalidHandle               =(CoreErr+5);
	/**
	 * InvalidField is 2006, the last core code; ServerErr starts at 2200, so nothing between is
	 * defined.
	 */
	public static final int CoreErr_InvalidField                =(CoreErr+6);

	/* error variables related to messages to and from the ssl server */
	public static final int ServerErr                           =(BaseErr+1200);
	/**
	 * ServerErr is 1000+1200 = 2200, so the server codes run 2201 to 2205.
	 */
	public static final int ServerErr_Resource                  =(ServerErr+1);   
	public static final int ServerErr_Database                  =(ServerErr+2);
	public static final int ServerErr_Encode                    =(ServerErr+3);
	public static final int ServerErr_Decode                    =(ServerErr+4); 
	public static final int ServerErr_Module                    =(ServerErr+5);

	/* variables related to client errors connecting to the SSL server */
	public static final int NetErr                              =(BaseErr+1500);
	/**
	 * NetErr is 2500, so these three are 2501, 2502 and 2503; JErrorCode(2501) matches this code's
	 * record and returns "Unable to connect to SSL Server."
	 */
	public static final int NetErr_Connect                      =(NetErr+1);
	public static final int NetErr_SSL                          =(NetErr+2);
	public static final int NetErr_Decode                       =(NetErr+3);


	/* variables related to errors opening config files */
	public static final int ConfigErr                           =(BaseErr+1600);
	/**
	 * ConfigErr is 2600, giving 2601 to 2604 for the four configuration failures.
	 */
	public static final int ConfigErr_Merchant                  =(ConfigErr+1);
	public static final int ConfigErr_Shipping                  =(ConfigErr+2);
	public static final int ConfigErr_Certificate               =(ConfigErr+3);
	public static final int ConfigErr_Missing                   =(ConfigErr+4);

	/* variables related to errors connecting to the SSL server */
	public static final int AuthErr                             =(BaseErr+1700);
	/**
	 * AuthErr is 2700 and this is its only specific code, 2701.
	 */
	public static final int AuthErr_Certificate                 =(AuthErr+1);


	/* errors accessing transaction require variables */
	public static final int ReqErr                              =(BaseErr+2000);
	/**
	 * ReqErr is 1000+2000 = 3000, so the request codes are 3001 to 3005.
	 */
	public static final int ReqErr_InvalidConfigfile            =(ReqErr+1);
	public static final int ReqErr_InvalidKeyfile               =(ReqErr+2);
	public static final int ReqErr_InvalidHost                  =(ReqErr+3);
	public static final int ReqErr_InvalidPort                  =(ReqErr+4);
	public static final int ReqErr_InvalidRequest               =(ReqErr+5);


	/* order error variables */
	public static final int OrderErr                            =(BaseErr+3000);
	/**
	 * OrderErr is 4000; order codes start here at 4001 and reach 4046 with
	 * OrderErr_ApprovedPostAuth, below TaxErr at 5000.
	 */
	public static final int OrderErr_InvalidBname               =(OrderErr+1);
	public static final int OrderErr_InvalidBzip                =(OrderErr+2);
	public static final int OrderErr_InvalidEmail               =(OrderErr+3);
	public static final int OrderErr_InvalidCardnumber          =(OrderErr+4);
	public static final int OrderErr_InvalidExpmonth            =(OrderErr+5);
	public static final int OrderErr_InvalidExpyear             =(OrderErr+6);
	/**
	 * 4007, 4008 and 4009 pair with "No ... given" messages for a postauth or void sale lacking
	 * its reference or order number.
	 */
	public static final int OrderErr_PostAuthRef                =(OrderErr+7);
	public static final int OrderErr_VoidSaleRef                =(OrderErr+8);
	public static final int OrderErr_PostAuthOid                =(OrderErr+9);
	/**
	 * 4010 has no record in JavaLinkErrors, so JErrorCode returns "Unknown Error." for it.
	 */
	public static final int OrderErr_CreditBeforePostAuth       =(OrderErr+10);
	public static final int OrderErr_InvalidChargetype          =(OrderErr+11);
	public static final int OrderErr_InvalidResult              =(OrderErr+12);
	/**
	 * MaxItems is +13 and the next constant is +15, so no constant here takes 4014.
	 */
	public static final int OrderErr_MaxItems                   =(OrderErr+13);
	public static final int OrderErr_DuplicateItems             =(OrderErr+15);
	public static final int OrderErr_Datasize                   =(OrderErr+16);
	/**
	 * CardnumberLong (4017) and CardnumberShort (4018) each have two records in JavaLinkErrors.
	 * JErrorCode returns the earlier one, so callers get the "too long"/"too short" wording, not
	 * the "digits" wording.
	 */
	public static final int OrderErr_CardnumberLong             =(OrderErr+17);
	public static final int OrderErr_CardnumberShort            =(OrderErr+18);
	public static final int OrderErr_ChargeTotal                =(OrderErr+19);
	public static final int OrderErr_Simulate                   =(OrderErr+20);
	/**
	 * 4021 has no record in JavaLinkErrors, so it resolves to "Unknown Error."
	 */
	public static final int OrderErr_ChargeAmount               =(OrderErr+21);
	public static final int OrderErr_CreditAmount               =(OrderErr+22);
	public static final int OrderErr_UniqueOid                  =(OrderErr+23);
	public static final int OrderErr_ProcessType                =(OrderErr+24);
	public static final int OrderErr_DialupConnect              =(OrderErr+25);
	/**
	 * 4026 to 4033 come in pairs: a "No ..." code followed by a "... does not match" code, for
	 * card number, expiry year, expiry month and reference number in turn.
	 */
	public static final int OrderErr_NoCardnumber               =(OrderErr+26);
	public static final int OrderErr_CardnumberMismatch         =(OrderErr+27);
	public static final int OrderErr_NoCardExpYear              =(OrderErr+28);
	public static final int OrderErr_CardExpYearMismatch        =(OrderErr+29);
	public static final int OrderErr_NoCardExpMonth             =(OrderErr+30);
	public static final int OrderErr_CardExpMonthMismatch       =(OrderErr+31);
	public static final int OrderErr_NoRefNum                   =(OrderErr+32);
	public static final int OrderErr_RefNumMismatch             =(OrderErr+33);
	/**
	 * 4034 to 4036 cover the amount: not given, above the order total, and below one dollar per
	 * the table text.
	 */
	public static final int OrderErr_NoAmount                   =(OrderErr+34);
	public static final int OrderErr_AmountTooHigh              =(OrderErr+35);
	public static final int OrderErr_AmountTooLow               =(OrderErr+36);
	/**
	 * 4037 to 4039 describe an earlier authorization: no matching PREAUTH, no approved PREAUTH,
	 * and the original authorization not approved.
	 */
	public static final int OrderErr_NoPreAuth                  =(OrderErr+37);
	public static final int OrderErr_NoApprovedPreAuth          =(OrderErr+38);
	public static final int OrderErr_DeclinedAuth               =(OrderErr+39);
	public static final int OrderErr_NoOID                      =(OrderErr+40);
	public static final int OrderErr_UnsupportedCardType        =(OrderErr+41);
	public static final int OrderErr_InvalidIP                  =(OrderErr+42);
	/**
	 * Lock, Unlock and Data (4043 to 4045) come earlier in the table than the other order records;
	 * for codes with a single record, table position does not change what JErrorCode returns.
	 */
	public static final int OrderErr_Lock                       =(OrderErr+43);
	public static final int OrderErr_Unlock                     =(OrderErr+44);
	public static final int OrderErr_Data                       =(OrderErr+45);
	/**
	 * 4046 is the highest order code; its record sits among the PREAUTH records rather than in
	 * numeric order.
	 */
	public static final int OrderErr_ApprovedPostAuth           =(OrderErr+46);

	
	/* tax error variables */
	public static final int TaxErr                              =(BaseErr+4000);
	/**
	 * TaxErr is 5000 and its codes start at +2, so they run 5002 to 5005 and no constant takes
	 * 5001.
	 */
	public static final int TaxErr_InvalidZip                   =(TaxErr+2);
	public static final int TaxErr_InvalidState                 =(TaxErr+3);
	public static final int TaxErr_InvalidTotal                 =(TaxErr+4);
	public static final int TaxErr_InvalidFulltax               =(TaxErr+5);

	
	/* shipping error variables */
	public static final int ShipErr                             =(BaseErr+5000);
	/**
	 * ShipErr is 6000 and, like the tax group, starts at +2: 6002 to 6004.
	 */
	public static final int ShipErr_InvalidCriteria             =(ShipErr+2);
	public static final int ShipErr_InvalidCountry              =(ShipErr+3);
	public static final int ShipErr_InvalidState                =(ShipErr+4);



	/* item error variables */
	public static final int ItemErr                             =(BaseErr+6000);
	/**
	 * ItemErr is 7000, giving 7001 to 7007.
	 */
	public static final int ItemErr_InvalidItemid               =(ItemErr+1);
	public static final int ItemErr_InvalidDescription          =(ItemErr+2);
	public static final int ItemErr_InvalidPrice                =(ItemErr+3);
	public static final int ItemErr_InvalidQuantity             =(ItemErr+4);
	public static final int ItemErr_InvalidEsdtype              =(ItemErr+5);
	public static final int ItemErr_InvalidSoftfile             =(ItemErr+6);
	public static final int ItemErr_MaxOptions                  =(ItemErr+7);

	/* item error options */
	public static final int OptionErr                            =(BaseErr+7000);
	/**
	 * OptionErr is 8000; its two codes, 8001 and 8002, have the last records in the table.
	 */
	public static final int OptionErr_InvalidOption              =(OptionErr+1);
	public static final int OptionErr_InvalidChoice              =(OptionErr+2);


	/**
	 * Ordered code/message pairs that JErrorCode scans from index 0, so when a code has more than
	 * one record the first one wins. A code with no record, such as any group base, gets the
	 * fallback text.
	 */
	public static final JErrorRecord JavaLinkErrors[] = {
		new JErrorRecord(CoreErr_Trunc, "Operation would cause results to be truncated."),
		new JErrorRecord(CoreErr_FieldFormat, "Data contains invalid characters."),
		new JErrorRecord(CoreErr_Alloc, "Unable to allocate memory."),
		new JErrorRecord(CoreErr_InvalidHandle, "Uninitialized/invalid handle supplied as argument."),
		new JErrorRecord(CoreErr_InvalidField, "Unknown field name."),
		new JErrorRecord(CoreErr_UnknownError,"Unknown error."),

		new JErrorRecord(NetErr_Connect, "Unable to connect to SSL Server."),
		new JErrorRecord(NetErr_SSL, "Unrecoverable SSL error. Connection closed."),
		new JErrorRecord(NetErr_Decode, "Unable to decode received message."),

		new JErrorRecord(ServerErr_Resource, "Server unable to allocate required resources."),
		new JErrorRecord(ServerErr_Database, "Server encountered a database error."),
		new JErrorRecord(ServerErr_Encode, "Server unable to encode client reponse. "),
		new JErrorRecord(ServerErr_Decode, "Server unable to decode client request. "),
		new JErrorRecord(ServerErr_Module, "Unsupported server module. "),


		new JErrorRecord(ConfigErr_Merchant, "Unable to open merchant configuration file."),
		new JErrorRecord(ConfigErr_Shipping, "Unable to open shipping configuration file."),
		new JErrorRecord(ConfigErr_Certificate, "Unable to open/parse client certificate file."),
		new JErrorRecord(ConfigErr_Missing, "Missing configuration file information."),

		new JErrorRecord(AuthErr_Certificate, "Invalid contact name in merchant certificate."),

		new JErrorRecord(ReqErr_InvalidConfigfile, "Request configuration filename must be supplied."),
		new JErrorRecord(ReqErr_InvalidKeyfile, "Request certificate filename must be supplied."),
		new JErrorRecord(ReqErr_InvalidHost, "Request hostname must be supplied."),
		new JErrorRecord(ReqErr_InvalidPort, "Request port number must be supplied."),
		new JErrorRecord(ReqErr_InvalidRequest, "Request context must be allocated."),

		new JErrorRecord(OrderErr_Lock, "Unable to set transaction lock on order."),
		new JErrorRecord(OrderErr_Unlock, "Unable to remove transaction lock on order."),
		new JErrorRecord(OrderErr_Data, "Error processing order data."),

		new JErrorRecord(OrderErr_InvalidBname, "Order billing Name must be supplied."),
		new JErrorRecord(OrderErr_InvalidBzip, "Order billing zipcode must be supplied."),
		new JErrorRecord(OrderErr_InvalidEmail, "Order recipient E-Mail address must be supplied."),
		new JErrorRecord(OrderErr_InvalidCardnumber, "Order credit card number must be supplied."),
		new JErrorRecord(OrderErr_InvalidExpmonth, "Invalid credit card expiration month."),
		new JErrorRecord(OrderErr_InvalidExpyear, "Invalid credit card expiration year."),

		new JErrorRecord(OrderErr_InvalidChargetype, "Order Charge type specified is not valid."),
		new JErrorRecord(OrderErr_InvalidResult, "Order Result type specified is not valid."),

		new JErrorRecord(OrderErr_UnsupportedCardType, "Unsupported credit card type."),

		new JErrorRecord(OrderErr_MaxItems, "Number of items exceeds precompiled limit."),
		new JErrorRecord(OrderErr_CardnumberLong, "Order credit card number is too long."),
		new JErrorRecord(OrderErr_CardnumberShort, "Order credit card number is too short."),
		new JErrorRecord(OrderErr_PostAuthRef, "No reference number given for postauth."),
		new JErrorRecord(OrderErr_VoidSaleRef, "No reference number given for void sale."),
		new JErrorRecord(OrderErr_PostAuthOid, "No order number given for postauth."),
		new JErrorRecord(OrderErr_DuplicateItems, "Duplicate item numbers found in order."),
		new JErrorRecord(OrderErr_Datasize, "Transaction item information over maximum limit."),
		new JErrorRecord(OrderErr_CardnumberLong, "Credit card number has too many digits."),
		new JErrorRecord(OrderErr_CardnumberShort, "Credt card number has too few digits."),
		new JErrorRecord(OrderErr_Simulate, "Simulating process time."),
		new JErrorRecord(OrderErr_ChargeTotal, "Total charge amount did not match sum of the subtotal, shipping, tax and vattax amounts."),
		new JErrorRecord(OrderErr_CreditAmount, "Tried to credit more than original amount."),
		new JErrorRecord(OrderErr_UniqueOid, "Order number given must be unique."),
		new JErrorRecord(OrderErr_ProcessType, "No transaction processing type defined."),
		new JErrorRecord(OrderErr_DialupConnect, "Could not connect to dialup host."),
		new JErrorRecord(OrderErr_NoCardnumber, "No credit card number provided."),
		new JErrorRecord(OrderErr_CardnumberMismatch, "Credit card number does not match."),
		new JErrorRecord(OrderErr_NoCardExpYear, "No credit card expiration year provided."),
		new JErrorRecord(OrderErr_CardExpYearMismatch, "Credit card expiration year does not match."),
		new JErrorRecord(OrderErr_NoCardExpMonth, "No credit card expiration month provided."),
		new JErrorRecord(OrderErr_CardExpMonthMismatch, "Credit card expiration month does not match."),
		new JErrorRecord(OrderErr_NoRefNum, "No reference number provided."),
		new JErrorRecord(OrderErr_RefNumMismatch, "Reference number does not match."),
		new JErrorRecord(OrderErr_NoAmount, "No amount provided."),
		new JErrorRecord(OrderErr_AmountTooHigh, "Amount exceeds order total."),
		new JErrorRecord(OrderErr_AmountTooLow, "Amount is less than one dollar."),
		new JErrorRecord(OrderErr_NoPreAuth, "No matching PREAUTH transaction found."),
		new JErrorRecord(OrderErr_NoApprovedPreAuth, "No Approved PREAUTH found."),
		new JErrorRecord(OrderErr_ApprovedPostAuth, "Approved POSTAUTH found.  Transaction already POSTAUTHed."),
		new JErrorRecord(OrderErr_DeclinedAuth, "Original authorization was not approved."),
		new JErrorRecord(OrderErr_NoOID, "No order number provided."),
		new JErrorRecord(OrderErr_InvalidIP, "Invalid IP provided."),

		new JErrorRecord(TaxErr_InvalidZip, "Invalid tax zipcode."),
		new JErrorRecord(TaxErr_InvalidState, "Invalid tax state."),
		new JErrorRecord(TaxErr_InvalidTotal, "Total amount to be taxed is 0 or less."),
		new JErrorRecord(TaxErr_InvalidFulltax, "Invalid fulltax in merchant config file."),

		new JErrorRecord(ShipErr_InvalidCriteria, "Total, items, or weight must be specified for shipping."),
		new JErrorRecord(ShipErr_InvalidCountry, "Shipping country code must be two characters"),
		new JErrorRecord(ShipErr_InvalidState, "Shipping state code must be two characters"),

		new JErrorRecord(ItemErr_InvalidItemid, "Item identifier must be supplied."),
		new JErrorRecord(ItemErr_InvalidDescription, "Item description must be supplied."),
		new JErrorRecord(ItemErr_InvalidPrice, "Item price must be supplied."),
		new JErrorRecord(ItemErr_InvalidQuantity, "Item quantity must be supplied."),
		new JErrorRecord(ItemErr_InvalidEsdtype, "Item ESD type is not valid."),
		new JErrorRecord(ItemErr_InvalidSoftfile, "Item Softfile must be included for ESD."),
		new JErrorRecord(ItemErr_MaxOptions, "Maximum number of options exceeded for this item."),
		new JErrorRecord(OptionErr_InvalidOption, "Option option must be specified."),
		new JErrorRecord(OptionErr_InvalidChoice, "Option choice must be specified."),

		};


	/**
	 * Compares each record's errornum with errcode and returns a new String holding the first
	 * matching message. With no match, including 0, negative codes and bases like 4000, it returns
	 * "Unknown Error.". Example: JErrorCode(1000+3000+23 = 4023) returns "Order number given must
	 * be unique."
	 */
	public static String JErrorCode(int errcode){
		// Scanning in array order is what makes the earlier of two records for one code the one
		// returned.
		for (int i = 0; i < JavaLinkErrors.length; ++i){
			if (JavaLinkErrors[i].errornum == errcode){
				return new String(JavaLinkErrors[i].errormsg);
			}
		}
		// Fallback for codes with no record; this text differs from the "Unknown error." message
		// that the table gives only for CoreErr_UnknownError (2001).
		return new String("Unknown Error.");
	}

}
