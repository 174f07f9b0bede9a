/*
 * Reports a fixed version string, through getVersionID or by printing it from main.
 */
package com.milerex;

public class PlugInfo {

	private static final String VERSION_ID =
		"Java Plug v2.0.1 (Sun or IBM JSSE, Port 443)";

	public static String getVersionID() {
		return VERSION_ID;
	}

	public static void main(String[] args) {
		System.out.println(getVersionID());
	}

}
