/*
 * Sends one request table over an SSL connection that presents a client certificate, and returns
 * the decoded reply table. SSLsend loads the certificate and RSA key from the JRequest's file
 * paths, connects to its host and port, writes a JMessage size header and then the JCDR-encoded
 * table, and reads back a header and exactly that many body bytes. Failures in these guarded steps
 * return a table holding only an ENUM code rather than throwing.
 */
package telvofen.ssl;

import crysec.RSAPrivateKey;
import crysec.SSL.SSLCertificate;
import crysec.SSL.SSLParams;
import crysec.SSL.SSLSocket;
import crysec.X509;

import java.io.File;
import java.io.OutputStream;
import java.net.ConnectException;
import java.util.Hashtable;
import java.util.Vector;

/* takes a message, and sends it and gets the response back */
public class JTransport {
	/*
	 * FIELDS 
	 */
	SSLSocket socket = null;
	/**
	 * These fields are reassigned on every SSLsend call, so they hold only the latest call's
	 * state.
	 */
	SSLParams params = null;
	SSLCertificate cert = null;
	/*
	 * CONSTRUCTORS 
	 */
	JTransport() {}
	/*
	 * Methods 
	 */

	private Hashtable parseError(int e) {
		Hashtable h = new Hashtable();
		h.put("ENUM", new Integer(e));
		return h;
	}

	public Hashtable SSLsend(Hashtable m, JRequest R) {
		StringBuffer str = new StringBuffer();
		byte [] p7cert = null;

		params = new SSLParams();
		params.setDebug(false);

		cert = new SSLCertificate();
		cert.certificateList = new Vector();

		try {
			cert.certificateList.addElement(new X509(new File(R.getCertfile())));
		} catch(Exception e) {
			// Certificate and key load failures both return 2603, so the code does not say which
			// file failed.
			return parseError(2603);
		}

		try {
			cert.privateKey = new RSAPrivateKey(new File(R.getKeyfile()));
		} catch(Exception e) {
			return parseError(2603);
		}

		params.setClientCert(cert);

		try {
			socket = new SSLSocket(R.getHost(), R.getPort(), params);
		}
		catch (ConnectException e) {
			return parseError(2501);
		}
		catch (Exception e) {
			return parseError(2502);
		}

		try {
			// write pkt
			OutputStream instream = socket.getOutputStream();
			JCDR c = new JCDR();
			c.write_hashtable(m);
			JMessage mess = new JMessage();
			mess.setSize(c.getSize());
			mess.writeHeader(instream);
			instream.write(c.getBytes(), 0, c.getSize());
		} catch (Exception e) {
			try {
				socket.close();
			} catch (Exception ex) {}
			return parseError(2502);
		}

		Hashtable result = null; 
		try {
			// read pkt
			JMessage mess = new JMessage();
			mess.readHeader(socket.getInputStream());
			
			// A size of zero or less returns 2503 before the body buffer is allocated.
			if(mess.getSize() <= 0) {
				try {
					socket.close();
				} catch (Exception ex) {}
				return parseError(2503);
			}
		
			byte[] bytes = new byte[mess.getSize()];
			JMessage.readFully(socket.getInputStream(), bytes, 0, mess.size);
			result = new JCDR(bytes).read_hashtable();
		} catch (Exception e) {
			try {
				socket.close();
			} catch (Exception ex) {}
			return parseError(2502);
		}

		try {
			socket.close(false);
		}
		catch (Exception e) {}

		return result;
	}
}
