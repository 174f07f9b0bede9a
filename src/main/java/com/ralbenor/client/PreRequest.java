package com.ralbenor.client;

import com.ralbenor.client.errors.BadRequest;

/**
 ** A request to pre-authenticate and authorise a transaction.
 **/
public class PreRequest extends CardRequest {
	
	/**
	 * Final, so subclasses cannot change the checks this class inherits.
	 */
	public final BadRequest verify() {
		return super.verify();
	}
}
