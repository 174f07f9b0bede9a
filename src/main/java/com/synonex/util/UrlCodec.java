package com.synonex.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Decodes the form-encoded (application/x-www-form-urlencoded) values of gateway replies.
 */
public class UrlCodec
{
	/**
	 * Decodes s: '+' becomes a space and %xx the byte xx (ISO-8859-1).
	 */
	public static String decode(String s)
	{
		try {
			return URLDecoder.decode(s, "ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			return s;
		}
	}
}
