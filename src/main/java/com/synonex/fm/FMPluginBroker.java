package com.synonex.fm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Services the host gives its Java plug-ins: the debug log, the preferences folder that holds
 * the plug-in's files, and reading a properties file from that folder.
 */
public final class FMPluginBroker
{
	/** true when the JavaCompanion.debug system property is "true"; gates verbose logging */
	public static boolean _debug = Boolean.getBoolean("JavaCompanion.debug");

	private FMPluginBroker() {}

	/**
	 * Writes "[src] msg" to the debug log (standard error) when debugging is on.
	 */
	public static void debug(Object src, String msg)
	{
		if (_debug) {
			System.err.println("[" + src + "] " + msg);
		}
	}

	/**
	 * The folder that holds the plug-in's files: the JavaCompanion.dir system property when it
	 * is set, else the working folder.
	 */
	public static File getPreferencesDir()
	{
		return new File(System.getProperty("JavaCompanion.dir", System.getProperty("user.dir")));
	}

	/**
	 * Loads a properties file from the preferences folder. A missing or unreadable file gives
	 * empty Properties.
	 */
	public static Properties JCGetProperties(String fileName)
	{
		Properties props = new Properties();
		File file = new File(getPreferencesDir(), fileName);
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException ex) {
				debug("FMPluginBroker", "cannot read " + file + ": " + ex);
			}
		}
		return props;
	}
}
