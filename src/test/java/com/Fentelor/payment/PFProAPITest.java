/*
 * Checks that PFProAPI reports a failed transaction in its reply string instead of throwing.
 */
package com.Fentelor.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

public class PFProAPITest {

    @Test
    public void failuresAreAnsweredAsNegativeResults() throws Exception {
        int port;
        // The socket binds port 0 and is closed at once, which leaves a local port with nothing
        // listening, so the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        PFProAPI api = new PFProAPI();
        api.CreateContext("127.0.0.1", port, 5, "", 0, "", "");
        String reply = api.SubmitTransaction("USER=u&PWD=p&TRXTYPE=S");
        assertTrue(reply, reply.startsWith("RESULT=-1&ERRMSG=java.net.ConnectException"));
        api.DestroyContext();
        // After DestroyContext the same call answers the fixed code -23 without connecting.
        assertEquals("RESULT=-23&ERRMSG=no+host", api.SubmitTransaction("USER=u"));
    }
}
