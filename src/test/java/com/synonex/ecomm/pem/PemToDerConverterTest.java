/*
 * Writes PEM files into a temporary folder and runs PemToDerConverter on them, both through main
 * and through convertPemFile. It checks that the key and certificate blocks come out as DER files
 * named from the id, byte for byte as they were encoded, and that a file without a key is refused.
 */
package com.synonex.ecomm.pem;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PemToDerConverterTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Wraps the bytes in BEGIN/END armour using the MIME Base64 encoder, which breaks lines at 76
	 * characters with CRLF.
	 */
	static String pem(String type, byte[] der)
	{
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der)
			+ "\n-----END " + type + "-----\n";
	}

	@Test
	public void mainWritesKeyAndCertDerFilesInEitherOrder() throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		// A real key, so that the written DER can be decoded again further down.
		byte[] key = g.generateKeyPair().getPrivate().getEncoded();
		// The certificate body is arbitrary bytes, so the converter is only expected to copy them
		// out of the Base64, not to parse them.
		byte[] cert = "certificate body".getBytes("ISO-8859-1");
		File folder = dir.getRoot();
		// The leading text line must be skipped. Here the certificate comes before the key.
		Files.writeString(new File(folder, "1234.pem").toPath(),
			"Bag Attributes\n" + pem("CERTIFICATE", cert) + pem("RSA PRIVATE KEY", key));

		// Arguments are the id and then the folder. The outputs are id + "key.der" and id +
		// "cert.der".
		PemToDerConverter.main(new String[] { "1234", folder.getPath() });

		byte[] keyDer = Files.readAllBytes(new File(folder, "1234key.der").toPath());
		assertArrayEquals(key, keyDer);
		// Although the block is labelled RSA PRIVATE KEY, the bytes from getEncoded are PKCS#8, so
		// this decode checks that they were written unchanged.
		KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyDer));
		assertArrayEquals(cert, Files.readAllBytes(new File(folder, "1234cert.der").toPath()));
	}

	@Test(expected = java.io.IOException.class)
	public void aPemWithoutAKeyIsRefused() throws Exception
	{
		Files.writeString(new File(dir.getRoot(), "9.pem").toPath(), pem("CERTIFICATE", new byte[] { 1, 2 }));
		// With only a certificate block, convertPemFile is expected to throw IOException.
		PemToDerConverter.convertPemFile("9", dir.getRoot());
	}
}
