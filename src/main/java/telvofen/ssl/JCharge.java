/*
 * Holds the string fields of one charge reply, each set to an empty string by the constructor,
 * plus an ordered list of ESD file names and a count of them. setCode and getCode both go through
 * strcode.
 */
package telvofen.ssl;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class JCharge {
	protected String time;
	protected String ref;
	protected String approved;
	protected String code;
	protected String error;
	protected String ordernum;
	protected String avscode;
	protected String strcode;
	protected String payservcode;

	protected int esdcount;
	protected Vector esdfiles;

	public JCharge(){
		super();

		this.setTime("");
		this.setRef("");
		this.setApproved("");
		this.setAVSCode("");
		this.setCode("");
		this.setError("");
		this.setOrdernum("");
		this.setPayServ("");

		esdcount = 0;
		esdfiles = new Vector();

	}

	/**
	 * Appends to esdfiles and increments esdcount, so the count tracks the list size as long as
	 * names are added only here; returns true on every call.
	 */
	public boolean addESDName(String s){
		esdfiles.addElement(s);
		esdcount++;
		return true;
	}

	public void setTime (String s) {
		time = s;
	}

	public void setRef (String s) {
		ref = s;
	}

	public void setApproved (String s) {
		approved = s;
	}

	public void setCode (String s) {
		strcode = s;
	}

	public void setAVSCode (String s) {
		avscode = s;
	}

	public void setError (String s) {
		error = s;
	}

	public void setOrdernum (String s) {
		ordernum = s;
	}


	public String getTime () {
		return time;
	}

	public String getRef () {
		return ref;
	}

	public String getApproved () {
		return approved;
	}

	public String getCode () {
		return strcode;
	}

	public String getAVSCode () {
		return avscode;
	}

	public String getError () {
		return error;
	}

	public String getOrdernum () {
		return ordernum;
	}

	public String getPayServ () {
		return payservcode;
	}

	public void setPayServ(String s){
		payservcode = s;
	}

	/**
	 * Each call returns a fresh cursor starting at index 0 over the live esdfiles Vector. Because
	 * the size is rechecked on every call, names added after the cursor was made are also
	 * enumerated, and reading past the end throws NoSuchElementException.
	 */
	public Enumeration getESDNames(){
		return new Enumeration(){
			int count;
			public boolean hasMoreElements(){
				if (count >= esdfiles.size())
					return false;
				else
					return true;
			}
			public Object nextElement(){
				if ( count < esdfiles.size())
					return esdfiles.elementAt(count++);
				else throw new NoSuchElementException("ESD Enumeration");
			}
		};
	}
}
