package com.synonex.fm;

/**
 * Thrown when the user cancels a progress dialog.
 */
public class UserCanceledException extends Exception
{
	public UserCanceledException() {
		super();
	}

	public UserCanceledException(String msg) {
		super(msg);
	}
}
