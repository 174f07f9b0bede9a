package telvofen.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 *  Helper class for sending JavaSSL related messages to network
 */
class JMessage {       
	/**
	 * The same four bytes as the header magic written by writeHeader, packed big-endian into one
	 * int.
	 */
	static final int SSLMagic = (('S'<<24)|('S'<<16)|('L'<<8)|'S');
	static final int SSLMajor = 3;
	static final int SSLMinor = 9;
	/**
	 * 4 magic bytes, major, minor, 2 zero bytes, then a 4-byte size.
	 */
	static final int SSLHeaderLength = 12;

  /*
   * The message's total size.
   */
  public int size;

  /*
   * The major and minor version of the message.
   */
  public int major;
  public int minor;

  /*
   * A magic number associated with the message.
   */
  public byte magic[];

  /*
   * header buffer
   */
  public byte[] data;

	JMessage() {
    data = new byte[SSLHeaderLength];
	}

  // This method sets the message's total size
  void setSize(int size) {
    this.size = size;
  }

  // This method returns the message's total size.
  int getSize() {
    return size;
  }

  void writeHeader(OutputStream out) throws IOException {
    byte[] magic_value = new byte[] {'S', 'S', 'L', 'S' };
    int size = getSize();

    // Fill the 12-byte header.
    System.arraycopy(magic_value, 0, data, 0, 4);
    // Bytes 4 and 5 carry version 3.9, and bytes 6 and 7 stay zero. The size goes big-endian into
    // bytes 8-11, so a size of 300 is written as 00 00 01 2C.
    data[4] = (byte)SSLMajor;
    data[5] = (byte)SSLMinor;
    data[6] = (byte)0;
    data[7] = (byte)0;
    data[8] = (byte)((size >>> 24) & 0xff);
    data[9] = (byte)((size >>> 16) & 0xff);
    data[10] = (byte)((size >>> 8) & 0xff);
    data[11] = (byte)(size & 0xff);

		out.write(data);
  }

  void readHeader(InputStream in) throws IOException {

		JMessage.readFully(in, data, 0, SSLHeaderLength);

    this.magic = new byte[4];
		System.arraycopy(data, 0, magic, 0, 4);
    // The masks strip sign extension from Java's signed bytes. A byte 0xC8 reads as -56, and &
    // 0xFF turns it back into 200.
    int len = ((data[8]<<24)&0xFF000000)|((data[9]<<16)&0xFF0000)|((data[10]<<8)&0xFF00)|(data[11]&0xFF);
    // The version bytes are not masked, so a value above 127 reads as negative.
    this.major = data[4];
    this.minor = data[5];
    this.size = len;
  }

  // Reads exactly len bytes, retrying a failed read up to five times.
  static void readFully(InputStream in, byte[] data, int offset, int len) throws IOException {
    int total = 0;
    while (total < len) {
      int count = 0;
      // The retry counter restarts after every successful read, so the limit applies to each
      // chunk, not to the whole call.
      int error = 0;
      while (true) {
  	    try {
    	    count = in.read(data, offset+total, len-total);
  	    } catch (IOException e) {
    	    if (error++ < 5) {
            continue;
          } else {
            throw e;
          }
      	}
        // End of stream before len bytes have arrived throws, even when part of the buffer is
        // filled. A read of zero bytes just loops again.
        if (count < 0) {
				  throw new IOException();
				} else {
					total += count;
				}
        break;
      }
		}
	}
}
