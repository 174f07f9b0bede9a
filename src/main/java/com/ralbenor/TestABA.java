/*
 * Registers the ABA security provider, then runs Test with the same arguments.
 */
package com.ralbenor;

public class TestABA {

    public static void main(String args[])
    {
        java.security.Security.addProvider(new au.net.aba.crypto.provider.ABAProvider());
        Test.main(args);
    }

}
