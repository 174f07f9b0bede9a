/*
 * Registers the Cryptix provider, then runs Test; an initializer error is printed together with
 * its underlying exception.
 */
package com.ralbenor;

public class TestCryptix
{

    public static void main(String[] args)
    {
        try {
            java.security.Security.addProvider(new cryptix.provider.Cryptix());
            Test.main(args);
        } catch (ExceptionInInitializerError e)
        {
            e.printStackTrace();
            e.getException().printStackTrace();
        }
    }


}
