package telvofen.ssl;

import java.util.Vector;

/**
 *  This holds all order information and gives methods of 
 *  setting and getting the fields.  getItemcount is used to find the total
 *  number of items contained in the class and getItems to access those items
 */
public class JOrder {
	/**
	 * Each string field has a matching ...Max limit, which its setter passes to JUtil.boundString.
	 * The limits are instance initializers, which run before any constructor body, so the setters
	 * called from the constructors already see them.
	 */
	protected String shiptype;
	/**
	 * Unlike most text fields, shiptype and oid have their own limits of 49 and 100.
	 */
	protected int shiptypeMax = 49;
	protected String oid;
	protected int oidMax = 100;
	protected String userid;
	protected int useridMax = 253;
	protected String bname;
	protected int bnameMax = 253;
	protected String bcompany;
	protected int bcompanyMax = 253;
	protected String baddr1;
	protected int baddr1Max = 253;
	protected String baddr2;
	protected int baddr2Max = 253;
	protected String bcity;
	protected int bcityMax = 253;
	protected String bstate;
	protected int bstateMax = 253;
	protected String bzip;
	protected int bzipMax = 253;
	protected String bcountry;
	/**
	 * Both country fields share the much smaller limit of 4, against 253 for most other text.
	 */
	protected int bcountryMax = 4;
	protected String sname;
	protected int snameMax = 253;
	protected String saddr1;
	protected int saddr1Max = 253;
	protected String saddr2;
	protected int saddr2Max = 253;
	protected String scity;
	protected int scityMax = 253;
	protected String sstate;
	protected int sstateMax = 253;
	protected String szip;
	protected int szipMax = 253;
	protected String scountry;
	protected int scountryMax = 4;
	protected String phone;
	protected int phoneMax = 253;
	protected String fax;
	protected int faxMax = 253;
	protected String refer;
	protected int referMax = 253;
	protected String comments;
	protected int commentsMax = 253;
	protected double total;
	/**
	 * Amounts are stored exactly as given, with no rounding, sign or range check, and are sent as
	 * Double values by JPayment.
	 */
	protected double shipping;
	protected double tax;
	protected double subtotal;
	protected double vattax;

	/**
	 * itemcount must always equal items.size(). JPayment loops up to itemcount and reads each
	 * index through getItems, so only addItems should change either one.
	 */
	protected Vector items;
	protected int itemcount;


	/**
	 *  Initializes order
	 */
	public JOrder() {
		// Every string starts as "" and every amount as 0, so the getters return these defaults
		// until a setter runs.
		this.setOid("");				
		this.setUserid("");		
		this.setBname("");			
		this.setBcompany("");		
		this.setBaddr1("");			
		this.setBaddr2("");			
		this.setBcity("");			
		this.setBstate("");			
		this.setBzip("");			
		this.setShiptype("");		
		this.setBcountry("");		
		this.setSname("");			
		this.setSaddr1("");			
		this.setSaddr2("");			
		this.setScity("");			
		this.setSstate("");			
		this.setSzip("");			
		this.setScountry("");		
		this.setPhone("");			
		this.setFax("");			
		this.setRefer("");				
		this.setShipping(0.00);		
		this.setTax(0.00);			
		this.setSubtotal(0.00);			
		this.setVattax(0.00);			
		this.setComments("");				
		this.itemcount = 0;

		items = new Vector();
	}


	/**
	 *  Sets order fields around bounds checking
	 */
	public JOrder(String oid, String userid, String bname, String bcompany, String baddr1, String baddr2, String bcity, 
			String bstate, String bzip, String bcountry, String sname, String saddr1, String saddr2, String scity, 
			String sstate, String szip, String scountry, String phone, String fax, String refer, double total, double shipping, 
			double tax, double subtotal, double vattax, String comments, String shiptype) {
		// Each setter touches only its own field, so the order of these calls has no effect.
		this.setShiptype(shiptype);
		this.setOid(oid);				
		this.setUserid(userid);		
		this.setBname(bname);			
		this.setBcompany(bcompany);		
		this.setBaddr1(baddr1);			
		this.setBaddr2(baddr2);			
		this.setBcity(bcity);			
		this.setBstate(bstate);			
		this.setBzip(bzip);			
		this.setBcountry(bcountry);		
		this.setSname(sname);			
		this.setSaddr1(saddr1);			
		this.setSaddr2(saddr2);			
		this.setScity(scity);			
		this.setSstate(sstate);			
		this.setSzip(szip);			
		this.setScountry(scountry);		
		this.setPhone(phone);			
		this.setFax(fax);			
		this.setRefer(refer);				
		this.total = total;
		this.setShipping(shipping);			
		this.setTax(tax);			
		this.setSubtotal(subtotal);			
		this.setVattax(vattax);			
		this.setComments(comments);				
		this.itemcount = 0;

		items = new Vector();
	}


	/**
	* Sets shiptype around bounds checking
	*/
	public void setShiptype(String value) {
		this.shiptype = JUtil.boundString(value, this.shiptypeMax);
	}

	/**
	* Sets oid around bounds checking
	*/
	public void setOid(String value) {
		this.oid = JUtil.boundString(value, this.oidMax);
	}

	/**
	* Sets userid around bounds checking
	*/
	public void setUserid(String value) {
		this.userid = JUtil.boundString(value, this.useridMax);
	}

	/**
	* Sets bname around bounds checking
	*/
	public void setBname(String value) {
		this.bname = JUtil.boundString(value, this.bnameMax);
	}

	/**
	* Sets bcompany around bounds checking
	*/
	public void setBcompany(String value) {
		this.bcompany = JUtil.boundString(value, this.bcompanyMax);
	}

	/**
	* Sets baddr1 around bounds checking
	*/
	public void setBaddr1(String value) {
		this.baddr1 = JUtil.boundString(value, this.baddr1Max);
	}

	/**
	* Sets baddr2 around bounds checking
	*/
	public void setBaddr2(String value) {
		this.baddr2 = JUtil.boundString(value, this.baddr2Max);
	}

	/**
	* Sets bcity around bounds checking
	*/
	public void setBcity(String value) {
		this.bcity = JUtil.boundString(value, this.bcityMax);
	}

	/**
	* Sets bstate around bounds checking
	*/
	public void setBstate(String value) {
		this.bstate = JUtil.boundString(value, this.bstateMax);
	}

	/**
	* Sets bzip around bounds checking
	*/
	public void setBzip(String value) {
		this.bzip = JUtil.boundString(value, this.bzipMax);
	}

	/**
	* Sets bcountry around bounds checking
	*/
	public void setBcountry(String value) {
		this.bcountry = JUtil.boundString(value, this.bcountryMax);
	}

	/**
	* Sets sname around bounds checking
	*/
	public void setSname(String value) {
		this.sname = JUtil.boundString(value, this.snameMax);
	}

	/**
	* Sets saddr1 around bounds checking
	*/
	public void setSaddr1(String value) {
		this.saddr1 = JUtil.boundString(value, this.saddr1Max);
	}

	/**
	* Sets saddr2 around bounds checking
	*/
	public void setSaddr2(String value) {
		this.saddr2 = JUtil.boundString(value, this.saddr2Max);
	}

	/**
	* Sets scity around bounds checking
	*/
	public void setScity(String value) {
		this.scity = JUtil.boundString(value, this.scityMax);
	}

	/**
	* Sets sstate around bounds checking
	*/
	public void setSstate(String value) {
		this.sstate = JUtil.boundString(value, this.sstateMax);
	}

	/**
	* Sets szip around bounds checking
	*/
	public void setSzip(String value) {
		this.szip = JUtil.boundString(value, this.szipMax);
	}

	/**
	* Sets scountry around bounds checking
	*/
	public void setScountry(String value) {
		this.scountry = JUtil.boundString(value, this.scountryMax);
	}

	/**
	* Sets phone around bounds checking
	*/
	public void setPhone(String value) {
		this.phone = JUtil.boundString(value, this.phoneMax);
	}

	/**
	* Sets fax around bounds checking
	*/
	public void setFax(String value) {
		this.fax = JUtil.boundString(value, this.faxMax);
	}

	/**
	* Sets refer around bounds checking
	*/
	public void setRefer(String value) {
		this.refer = JUtil.boundString(value, this.referMax);
	}

	/**
	* Sets shipping
	*/
	public void setShipping(double shipping) {
		this.shipping = shipping;
	}

	/**
	* Sets tax
	*/
	public void setTax(double tax) {
		this.tax = tax;
	}

	/**
	* Sets subtotal
	*/
	public void setSubtotal(double subtotal) {
		this.subtotal = subtotal;
	}

	/**
	* Sets vattax
	*/
	public void setVattax(double vattax) {
		this.vattax = vattax;
	}

	/**
	* Sets comments around bounds checking
	*/
	public void setComments(String value) {
		this.comments = JUtil.boundString(value, this.commentsMax);
	}
	
	/**
	* Adds an item to the order
	*/
	public boolean addItems(JOrderItem item) {
  		// Any item is accepted, including one whose item number is already present. JPayment
  		// rejects such an order with error 4015 before sending. This method always returns true.
  		this.items.addElement(item);
			this.itemcount++;
			return true;
	}


	/**
	 *  Gets shiptype
	 */
	public String getShiptype() {
			return this.shiptype;
	}


	/**
	 *  Gets oid
	 */
	public String getOid() {
			return this.oid;
	}


	/**
	 *  Gets userid
	 */
	public String getUserid() {
			return this.userid;
	}


	/**
	 *  Gets bname
	 */
	public String getBname() {
			return this.bname;
	}


	/**
	 *  Gets bcompany
	 */
	public String getBcompany() {
			return this.bcompany;
	}


	/**
	 *  Gets baddr1
	 */
	public String getBaddr1() {
			return this.baddr1;
	}


	/**
	 *  Gets baddr2
	 */
	public String getBaddr2() {
			return this.baddr2;
	}


	/**
	 *  Gets bcity
	 */
	public String getBcity() {
			return this.bcity;
	}


	/**
	 *  Gets bstate
	 */
	public String getBstate() {
			return this.bstate;
	}


	/**
	 *  Gets bzip
	 */
	public String getBzip() {
			return this.bzip;
	}


	/**
	 *  Gets bcountry
	 */
	public String getBcountry() {
			return this.bcountry;
	}


	/**
	 *  Gets sname
	 */
	public String getSname() {
			return this.sname;
	}


	/**
	 *  Gets saddr1
	 */
	public String getSaddr1() {
			return this.saddr1;
	}


	/**
	 *  Gets saddr2
	 */
	public String getSaddr2() {
			return this.saddr2;
	}


	/**
	 *  Gets scity
	 */
	public String getScity() {
			return this.scity;
	}


	/**
	 *  Gets sstate
	 */
	public String getSstate() {
			return this.sstate;
	}


	/**
	 *  Gets szip
	 */
	public String getSzip() {
			return this.szip;
	}


	/**
	 *  Gets scountry
	 */
	public String getScountry() {
			return this.scountry;
	}


	/**
	 *  Gets phone
	 */
	public String getPhone() {
			return this.phone;
	}


	/**
	 *  Gets fax
	 */
	public String getFax() {
			return this.fax;
	}


	/**
	 *  Gets refer
	 */
	public String getRefer() {
			return this.refer;
	}


	/**
	 *  Gets shipping
	 */
	public double getShipping() {
			return this.shipping;
	}


	/**
	 *  Gets tax
	 */
	public double getTax() {
			return this.tax;
	}


	/**
	 *  Gets subtotal
	 */
	public double getSubtotal() {
			return this.subtotal;
	}


	/**
	 *  Gets vattax
	 */
	public double getVattax() {
			return this.vattax;
	}


	/**
	 *  Gets comments
	 */
	public String getComments() {
			return this.comments;
	}


	/**
	 *  Gets itemcount
	 */
	public int getItemcount() {
			// Counts the calls to addItems. No removal exists, so it only grows.
			return this.itemcount;
	}


	/**
	 *  Gets items
	 */
	public JOrderItem getItems(int index) {
			// Valid indexes run from 0 to getItemcount()-1. Vector.elementAt throws
			// ArrayIndexOutOfBoundsException outside that range. The stored item itself is
			// returned, so changes made through it change the order.
			return (JOrderItem)this.items.elementAt(index);
	}
}
