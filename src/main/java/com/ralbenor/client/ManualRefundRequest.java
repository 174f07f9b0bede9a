package com.ralbenor.client;

import com.ralbenor.client.errors.BadRequest;

/**
 ** A request to refund a past transaction with a new card.
 **/
public class ManualRefundRequest extends CardAuthCodeRequest {

	/**
	 * Final, so subclasses cannot change the checks this class inherits.
	 */
	public final BadRequest verify() {
		return super.verify();
	}
}
