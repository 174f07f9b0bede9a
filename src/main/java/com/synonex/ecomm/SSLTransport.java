package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.io.File;
import java.security.Security;

public class SSLTransport
{
	final static String version = "0.1";
	final static String name = "SSLTransport";

	/**
	 * Return the name of this module. This name is advertised to the user.
	 */
	@Override
	public String toString() { return name; }

	final static boolean enabled = true;
	static boolean initialized = false;

	final static String cacertsFileName = "jssecacerts";

	/**
	 * Runs once, when the class loads. A failure is only printed: the class still loads, with
	 * initialized left false.
	 */
	static
	{
		try{ initJsse(); }catch (Exception ex) { System.out.println("SSLTransport: Error initializing JSSE"); ex.printStackTrace(); }
	}

	// Installs the JSSE provider and https handler, using a trust store from the preferences directory if present
	static void initJsse()
	{
		try
		{
			System.out.println ("[SSLTransport]\tInitializing SSLTransport version v" + version);

			// Replaces any earlier value of this property instead of adding to it.
			System.setProperty ("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

			File cacerts = getCacertsFile ();

			// With no "jssecacerts" in the preferences directory, the JVM's default trust store
			// stays in effect.
			if (cacerts != null)
			{
				System.setProperty ("javax.net.ssl.trustStore", cacerts.getAbsolutePath ());
				System.out.println ("Using cacerts file: " + cacerts.getAbsolutePath ());
			}
			
			System.out.println ("[SSLTransport]\tInitialization finished. https URLs are enabled.");

			initialized = true;
		}
		catch (Exception ex) { System.out.println("SSLTransport: Error initializing JSSE"); ex.printStackTrace(); }
	}

	static File getCacertsFile ()
	{
		try
		{
			File tmp		= null;
			File				f = null;

			tmp = FMPluginBroker.getPreferencesDir ();

			if (tmp == null)
				return null;

			f = new File (tmp, cacertsFileName);

			if (f.exists ())
				return f;
		}
		catch (Exception ex) { ex.printStackTrace(); }

		return null;
	}

	// Java VM version, rounded to one decimal place
	public static double getJavaVersion ()
	{
		String		s = System.getProperty ("java.vm.version");
		// Uses the first three characters only, for example "1.4.2_05" gives 1.4. A string shorter
		// than three characters or with a non-numeric start throws.
		Float		f = new Float (s.substring (0, 3));
		double x = (double)Math.round(f.floatValue() * 10.0);

		x = x / 10;

		return x;
	}
}
