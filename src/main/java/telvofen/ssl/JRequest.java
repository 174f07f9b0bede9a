/*
 * Holds the fields of one card transaction request together with the connection settings used to
 * send it. Every String setter passes its value through JUtil.boundString, so stored strings are
 * never null, have single quotes and percent signs turned to blanks, are trimmed and are cut to
 * the field's Max length; numeric setters store values as given. JShipInfo and JTaxInfo read the
 * config file from it, and JTransport.SSLsend reads the certificate file, key file, host and port.
 * Both constructors go through the same setters, so constructor arguments are bounded too.
 */
package telvofen.ssl;

public class JRequest {
	// credit types
	public static final int AUTH = 0;
	/**
	 * AUTH and SALE share the value 0, so a stored charge type of 0 stands for either one.
	 */
	public static final int SALE = 0;
	public static final int PREAUTH = 1;
	public static final int POSTAUTH = 2;
	public static final int CREDIT = 3;
	public static final int VOIDSALE = 9;

	// transaction results
	public static final int GOOD = 1;
	public static final int DUPLICATE = 2;
	public static final int DECLINE = 3;

	protected String PONumber;
	/**
	 * Each ...Max field is the limit its setter hands to boundString; field initializers run
	 * before any constructor body, so the setters called from the constructors already see these
	 * limits.
	 */
	protected int PONumberMax = 48;
	protected int TaxExmpt;
	protected String SwitchStartDate;
	protected int SwitchStartDateMax = 4;
	protected String SwitchIssueNumber;
	protected int SwitchIssueNumberMax = 2;
	protected String CardNumber;
	protected int CardNumberMax = 23;
	protected String ExpMonth;
	protected int ExpMonthMax = 2;
	protected String ExpYear;
	protected int ExpYearMax = 2;
	protected String email;
	protected int emailMax = 79;
	protected String ConfigFile;
	protected int ConfigFileMax = 39;
	protected String ReferenceNumber;
	protected int ReferenceNumberMax = 11;
	protected String zip;
	protected int zipMax = 19;
	protected String addr;
	/**
	 * With a limit of 9, "123 Main Street" is stored as "123 Main ": trimming happens before the
	 * cut, so a stored value can end in a blank.
	 */
	protected int addrMax = 9;
	protected String keyfile;
	protected int keyfileMax = 1023;
	protected String certfile;
	protected int certfileMax = 1023;
	protected String ip;
	protected int ipMax = 19;
	protected String host;
	protected int hostMax = 39;
	protected double ChargeTotal;
	protected int ChargeType;
	protected int result;
	protected short port;

	public JRequest() {
		setCardNumber("");
		setExpMonth("");
		setExpYear("");
		setEmail("");
		setConfigFile("");
		setChargeType(SALE);
		setChargeTotal(0.0);
		setReferenceNumber("");
		// A result of 0 matches none of GOOD, DUPLICATE or DECLINE.
		setResult(0);
		setZip("");
		setAddr("");
		setKeyfile("");
		setCertfile("");
		setIp("");
		setHost("");
		// The cast is needed because setPort takes a short, and an int literal is not narrowed
		// automatically for a method argument.
		setPort((short) 1139);
		setSwitchIssueNumber("");
		setSwitchStartDate("");
		setPONumber("");
		setTaxExmpt(0);
	}

	// constructor to use for a transaction
	public JRequest(String CardNumber, String ExpMonth, String ExpYear,
			String email, String ConfigFile, int ChargeType, double ChargeTotal,
			String ReferenceNumber, int result, String zip, String addr,
			String keyfile, String certfile, String ip, String host, short port) {
		// Arguments pass through the setters, so a null becomes "" and an ExpMonth of " 7% " is
		// stored as "7".
		setCardNumber(CardNumber);
		setExpMonth(ExpMonth);
		setExpYear(ExpYear);
		setEmail(email);
		setConfigFile(ConfigFile);
		setChargeType(ChargeType);
		setChargeTotal(ChargeTotal);
		setReferenceNumber(ReferenceNumber);
		setResult(result);
		setZip(zip);
		setAddr(addr);
		setKeyfile(keyfile);
		setCertfile(certfile);
		setIp(ip);
		setHost(host);
		setPort(port);
		// These four fields are not parameters, so they get the same defaults as in the
		// no-argument constructor and must be set afterwards with their setters.
		setSwitchIssueNumber("");
		setSwitchStartDate("");
		setPONumber("");
		setTaxExmpt(0);
	}
        public void setPONumber(String PONumber) {
                this.PONumber = JUtil.boundString(PONumber, PONumberMax);
        }
        public void setTaxExmpt(int TaxExmpt) {
                this.TaxExmpt = TaxExmpt;
        }
        public void setSwitchStartDate(String SwitchStartDate) {
                this.SwitchStartDate = JUtil.boundString(SwitchStartDate, SwitchStartDateMax);
        }
	public void setSwitchIssueNumber(String SwitchIssueNumber) {
		this.SwitchIssueNumber = JUtil.boundString(SwitchIssueNumber, SwitchIssueNumberMax);
	}

	public void setCardNumber(String CardNumber) {
		// Only leading and trailing blanks are trimmed; blanks inside a card number stay and count
		// toward the 23-character limit.
		this.CardNumber = JUtil.boundString(CardNumber, CardNumberMax);
	}

	public void setExpMonth(String ExpMonth) {
		this.ExpMonth = JUtil.boundString(ExpMonth, ExpMonthMax);
	}

	public void setExpYear(String ExpYear) {
		this.ExpYear = JUtil.boundString(ExpYear, ExpYearMax);
	}

	public void setEmail(String email) {
		this.email = JUtil.boundString(email, emailMax);
	}

	public void setConfigFile(String ConfigFile) {
		this.ConfigFile = JUtil.boundString(ConfigFile, ConfigFileMax);
	}

	public void setChargeType(int ChargeType) {
		this.ChargeType = ChargeType;
	}

	/**
	 * Stored as given, with no bounding or rounding.
	 */
	public void setChargeTotal(double ChargeTotal) {
		this.ChargeTotal = ChargeTotal;
	}

	public void setReferenceNumber(String ReferenceNumber) {
		this.ReferenceNumber = JUtil.boundString(ReferenceNumber, ReferenceNumberMax);
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setZip(String zip) {
		this.zip = JUtil.boundString(zip, zipMax);
	}

	public void setAddr(String addr) {
		this.addr = JUtil.boundString(addr, addrMax);
	}

	public void setKeyfile(String keyfile) {
		this.keyfile = JUtil.boundString(keyfile, keyfileMax);
	}

	public void setCertfile(String certfile) {
		this.certfile = JUtil.boundString(certfile, certfileMax);
	}

	public void setIp(String ip) {
		this.ip = JUtil.boundString(ip, ipMax);
	}

	public void setHost(String host) {
		this.host = JUtil.boundString(host, hostMax);
	}

	public void setPort(short port) {
		this.port = port;
	}

        public String getPONumber() {
                return PONumber;
        }
        public int getTaxExmpt() {
                return TaxExmpt;
        }
        public String getSwitchStartDate() {
                return SwitchStartDate;
        }
	public String getSwitchIssueNumber() {
		return SwitchIssueNumber;
	}

	public String getCardNumber() {
		return CardNumber;
	}

	public String getExpMonth() {
		return ExpMonth;
	}

	public String getExpYear() {
		return ExpYear;
	}

	public String getEmail() {
		return email;
	}

	public String getConfigFile() {
		return ConfigFile;
	}

	public int getChargeType() {
		return ChargeType;
	}

	public double getChargeTotal() {
		return ChargeTotal;
	}

	public String getReferenceNumber() {
		return ReferenceNumber;
	}

	public int getResult() {
		return result;
	}

	public String getZip() {
		return zip;
	}

	public String getAddr() {
		return addr;
	}

	public String getKeyfile() {
		return keyfile;
	}

	public String getCertfile() {
		return certfile;
	}

	public String getIp() {
		return ip;
	}

	public String getHost() {
		return host;
	}

	public short getPort() {
		return port;
	}
}
