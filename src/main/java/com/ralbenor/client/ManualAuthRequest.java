package com.ralbenor.client;

import com.ralbenor.client.errors.BadRequest;

/**
 ** A request to authenticate and authorise a transaction over the telephone.
 **/
public class ManualAuthRequest extends CardAuthCodeRequest {

	/**
	 * Final, so subclasses cannot change the checks this class inherits.
	 */
	public final BadRequest verify() {
		return super.verify();
	}
}
