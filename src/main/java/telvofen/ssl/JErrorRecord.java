package telvofen.ssl;

/**
 *  One entry of the JError table: a result code and its message
 */
public class JErrorRecord {
	public int errornum;
	public String errormsg;

	public JErrorRecord(int errornum, String errormsg) {
		this.errornum = errornum;
		this.errormsg = errormsg;
	}
}
