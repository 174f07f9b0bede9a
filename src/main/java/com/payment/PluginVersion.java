/*
 * Holds a fixed plug-in version string, returned by getVersion and printed by main.
 */
package com.payment;

public class PluginVersion {
	private static final String VERSION = "Java Plug v2.0.1 (Sun or IBM JSSE, Port 443)";
	public static String getVersion() {
		return VERSION;
	}
	
	public static void main(String[] args) {
		System.out.println(getVersion());
	}
}
