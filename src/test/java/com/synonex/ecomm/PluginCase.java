package com.synonex.ecomm;

import java.io.File;

import org.junit.BeforeClass;

import standin.GatewayStandIn;

/**
 * Base of the tests that run the plug-in's functions by name, as the host calls them, against the
 * gateway stand-in. The stand-in starts once for the test JVM, in the folder of the hosts file that
 * the JVM was started with (pom.xml, surefire's argLine).
 */
public abstract class PluginCase
{
	static GatewayStandIn standIn;

	final AuthnetFM plugin = new AuthnetFM();

	@BeforeClass
	public static synchronized void startStandIn() throws Exception
	{
		if (standIn == null) {
			standIn = GatewayStandIn.start(new File(System.getProperty("jdk.net.hosts.file")).getParentFile());
			new File(System.getProperty("JavaCompanion.dir")).mkdirs();
		}
	}

	String call(String function, String arg) throws Exception
	{
		return plugin.call("CCAU-" + function, arg);
	}

	/** Opens a transaction on network, adds the pairs and sends it; returns the response code. */
	String send(String network, String... pairs) throws Exception
	{
		call("NewTransaction", network);
		call("AddParameter", String.join("|", pairs));
		return call("SendTransaction", "20");
	}
}
