/*
 * Encodes a Hashtable of String keys and Float, Double, Integer or String values into the
 * big-endian buffer inherited from JMbuf, and decodes it back. Each entry is a key flag octet, the
 * key string, a value flag octet naming the type, then the value. write_hashtable appends at the
 * write end, while read_hashtable consumes from the read cursor until it meets the write end.
 */
package telvofen.ssl;

import java.util.Enumeration;
import java.util.Hashtable;

public class JCDR extends JMbuf {


	public static final byte CDR_INT    = 0x01;
	public static final byte CDR_FLOAT  = 0x02;
	public static final byte CDR_DOUBLE = 0x08;
	public static final byte CDR_STRING = 0x04;

	/**
	 * Flags combine a role bit and a type bit, e.g. a key is written as 0x80|0x04 = 0x84 and an
	 * Integer value as 0x40|0x01 = 0x41.
	 */
	public static final byte CDR_KEY    = (byte)0x80;
	public static final byte CDR_VAL    = 0x40;

	JCDR() {
		super();
	}

	JCDR(byte[] b) {
		super(b);
	}

	public void write_hashtable(Hashtable t) {
		Object o;
		String key;

		for (Enumeration<?> e = t.keys() ; e.hasMoreElements() ;) {
			key = (String)e.nextElement();
			o = t.get(key);
			// Checked before the key is written, so a rejected value leaves its entry out of the
			// buffer; entries written earlier in the loop stay.
			if (!(o instanceof Float || o instanceof Double || o instanceof Integer || o instanceof String))
				throw new IllegalArgumentException("unsupported value type for key " + key);
			write_octet((byte) (CDR_KEY | CDR_STRING)); 
			write_string(key);

			if (o instanceof Float) {
				write_octet((byte) (CDR_VAL | CDR_FLOAT)); 
				write_float(((Float)o).floatValue());
			} else if (o instanceof Double) { 
				write_octet((byte) (CDR_VAL | CDR_DOUBLE)); 
				write_double(((Double)o).doubleValue());
			} else if (o instanceof Integer) {
				write_octet((byte) (CDR_VAL | CDR_INT)); 
				write_int(((Integer)o).intValue());
			} else if (o instanceof String) {
				write_octet((byte) (CDR_VAL | CDR_STRING)); 
				write_string((String)o);
			} 
		}
	}

	public Hashtable read_hashtable() {
		
		Hashtable t = new Hashtable();
	
		String key;
		byte flag;

		while(rptr != eptr) {
			Object o = null;
			read_octet(); /* key flags, not used */
			key = read_string();
			flag = read_octet();
			// Each type bit is tested on its own; a flag with none of the four bits leaves o null,
			// and Hashtable.put then throws NullPointerException.
			if ((flag & CDR_INT) > 0) o = new Integer(read_int());
			if ((flag & CDR_FLOAT) > 0) o = new Float(read_float());
			if ((flag & CDR_DOUBLE) > 0) o = new Double(read_double());
			if ((flag & CDR_STRING) > 0) o = read_string();

			t.put(key, o);
		}
		return t;
	}
}
