/*
 * Growable byte buffer with a write end (eptr) and a read cursor (rptr). Writes append big-endian
 * ints, longs, floats, doubles and length-prefixed strings at eptr, enlarging the array when
 * needed. Reads consume the same encodings from rptr and never go past eptr. Values must be read
 * in the order and types they were written, since nothing in the bytes marks where one ends.
 */
package telvofen.ssl;

public class JMbuf {

	protected final int DEFAULT_BUFFER_SIZE = 1024;
	protected int eptr, rptr;  
	protected int size;
	public byte[] buf;

	public JMbuf() {
		size = 0;
		eptr = 0;
		rptr = 0;
		buf = null;
	}

	public JMbuf(final int size) {
		eptr = 0;
		rptr = 0;
		this.size = size;
		buf = new byte[this.size];
	}

	/**
	 * Stores the caller's array itself with every byte counted as written, so the buffer is ready
	 * to read at once; later changes to b show through here.
	 */
	public JMbuf(byte[] b) {
		rptr = 0;
		eptr = b.length;
		buf = b;
	}

	int getSize() {
		return eptr;
	}

	byte[] getBytes() {
		return buf;
	}

	void rsize(final int n) {
		/* n=data we are trying to read */
		if ((n < 0) || (n > eptr - rptr)) {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Requires room for n bytes plus one spare, e.g. eptr 1020 and n 4 on a 1024-byte array calls
	 * grow because 1025 > 1024.
	 */
	void wsize(final int n) {
		/* n=data we are trying to write */
		if (buf == null || (eptr + n + 1) > buf.length) {
			grow(n);
		}
	}

	/**
	 * Doubles the array, or sizes it to eptr+n+1 when doubling is too small: length 1024, eptr
	 * 1000, n 5000 gives 6001, not 2048. Old bytes keep their offsets, so eptr and rptr stay
	 * valid.
	 */
	void grow(final int n) {
		// grow buffer by one degree
		if (buf == null) {
			buf = new byte[DEFAULT_BUFFER_SIZE];
		} else {
			int i = buf.length; 
			byte[] obuf = buf;
			i = i*2;
			i = (i >= eptr + n + 1)?i:(eptr + n + 1); /* make sure we always catch out large m_data buffers */
    
			buf = new byte[i];
			System.arraycopy(obuf, 0, buf, 0, obuf.length);
		}
	}
 
	public byte read_octet () {
		rsize(1);
		return buf[rptr++];
	}

	/**
	 * Each shifted byte is masked so sign extension of a negative byte cannot spill into higher
	 * bits; bytes FF 00 00 01 give 0xFF000001.
	 */
	public int read_int() {
		rsize(4);
		return (((buf[rptr++] << 24) & 0xFF000000) | ((buf[rptr++] << 16) & 0x00FF0000)
		| ((buf[rptr++] << 8) & 0x0000FF00) | (buf[rptr++] & 0X000000FF));


	}

	public float read_float() {
		return Float.intBitsToFloat(read_int())  ;
	}
  
	public long read_long() {
		rsize(8);
		return ( ( (long)read_int() << 32) | ( (long)read_int()&0xFFFFFFFFL) );
	}

	public double read_double() {
		return ( Double.longBitsToDouble(read_long()) );
	}

	/**
	 * Reads the 4-byte length first; rsize(len) then rejects a negative or overlong length before
	 * any array is allocated.
	 */
	public String read_string() {
		int len;

		len = read_int();
		rsize(len);

		if (len == 0) return "";

		byte[] b = new byte[len];
		System.arraycopy(buf, rptr, b, 0, len);
		rptr+=len;

		/* one byte per char (ISO-8859-1), as write_string counts it */
		return(new String(b, java.nio.charset.StandardCharsets.ISO_8859_1));
	} 

	public void write_octet(final byte b) {
		wsize(1);
		buf[eptr++] = b;

	}

	public final void write_int(final int i) {
		wsize(4);

		buf[eptr++] = (byte)((i >>> 24) & 0xFF);
		buf[eptr++] = (byte)((i >>> 16) & 0xFF);
		buf[eptr++] = (byte)((i >>>  8) & 0xFF);
		buf[eptr++] = (byte)((i>>>0) & 0xFF);

	}
 
	public void write_float(final float v) {
		write_int(Float.floatToIntBits(v));
	}
 
	public void write_long(final long i) {
		wsize(8);

		buf[eptr++] = (byte)((i >>> 56) & 0xFF);
		buf[eptr++] = (byte)((i >>> 48) & 0xFF);
		buf[eptr++] = (byte)((i >>> 40) & 0xFF);
		buf[eptr++] = (byte)((i >>> 32) & 0xFF);
 
		buf[eptr++] = (byte)((i >>> 24) & 0xFF);
		buf[eptr++] = (byte)((i >>> 16) & 0xFF);
		buf[eptr++] = (byte)((i >>>  8) & 0xFF);
		buf[eptr++] = (byte)((i>>>0) & 0xFF);

	}
 
	public void write_double(final double v) {
		write_long(Double.doubleToLongBits(v));

	}

	/**
	 * Null and empty strings both write length 0 and read back as "", so null does not survive a
	 * round trip.
	 */
	public void write_string(final String s) {
		int len;
		byte[] b;

		if (s == null || (len = s.length()) == 0) {
			/* put a 0 len for null strings */
			write_int(0);
			return;
		}

		/* one byte per char, so the length written is the byte count */
		b = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);

		write_int(len);
		wsize(len);
		System.arraycopy(b, 0, buf, eptr, b.length);
		eptr+=b.length;
	} 

}
