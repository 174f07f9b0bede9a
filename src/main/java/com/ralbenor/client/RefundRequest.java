package com.ralbenor.client;

import com.ralbenor.client.errors.BadRequest;

/**
 ** A request to refund a past transaction.
 **/
public class RefundRequest extends CardRequest {

	/**
	 * Final, so subclasses cannot change the checks this class inherits.
	 */
	public final BadRequest verify() {
		return super.verify();
	}
}
