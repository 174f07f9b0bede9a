/*
 * Stands in for the RSAPrivateKey class of the crysec SSL library (not served by any registry),
 * with the members telvofen.ssl.JTransport uses. Decodes the key through the JDK.
 */
package crysec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * An RSA private key read from a DER file, in PKCS#8 form or in the PKCS#1 form of an
 * "RSA PRIVATE KEY" PEM block.
 */
public class RSAPrivateKey {
	/** AlgorithmIdentifier of rsaEncryption with NULL parameters */
	private static final byte[] RSA_ALGORITHM = {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48,
			(byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00};

	private final PrivateKey key;

	public RSAPrivateKey(File file) throws IOException, GeneralSecurityException {
		byte[] der = Files.readAllBytes(file.toPath());
		KeyFactory factory = KeyFactory.getInstance("RSA");
		PrivateKey k;
		try {
			k = factory.generatePrivate(new PKCS8EncodedKeySpec(der));
		} catch (InvalidKeySpecException e) {
			// PKCS#1: wrap as PrivateKeyInfo { version 0, rsaEncryption, OCTET STRING key }
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(new byte[] {0x02, 0x01, 0x00});
			body.write(RSA_ALGORITHM);
			body.write(tagged(0x04, der));
			k = factory.generatePrivate(new PKCS8EncodedKeySpec(tagged(0x30, body.toByteArray())));
		}
		key = k;
	}

	public PrivateKey getKey() {
		return key;
	}

	/** DER tag, length and contents */
	private static byte[] tagged(int tag, byte[] contents) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int len = contents.length;
		if (len < 0x80) {
			out.write(len);
		} else {
			int n = len > 0xffffff ? 4 : len > 0xffff ? 3 : len > 0xff ? 2 : 1;
			out.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--) {
				out.write(len >>> (8 * i));
			}
		}
		out.write(contents, 0, len);
		return out.toByteArray();
	}
}
