package com.ralbenor.client;

import com.ralbenor.client.errors.BadRequest;

/**
 * A request for transaction authorisation.
 *
 * @see Agent
 * @see PreRequest
 * @see CardRequest
 * @see Card
 */

public class AuthRequest extends CardRequest {

    public AuthRequest()
    {
    }

    /**
     * verify that all required fields have been set
     */
    public final BadRequest verify() {
        // Adds no checks of its own. The final modifier stops subclasses from changing the
        // verification.
        return super.verify();
    }

}
