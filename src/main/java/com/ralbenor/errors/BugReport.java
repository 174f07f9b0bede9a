package com.ralbenor.errors;

/**
 ** Fail for programming bugs.
 **/
public class BugReport extends FailureReport {

	private Throwable throwable;
	
	/**
	 ** Creates a new BugReport.
	 **/
	public BugReport() {
		
		this(null);
	}

	/**
	 ** Creates a new BugReport, caused by a given Throwable.
	 **/
	public BugReport(Throwable throwable) {
		
		// The message is the same whatever the cause. A null cause is allowed.
		super("Please submit a bug report");
		this.throwable = throwable;
	}
	
	/**
	 ** Gets the first Throwable held by this instance.
	 **/
	public final Throwable getThrowable() {
		return throwable;
	}

	/**
	 ** Gets the Throwables held by this instance.
	 ** @return null if no Throwable is held.
	 **/
	public final Throwable[] getThrowables() {
		// Without a cause this returns null, not an empty array, matching ErrorReport.
		if (throwable == null) {
			return null;
		} else {
			// A new one-element array is built on every call.
			return new Throwable[] { throwable };
		}
	}
}
