package com.ralbenor.errors;

import java.util.Enumeration;
import java.util.Vector;

/**
 ** Describes a specific runtime error.
 **/
public class ErrorReport extends FailureReport {
	
	/**
	 * Created on the first non-null add and null while empty. Because of this, the getters below
	 * return null rather than empty arrays.
	 */
	private Vector throwables;

	/**
	 ** Creates a new ErrorReport.
	 **/
	public ErrorReport() {
		
		// An empty message becomes "Unspecified Error" in FailureReport.
		this("");
	}
	
	/**
	 ** Creates a new ErrorReport, caused by a given Throwable.
	 **/
	public ErrorReport(Throwable throwable) {
		
		// Chained through the no-message constructor, so this report's own message is "Unspecified
		// Error".
		this();
		add(throwable);
	}
	
	/**
	 ** Creates a new ErrorReport, caused by a set of Throwables.
	 **/
	public ErrorReport(Throwable[] throwables) {
		
		this();
		add(throwables);
	}
	
	/**
	 ** Creates a new ErrorReport with a specified message.
	 **/
	public ErrorReport(String message) {
		
		super(message);
	}
	
	/**
	 ** Creates a new ErrorReport, with a message and caused by a given
	 ** Throwable.
	 **/
	public ErrorReport(String message, Throwable throwable) {
		
		this(message);
		add(throwable);
	}
	
	/**
	 ** Creates a new ErrorReport, with a message and caused by a set of
	 ** Throwables.
	 **/
	public ErrorReport(String message, Throwable[] throwables) {
		
		this(message);
		add(throwables);
	}
	
	/**
	 ** Adds a <code>Throwable</code> to this instance.
	 ** @param throwable ignored if <code>null</code>.
	 **/
	public final void add(Throwable throwable) {

		if (throwable != null) {
			if (throwables == null) {
				throwables = new Vector();
			}
			throwables.addElement(throwable);
		}
	}
	
	/**
	 ** Adds a set of <code>Throwable</code>s to this instance.
	 **/
	public final void add(Throwable[] throwables) {
		
		if (throwables != null) {
			// Null elements are skipped by the single-Throwable add.
			for (Throwable throwable : throwables) {
				add(throwable);
			}
		}
	}

	/**
	 ** Gets the number of <code>Throwable</code>s held by this instance.
	 **/
	public final int numThrowables() {
		
		if (throwables == null) {
			return 0;
		} else {
			return throwables.size();
		}
	}

	/**
	 ** Gets all <code>Throwables</code> associated with this error report.
	 **/
	public final Throwable[] getThrowables() {
		
		if (throwables != null) {
			Throwable[] array = new Throwable[throwables.size()];
			throwables.copyInto(array);
			return array;
		} else {
			return null;
		}
	}

	/**
	 ** Gets all <code>FailureReports</code> associated with this error report.
	 **/
	public final FailureReport[] getFailureReports() {
	
		if (throwables != null) {
			Vector vector = new Vector();
			Enumeration enumeration = throwables.elements();
			// A do-while is allowed here because the vector exists only after a non-null element
			// has been added, so it is never empty.
			do {
				Throwable t = (Throwable) enumeration.nextElement();
				if (t instanceof FailureReport) {
					vector.addElement(t);
				}
			} while (enumeration.hasMoreElements());
			// When no element matches, this returns null rather than an empty array.
			if (vector.size() != 0) {
				FailureReport[] array = new FailureReport[vector.size()];
				vector.copyInto(array);
				return array;
			}
		}
		return null;
	}

	/**
	 ** Gets all returned <code>ErrorReports</code> associated with this error
	 ** report.
	 **/
	public final ErrorReport[] getErrorReports() {
		
		if (throwables != null) {
			Vector vector = new Vector();
			Enumeration enumeration = throwables.elements();
			// The vector is never empty here, as in getFailureReports.
			do {
				Throwable t = (Throwable) enumeration.nextElement();
				if (t instanceof ErrorReport) {
					vector.addElement(t);
				}
			} while (enumeration.hasMoreElements());
			if (vector.size() != 0) {
				ErrorReport[] array = new ErrorReport[vector.size()];
				vector.copyInto(array);
				return array;
			}
		}
		return null;
	}
}
