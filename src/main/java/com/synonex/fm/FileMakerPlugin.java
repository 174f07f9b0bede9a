package com.synonex.fm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;
import java.util.Vector;

/**
 * Base class of a host plug-in. The host calls an external function PREFIX + Name with one text
 * argument; call() runs the plug-in's method jc + Name(String) and returns its result.
 */
public abstract class FileMakerPlugin
{
	/**
	 * Runs the external function extName (the plug-in's JCPREFIX followed by a name) with arg.
	 * An unknown function answers with an error text.
	 */
	public String call(String extName, String arg) throws Exception
	{
		String name = extName;
		String prefix = (String) getClass().getField("JCPREFIX").get(this);
		if (name.startsWith(prefix)) {
			name = name.substring(prefix.length());
		}
		Method m;
		try {
			m = getClass().getMethod("jc" + name, String.class);
		} catch (NoSuchMethodException ex) {
			return "ERR: unknown function " + extName;
		}
		try {
			return (String) m.invoke(this, arg);
		} catch (InvocationTargetException ex) {
			throw (ex.getCause() instanceof Exception) ? (Exception) ex.getCause() : ex;
		}
	}

	/** Writes to the host's debug log. */
	public void debug(Object src, String msg)
	{
		FMPluginBroker.debug(src, msg);
	}

	/**
	 * Splits s at each delimiter. Tokens are not trimmed; with skipEmpty, empty tokens are left
	 * out, so an empty argument gives an empty Vector.
	 */
	public Vector parseParameters(String s, String delimiter, boolean skipEmpty)
	{
		Vector v = new Vector();
		if (s == null) {
			return v;
		}
		for (String token : s.split(Pattern.quote(delimiter), -1)) {
			if (!skipEmpty || token.length() > 0) {
				v.addElement(token);
			}
		}
		return v;
	}

	/** Shows a progress dialog; the host has none here, so it is logged. */
	public void OpenProgressDialog(short style, String msg, String title)
	{
		debug(this, title + ": " + msg);
	}

	/** Updates the progress dialog; throws UserCanceledException when the user cancels. */
	public void UpdateProgressDialog(String msg, String sub, int progress) throws UserCanceledException
	{
		debug(this, msg);
	}

	/** Closes the progress dialog. */
	public void CloseProgressDialog()
	{
	}

	public String getPluginURL()
	{
		return "";
	}

	/** Called when the host unloads the plug-in. */
	public void unload()
	{
	}

	public String toString()
	{
		return getClass().getName();
	}
}
