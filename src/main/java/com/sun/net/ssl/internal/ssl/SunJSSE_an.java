/*
 * Loads RSA keys from the standard Java key interfaces into one JSAFE cipher, created once in the
 * constructor, and runs byte arrays through it. The two key methods turn a key's BigInteger parts
 * into byte arrays, set them on a JSAFE key object and pass that object to the shared cipher
 * field, so the byte methods work with whichever key was loaded last. Each byte method runs the
 * whole input through the cipher in two calls and trims the result to the length actually written.
 * Library exceptions are rethrown as NoSuchAlgorithmException, InvalidKeyException,
 * IllegalArgumentException or SSLException.
 */
package com.sun.net.ssl.internal.ssl;

import COM.rsa.jsafe.SunJSSE_ag;
import COM.rsa.jsafe.SunJSSE_ao;
import COM.rsa.jsafe.SunJSSE_aw;
import COM.rsa.jsafe.SunJSSE_b0;
import COM.rsa.jsafe.SunJSSE_w;
import COM.rsa.jsafe.SunJSSE_z;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.SSLException;

final class SunJSSE_an {

    // JSAFE RSA cipher with PKCS#1 block type 2 padding
    private SunJSSE_ao a;

    /**
     * A SunJSSE_z from the library becomes NoSuchAlgorithmException and a SunJSSE_ag becomes the
     * unchecked IllegalArgumentException, so callers declare only the first.
     */
    SunJSSE_an()
            throws NoSuchAlgorithmException {

        try {
            a = SunJSSE_ao.a("RSA/PKCS1Block02Pad", "Java");
            if (SunJSSE_t.a)
                a.b(1);
        }
        catch (SunJSSE_z je) {
            throw new NoSuchAlgorithmException(je.getMessage());
        }
        catch (SunJSSE_ag iae) {
            throw new IllegalArgumentException(iae.getMessage());
        }
    }

    /**
     * A CRT key passes all eight components under "RSAPrivateKeyCRT"; any other RSAPrivateKey
     * passes only the modulus and private exponent under "RSAPrivateKey".
     */
    void a(RSAPrivateKey key)
            throws InvalidKeyException, NoSuchAlgorithmException, SSLException {

        try {
            SunJSSE_aw keyobj =
                SunJSSE_aw.a("RSA", "Java");

            BigInteger modulus, pubexp, prvexp;
            BigInteger p, q, expp, expq, coeff;

            if (key instanceof RSAPrivateCrtKey) {
                RSAPrivateCrtKey crtkey = (RSAPrivateCrtKey)key;

                modulus = crtkey.getModulus();
                pubexp = crtkey.getPublicExponent();
                prvexp = crtkey.getPrivateExponent();
                p = crtkey.getPrimeP();
                q = crtkey.getPrimeQ();
                expp = crtkey.getPrimeExponentP();
                expq = crtkey.getPrimeExponentQ();
                coeff = crtkey.getCrtCoefficient();

                // BigInteger.toByteArray is two's complement, so a value whose top bit is set
                // gains a leading zero byte; a 2048-bit modulus, for example, becomes 257 bytes.
                byte[][] d = new byte [][] {
                    modulus.toByteArray(),
                    pubexp.toByteArray(),
                    prvexp.toByteArray(),
                    p.toByteArray(),
                    q.toByteArray(),
                    expp.toByteArray(),
                    expq.toByteArray(),
                    coeff.toByteArray()
                };

                keyobj.a("RSAPrivateKeyCRT", d);
            }
            else {
                modulus = key.getModulus();
                prvexp = key.getPrivateExponent();

                byte[][] d = new byte [][] {
                    modulus.toByteArray(),
                    prvexp.toByteArray()
                };

                keyobj.a("RSAPrivateKey", d);
            }

            // initialize the cipher with the private key
            a.a(keyobj);
        }
        catch (SunJSSE_z e) {
            // The catches are checked in order: SunJSSE_z maps to NoSuchAlgorithmException,
            // SunJSSE_b0 to InvalidKeyException, and any other exception, runtime ones included,
            // to SSLException with the same message.
            throw new NoSuchAlgorithmException(e.getMessage());
        }
        catch (SunJSSE_b0 e) {
            throw new InvalidKeyException(e.getMessage());
        }
        catch (Exception e2) {
            throw new SSLException(e2.getMessage());
        }

    }

    // runs the whole input through the cipher; offset and count are not used
    byte[] a(byte[] input, int input_offset, int input_count)
            throws SSLException {

        int out_len;

        // The buffer starts at the input's length; the trim below shrinks it when fewer bytes are
        // written.
        byte[] output = new byte[input.length];

        try {
            // The first call writes from index 0 and the second writes any remaining bytes from
            // out_len onward, so the sum is the total length written.
            out_len = a.a(input, 0, input.length, output, 0);
            out_len += a.a(output, out_len);
        }
        catch (Exception e) {
            throw new SSLException(e.getMessage());
        }

        // copy data if output size is different to buffer size
        if (output.length != out_len) {
            // For example, 256 bytes in and 245 written gives a new 245-byte array; when the
            // counts match, the buffer is returned as is.
            byte[] newbuffer = new byte[out_len];
            System.arraycopy(output, 0, newbuffer, 0, out_len);
            output = newbuffer;
        }

        return output;
    }

    // runs the whole input through the cipher's other direction; offset and count are not used
    byte[] b(byte[] input, int input_offset, int input_count)
            throws SSLException {

        int out_len;

        // Here the buffer size comes from the cipher's a(int) given the input length, not from the
        // input length itself.
        byte[] output = new byte[a.a(input.length)];

        try {
            // The same two-call pattern as the other direction, using the cipher's b methods, with
            // both counts summed into out_len.
            out_len = a.b(input, 0, input.length, output, 0);
            out_len += a.b(output, out_len);
        }
        catch (Exception e) {
            throw new SSLException(e.getMessage());
        }

        // copy data if output size is different to buffer size
        if (output.length != out_len) {
            byte[] newbuffer = new byte[out_len];
            System.arraycopy(output, 0, newbuffer, 0, out_len);
            output = newbuffer;
        }

        return output;
    }

    /**
     * The random source goes only to the cipher together with the key object; nothing else here
     * uses it.
     */
    void a(RSAPublicKey key, SecureRandom random)
            throws InvalidKeyException, NoSuchAlgorithmException, SSLException {

        try {
            SunJSSE_w keyobj =
                SunJSSE_w.a("RSA", "Java");

            BigInteger modulus, exponent;

            modulus = key.getModulus();
            exponent = key.getPublicExponent();

            byte[][] d = new byte [][] {
                modulus.toByteArray(),
                exponent.toByteArray()
            };

            // Unlike the private-key path, the data is set without a format name.
            keyobj.a(d);

            // initialize the cipher with the public key
            a.a(keyobj, random);
        }
        catch (SunJSSE_z e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        }
        catch (SunJSSE_b0 e) {
            throw new InvalidKeyException(e.getMessage());
        }
        catch (Exception e2) {
            throw new SSLException(e2.getMessage());
        }

    }

}
