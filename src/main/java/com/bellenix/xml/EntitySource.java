/*
 * Wraps an external entity's input as a character Reader, and optionally keeps the byte stream and
 * the URL it came from. Every constructor ends in the (URL, Reader) form. The (URL, InputStream)
 * form wraps the stream in an InputStreamReader with the platform default charset, then records
 * the stream so getInputStream can return it. getChildEntity resolves a system literal against the
 * stored location, so only sources built with a URL can open child entities. finalize closes the
 * reader and, when present, the byte stream.
 */
package com.bellenix.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;

public class EntitySource
						implements com.bellenix.dom.EntitySource {
	public static final String CVSVersion = "$Id: EntitySource.java,v 1.2 2000/02/16 17:45:36 devuser Exp $";
	// Instance data
	private URL			location = null;
	/**
	 * Set only by the stream and URL constructors; while it is null, getInputStream throws.
	 */
	private InputStream iStream = null;
	private Reader 		reader = null;
	// Implementation
	public EntitySource(InputStream iStream) {
		this(null, iStream);
		}
	public EntitySource(Reader reader) {
		this(null, reader);
		}
	public EntitySource(URL location) throws IOException {
		// The stream is opened at construction, so an unreachable URL fails here with an
		// IOException.
		this(location, location.openStream());
		}
	public EntitySource(URL location, InputStream iStream) {
		this(location, new InputStreamReader(iStream));
		// Assigned after the delegating call, because this(...) must come first; the reader
		// already wraps this same stream.
		this.iStream = iStream;
		}
	public EntitySource(URL location, Reader reader) {
		this.location = location;
		this.reader = reader;
		}
	public void finalize() {
		try {
			reader.close();
			// a source built from a Reader has no InputStream
			if (iStream != null) {
				iStream.close();
				}
			}
		catch (IOException ioe) {
			System.err.println("external entity input stream could not be closed");
			}
		}
	public com.bellenix.dom.EntitySource getChildEntity(String pubIdLiteral, String systemLiteral)
			throws Exception, ParseException, IOException {
		if (location == null) {
			throw new Exception("An attempt was made to retrieve a child entity of an EntitySource which did not have a specified location.");
			}
		try {
			// A relative literal resolves against the parent's URL, e.g. location
			// ".../docs/main.xml" with "parts/a.ent" gives ".../docs/parts/a.ent".
			URL child = new URL(location, systemLiteral);
			// An external entity is read only from the document's own folder or below it.
			if (!child.toURI().normalize().toString().startsWith(new URL(location, ".").toURI().normalize().toString())) {
				throw new ParseException("external entity lies outside the document's folder: " + systemLiteral, 0);
				}
			// The child is opened immediately through the URL constructor.
			return new EntitySource(child);
			}
		catch (MalformedURLException mue) {
			throw new ParseException("given systemLiteral does not resolve to a URL: " + mue.getMessage(), 0);
			}
		}
	public InputStream getInputStream()
			throws Exception {
		if (iStream != null) {
			return iStream;
			}
		else {
			throw new Exception("An attempt was made to retrieve the InputStream of an EntitySource which was not constructed in a manner which allows an InputStream to be available.");
			}
		}
	public Reader getReader() {
		return reader;
		}
	}
