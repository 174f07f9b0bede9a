package com.synonex.ecomm.LinkPoint;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class pem2derTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	static String pem(String type, byte[] der)
	{
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der)
			+ "\n-----END " + type + "-----\n";
	}

	@Test
	public void mainWritesKeyAndCertDerFiles() throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		byte[] key = g.generateKeyPair().getPrivate().getEncoded();
		byte[] cert = "certificate body".getBytes("ISO-8859-1");
		File folder = dir.getRoot();
		Files.writeString(new File(folder, "1234.pem").toPath(), pem("RSA PRIVATE KEY", key) + pem("CERTIFICATE", cert));

		pem2der.main(new String[] { "1234", folder.getPath() });

		assertArrayEquals(key, Files.readAllBytes(new File(folder, "1234key.der").toPath()));
		assertArrayEquals(cert, Files.readAllBytes(new File(folder, "1234cert.der").toPath()));
	}
}
