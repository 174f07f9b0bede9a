package telvofen.ssl;

/**
 *  This holds all the fields to describe an item.  It automatically bounds checks
 */
public class JOrderItem {
	/**
	 * These three values are the whole range JPayment accepts for esdtype. Any other value makes
	 * processTransaction return error 7005.
	 */
	public static final int NONE = 0;
	public static final int SOFTGOOD = 1;
	public static final int KEY = 2;

	protected String itemid;
	protected int itemidMax = 253;
	protected String description;
	protected int descMax = 253;
	protected String softfile;
	protected int softfileMax = 253;
	protected String serial;
	protected int serialMax = 79;

	protected JOption[] options;
	protected double price;
	protected int quantity;
	protected int itemnumber;
	protected int esdtype;

	/**
	 * Both constructors allocate options with exactly this many slots, and the array never grows.
	 */
	public static final int MAX_OPTIONS = 10;
	protected int optioncount;


	/**
	 *  Initializes Order Item
	 */
	public JOrderItem() {
		// The defaults include item number 0. Two items left at this default in one order are
		// rejected by JPayment with error 4015.
		this.setItemNumber(0);
		this.setItemID("");
		this.setDescription("");
		this.setPrice(0.00);
		this.setQuantity(0);
		this.setSerial("");
		this.setESDType(0);
		this.setSoftFile("");
		this.optioncount = 0;
		options = new JOption[MAX_OPTIONS];
	}


	/**
	 *  Sets Order Item around bounds checking
	 */
	public JOrderItem(int itemNumber, String itemId, String description, double price, 
		int quantity, int esdType, String softFile, String serial) {
		this.setItemNumber(itemNumber);
		this.setItemID(itemId);
		this.setDescription(description);
		this.setPrice(price);
		this.setQuantity(quantity);
		this.setESDType(esdType);
		this.setSoftFile(softFile);
		this.setSerial(serial);
	
		this.optioncount = 0;
		options = new JOption[MAX_OPTIONS];
	}


	/**
	 *  Gets esdtype
	 */
	public int getESDType() {
		return this.esdtype;
	}


	/**
	 *  Gets softfile
	 */
	public String getSoftFile() {
		return this.softfile;
	}


	/**
	 *  Gets serial
	 */
	public String getSerial() {
		return this.serial;
	}


	/**
	 *  Gets itemnumber
	 */
	public int getItemNumber() {
		return this.itemnumber;
	}


	/**
	 *  Gets itemid
	 */
	public String getItemID() {
		return this.itemid;
	}


	/**
	 *  Gets description
	 */
	public String getDescription() {
		return this.description;
	}


	/**
	 *  Gets price
	 */
	public double getPrice() {
		return this.price;
	}


	/**
	 *  Gets quantity
	 */
	public int getQuantity() {
		return this.quantity;
	}


	/**
	 *  Gets optioncount
	 */
	public int getOptionCount() {
		return this.optioncount;
	}


	/**
	 *  Gets options
	 */
	public JOption getOptions(int index) {
		// Indexes from optioncount up to 9 return null, and 10 or more throw
		// ArrayIndexOutOfBoundsException.
		return this.options[index];
	}


	/**
	 *  Sets itemnumber
	 */
	public void setItemNumber(int itemnumber) {
		this.itemnumber = itemnumber;
	}


	/**
	 *  Sets itemid around bounds checking
	 */
	public void setItemID(String value) {
		this.itemid = JUtil.boundString(value, this.itemidMax);
	}


	/**
	 *  Sets description around bounds checking
	 */
	public void setDescription(String value) {
		this.description = JUtil.boundString(value, this.descMax);
	}


	/**
	 *  Sets price
	 */
	public void setPrice(double price) {
		this.price = price;
	}


	/**
	 *  Sets quantity 
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}


	/**
	 *  Sets esdtype 
	 */
	public void setESDType(int esdtype) {
		this.esdtype = esdtype;
	}


	/**
	 *  Sets softfile around bounds checking
	 */
	public void setSoftFile(String value) {
		this.softfile = JUtil.boundString(value, this.softfileMax);
	}


	/**
	 *  Sets serial around bounds checking
	 */
	public void setSerial(String value) {
		this.serial = JUtil.boundString(value, this.serialMax);
	}


	/**
	 *  Adds options around bounds checking
	 */
	public boolean addOption(JOption option) {
  	// Once all ten slots are used, the option is not stored and false is returned. Callers must
  	// check the result to notice the drop.
  	if(this.optioncount < MAX_OPTIONS){
				options[this.optioncount] = option;
				this.optioncount++;
				return true;
		}
		else
  		return false;
	}
}
