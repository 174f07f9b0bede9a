/*
 * Checks JCDR's byte encoding of a message header and of a string entry's length. Also round-trips
 * a table holding integer, double and string values.
 */
package telvofen.ssl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

public class JCDRTest {

	@Test
	public void frameHeaderCarriesMagicVersionAndBodySize() throws Exception {
		JMessage m = new JMessage();
		m.setSize(300);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m.writeHeader(out);
		// 300 is 0x012C, so the header ends in the bytes 1 and 0x2C.
		assertArrayEquals(new byte[] {'S', 'S', 'L', 'S', 3, 9, 0, 0, 0, 0, 1, 0x2C}, out.toByteArray());
	}

	@Test
	public void stringEntryLengthIsItsByteCount() {
		Hashtable t = new Hashtable();
		t.put("bname", "Zo\u00eb");
		JCDR c = new JCDR();
		c.write_hashtable(t);
		// "Zoë" is three characters and three bytes, with ë written as the single byte 0xeb.
		// copyOf trims the buffer to the getSize bytes actually written.
		assertArrayEquals(new byte[] {(byte) 0x84, 0, 0, 0, 5, 'b', 'n', 'a', 'm', 'e', 0x44, 0, 0, 0, 3, 'Z', 'o', (byte) 0xeb},
				Arrays.copyOf(c.getBytes(), c.getSize()));
	}

	@Test
	public void replyTableReadsBackEachValueType() {
		Hashtable t = new Hashtable();
		t.put("ENUM", Integer.valueOf(2501));
		t.put("TOTAL", Double.valueOf(12.5));
		t.put("APPROVAL", "Y:123456ABC:YYY:PS");
		t.put("sname", "M\u00fcller Stra\u00dfe");
		JCDR c = new JCDR();
		c.write_hashtable(t);
		assertEquals(t, new JCDR(Arrays.copyOf(c.getBytes(), c.getSize())).read_hashtable());
	}
}
