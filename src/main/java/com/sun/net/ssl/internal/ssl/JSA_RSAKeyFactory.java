package com.sun.net.ssl.internal.ssl;

import COM.rsa.jsafe.SunJSSE_aa;
import COM.rsa.jsafe.SunJSSE_aw;
import COM.rsa.jsafe.SunJSSE_w;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA key factory that moves key material between JCA specs and the JSAFE key objects used by this
 * provider.
 */
public class JSA_RSAKeyFactory
extends JS_KeyFactory
implements Cloneable, Serializable
{


    public JSA_RSAKeyFactory()
    {
        super("RSA", "RSA");
    }


    /**
     * Only delegates to the superclass.
     */
    void a()
    {
        super.a();
    }


        /**
         * Matches spec by exact class name, so a subclass of a supported spec falls through to
         * "Unknown key spec." The algorithm check is case-sensitive: "rsa" is rejected.
         */
        public KeySpec engineGetKeySpec(Key key, Class spec)
        throws InvalidKeySpecException {

                // check if algorithm of key and this key factory match
                if (key.getAlgorithm().compareTo("RSA") != 0) {
                        throw new InvalidKeySpecException
                                        ("Key spec does not match the key.");
                }
                // Each branch rejects the wrong key kind before touching key data. A private spec
                // for a public key, or the reverse, throws InvalidKeySpecException.
                try {
                        // get spec's class name
                        String sname = spec.getName();
                        // check if spec is of type RSAPublicKeySpec
                        if (sname.compareTo(
                                        "java.security.spec.RSAPublicKeySpec") == 0) {
                                if (!(key instanceof JS_PublicKey)) {
                                        throw new InvalidKeySpecException
                                                ("Key spec does not match the key.");
                                }

                                SunJSSE_w keyobj =
                                                ((JS_PublicKey)key).b();
                                // get key data from key object
                                byte[][] d = keyobj.a("RSAPublicKey");
                                // free key object
                                keyobj.a();

                                // convert data from byte arrays to BigIntegers
                                java.math.BigInteger modulus = new java.math.BigInteger(1, d[0]);
                                // Signum 1 reads the bytes as an unsigned magnitude. A leading
                                // 0x80 byte therefore gives a positive value: {0x80} is 128, not
                                // -128.
                                java.math.BigInteger exponent = new java.math.BigInteger(1, d[1]);

                                return new java.security.spec.RSAPublicKeySpec(modulus, exponent);
                        }
                        // check if spec is of type X509EncodedKeySpec
                        if (sname.compareTo(
                                        "java.security.spec.X509EncodedKeySpec") == 0) {
                                if (!(key instanceof JS_PublicKey)) {
                                        throw new InvalidKeySpecException
                                                ("Key spec does not match the key.");
                                }

                                SunJSSE_w keyobj =
                                                ((JS_PublicKey)key).b();
                                // get key data from key object
                                byte[][] d = keyobj.a("RSAPublicKeyBER");
                                // free key object
                                keyobj.a();

                                return new java.security.spec.X509EncodedKeySpec(d[0]);
                        }
                        // check if spec is of type RSAPrivateKeySpec
                        if (sname.compareTo("java.security.spec.RSAPrivateKeySpec") == 0) {
                                if (!(key instanceof JS_PrivateKey)) {
                                        throw new InvalidKeySpecException
                                                ("Key spec does not match the key.");
                                }

                                SunJSSE_aw keyobj =
                                                ((JS_PrivateKey)key).b();
                                // get key data from key object
                                byte[][] d = keyobj.a("RSAPrivateKey");
                                // free key object
                                keyobj.a();

                                // convert data from byte arrays to BigIntegers
                                java.math.BigInteger modulus = new java.math.BigInteger(1, d[0]);
                                // The BigInteger is built before the array is zeroed. Reversing
                                // the order would produce an exponent of 0.
                                java.math.BigInteger exponent = new java.math.BigInteger(1, d[1]);
                                // clear private key data array
                                for (int i = 0; i < d[1].length; i++) d[1][i] = 0;

                                return new java.security.spec.RSAPrivateKeySpec(modulus, exponent);
                        }
                        // check if spec is of type RSAPrivateCrtKeySpec
                        if (sname.compareTo(
                                        "java.security.spec.RSAPrivateCrtKeySpec") == 0) {
                                if (!(key instanceof JS_PrivateKey)) {
                                        throw new InvalidKeySpecException
                                                ("Key spec does not match the key.");
                                }

                                SunJSSE_aw keyobj =
                                                ((JS_PrivateKey)key).b();
                                // get key data from key object
                                byte[][] d = keyobj.a("RSAPrivateKeyCRT");
                                // free key object
                                keyobj.a();

                                // convert data from byte arrays to BigIntegers
                                java.math.BigInteger modulus = new java.math.BigInteger(1, d[0]);
                                // Array order must match getPrivateKeyData: modulus, public
                                // exponent, private exponent, p, q, exponent p, exponent q,
                                // coefficient.
                                java.math.BigInteger pubexp = new java.math.BigInteger(1, d[1]);
                                java.math.BigInteger prvexp = new java.math.BigInteger(1, d[2]);
                                java.math.BigInteger p = new java.math.BigInteger(1, d[3]);
                                java.math.BigInteger q = new java.math.BigInteger(1, d[4]);
                                java.math.BigInteger expp = new java.math.BigInteger(1, d[5]);
                                java.math.BigInteger expq = new java.math.BigInteger(1, d[6]);
                                // Only indices 2 to 7 hold private values and are zeroed. The
                                // modulus and public exponent at 0 and 1 are left as they are.
                                java.math.BigInteger coeff = new java.math.BigInteger(1, d[7]);
                                // clear private key data arrays
                                for (int i = 2; i <= 7; i++)
                                        for (int j = 0; j < d[i].length; j++)
                                                d[i][j] = 0;

                                return new java.security.spec.RSAPrivateCrtKeySpec
                                                (modulus, pubexp, prvexp, p, q, expp, expq, coeff);
                        }
                        // check if spec is of type PKCS8EncodedKeySpec
                        if (sname.compareTo(
                                        "java.security.spec.PKCS8EncodedKeySpec") == 0) {
                                if (!(key instanceof JS_PrivateKey)) {
                                        throw new InvalidKeySpecException
                                                ("Key spec does not match the key.");
                                }

                                SunJSSE_aw keyobj =
                                                ((JS_PrivateKey)key).b();
                                // get key data from key object
                                byte[][] d = keyobj.a("RSAPrivateKeyBER");
                                // free key object
                                keyobj.a();

                                // create PKCS8EncodedKeySpec from the key data
                                java.security.spec.PKCS8EncodedKeySpec spec2 =
                                                new java.security.spec.PKCS8EncodedKeySpec(d[0]);
                                // clear private key data array
                                for (int i = 0; i < d[0].length; i++) d[0][i] = 0;

                                return spec2;
                        }
                }
                catch (SunJSSE_aa je) {
                        // catch any errors from JSAFE API
                        throw new InvalidKeySpecException("Unknown key spec.");
                }
                catch (InvalidKeySpecException e) {
                        // Rethrown unchanged, so the library failure catch above does not replace
                        // its message.
                        throw e;
                }

                // rest of spec class types are unsupported
                throw new InvalidKeySpecException("Unknown key spec.");
        }

        /**
         * Returns a key of this provider for any RSA public, CRT private or plain private key.
         * Keys already of this provider's type come back as clones. Anything else throws
         * InvalidKeyException.
         */
        public Key engineTranslateKey(Key key)
        throws InvalidKeyException {

                try {
                        // check if key is an RSA public key
                        if (key instanceof RSAPublicKey) {
                                // if key is JSA_RSA public key return a copy of it
                                if (key instanceof JSA_RSAPublicKey) {
                                        // A clone, so the caller never shares the original key
                                        // object.
                                        return (JSA_RSAPublicKey)(((JSA_RSAPublicKey)key).clone());
                                }

                                RSAPublicKey pubkey = (RSAPublicKey)key;

                                java.math.BigInteger modulus = pubkey.getModulus();
                                java.math.BigInteger exponent = pubkey.getPublicExponent();

                                // convert data from BigIntegers to byte arrays
                                byte[] b1 = JS_ConvertBigInteger.toByteArray(modulus);
                                byte[] b2 = JS_ConvertBigInteger.toByteArray(exponent);

                                // create key data array
                                byte[][] d = new byte [][] { b1, b2 };

                                // create JSAFE RSA key object using the key data
                                COM.rsa.jsafe.SunJSSE_w keyobj =
                                        COM.rsa.jsafe.SunJSSE_w.a("RSA", "Java");
                                // set key data to key object
                                keyobj.a("RSAPublicKey", d);

                                // create key class from key object
                                JS_PublicKey k = JS_PublicKey.getInstance(keyobj);
                                // free key object
                                keyobj.a();

                                // Public values are not zeroed, since they are not secret.
                                return k;
                        }

                        // check if key is an RSA private CRT key
                        if (key instanceof RSAPrivateCrtKey) {
                                // if key is JSA_RSA private key return a copy of it
                                if (key instanceof JSA_RSAPrivateKey) {
                                        return (JSA_RSAPrivateKey)(((JSA_RSAPrivateKey)key).clone());
                                }

                                RSAPrivateCrtKey prvkey = (RSAPrivateCrtKey)key;

                                java.math.BigInteger modulus = prvkey.getModulus();
                                java.math.BigInteger pubexp = prvkey.getPublicExponent();
                                java.math.BigInteger prexp = prvkey.getPrivateExponent();
                                java.math.BigInteger p = prvkey.getPrimeP();
                                java.math.BigInteger q = prvkey.getPrimeQ();
                                java.math.BigInteger expp = prvkey.getPrimeExponentP();
                                java.math.BigInteger expq = prvkey.getPrimeExponentQ();
                                java.math.BigInteger coeff = prvkey.getCrtCoefficient();

                                // convert data from BigIntegers to byte arrays
                                byte[] b1 = JS_ConvertBigInteger.toByteArray(modulus);
                                byte[] b2 = JS_ConvertBigInteger.toByteArray(pubexp);
                                byte[] b3 = JS_ConvertBigInteger.toByteArray(prexp);
                                byte[] b4 = JS_ConvertBigInteger.toByteArray(p);
                                byte[] b5 = JS_ConvertBigInteger.toByteArray(q);
                                byte[] b6 = JS_ConvertBigInteger.toByteArray(expp);
                                byte[] b7 = JS_ConvertBigInteger.toByteArray(expq);
                                // Same eight-element order the library reads for
                                // "RSAPrivateKeyCRT".
                                byte[] b8 = JS_ConvertBigInteger.toByteArray(coeff);

                                // create key data array
                                byte[][] d = new byte [][] {
                                                b1, b2, b3, b4, b5, b6, b7, b8
                                                };

                                // create JSAFE RSA key object using the key data
                                SunJSSE_aw keyobj =
                                  SunJSSE_aw.a("RSA", "Java");
                                // set key data to key object
                                keyobj.a("RSAPrivateKeyCRT", d);
                                // clear data arrays
                                for (int i = 2; i <= 7; i++)
                                        for (int j = 0; j < d[i].length; j++)
                                                d[i][j] = 0;

                                // create key class from key object
                                JS_PrivateKey k = JS_PrivateKey.getInstance(keyobj);
                                // free key object
                                keyobj.a();

                                return k;
                        }

                        // check if key is a plain RSA private key
                        if (key instanceof RSAPrivateKey) {
                                // if key is JSA_RSA private key return a copy of it
                                if (key instanceof JSA_RSAPrivateKey) {
                                        return (JSA_RSAPrivateKey)(((JSA_RSAPrivateKey)key).clone());
                                }

                                // Reached only for private keys without CRT parameters, so just
                                // the modulus and exponent are passed.
                                RSAPrivateKey prvkey = (RSAPrivateKey)key;

                                java.math.BigInteger modulus = prvkey.getModulus();
                                java.math.BigInteger exponent = prvkey.getPrivateExponent();

                                // convert data from BigIntegers to byte arrays
                                byte[] b1 = JS_ConvertBigInteger.toByteArray(modulus);
                                // b2 is the same array as d[1], so zeroing b2 below clears the
                                // exponent in d too.
                                byte[] b2 = JS_ConvertBigInteger.toByteArray(exponent);

                                // create key data array
                                byte[][] d = new byte [][] { b1, b2 };

                                // create JSAFE RSA key object using the key data
                                SunJSSE_aw keyobj =
                                  SunJSSE_aw.a("RSA", "Java");
                                // set key data to key object
                                keyobj.a("RSAPrivateKey", d);
                                // clear private key data array
                                for (int i = 0; i < b2.length; i++) b2[i] = 0;

                                // create key class from key object
                                JS_PrivateKey k = JS_PrivateKey.getInstance(keyobj);
                                // free key object
                                keyobj.a();

                                return k;
                        }

                        // rest of key classes are unsupported
                        throw new InvalidKeyException("Key not RSA.");
                }
                catch (SunJSSE_aa je) {
                        // catch any errors from JSAFE API
                        throw new InvalidKeyException("Unknown key.");
                }
                catch (InvalidKeyException e) {
                        throw e;
                }
                catch (CloneNotSupportedException ce) {
                        // Clone failure is reported with the same message as library failures.
                        throw new InvalidKeyException("Unknown key.");
                }
        }


        /**
         * Runs a() when the factory is collected. Timing depends on the garbage collector.
         */
        protected void finalize()
        {
            a();
        }


        // returns private key data and sets its format type for the supported key specs

        protected byte[][] getPrivateKeyData(KeySpec spec, StringBuffer type)
        throws InvalidKeySpecException {

                // check if spec is of type RSAPrivateCrtKeySpec
                if (spec instanceof RSAPrivateCrtKeySpec) {
                        // Together with the insert, this replaces the buffer's contents, whatever
                        // the caller put in. The caller reads the format name from type.
                        type.setLength(0);
                        type.insert(0, "RSAPrivateKeyCRT");

                        java.math.BigInteger modulus = ((RSAPrivateCrtKeySpec)spec).getModulus();
                        java.math.BigInteger pubexp = ((RSAPrivateCrtKeySpec)spec).getPublicExponent();
                        java.math.BigInteger prvexp = ((RSAPrivateCrtKeySpec)spec).getPrivateExponent();
                        java.math.BigInteger p = ((RSAPrivateCrtKeySpec)spec).getPrimeP();
                        java.math.BigInteger q = ((RSAPrivateCrtKeySpec)spec).getPrimeQ();
                        java.math.BigInteger expp = ((RSAPrivateCrtKeySpec)spec).getPrimeExponentP();
                        java.math.BigInteger expq = ((RSAPrivateCrtKeySpec)spec).getPrimeExponentQ();
                        java.math.BigInteger coeff = ((RSAPrivateCrtKeySpec)spec).getCrtCoefficient();

                        // convert data from BigIntegers to byte arrays
                        byte[] b1 = JS_ConvertBigInteger.toByteArray(modulus);
                        byte[] b2 = JS_ConvertBigInteger.toByteArray(pubexp);
                        byte[] b3 = JS_ConvertBigInteger.toByteArray(prvexp);
                        byte[] b4 = JS_ConvertBigInteger.toByteArray(p);
                        byte[] b5 = JS_ConvertBigInteger.toByteArray(q);
                        byte[] b6 = JS_ConvertBigInteger.toByteArray(expp);
                        byte[] b7 = JS_ConvertBigInteger.toByteArray(expq);
                        byte[] b8 = JS_ConvertBigInteger.toByteArray(coeff);

                        // create key data array
                        byte[][] d = new byte [][] {
                                        b1, b2, b3, b4, b5, b6, b7, b8
                                        };
                        // Order matches engineGetKeySpec's CRT branch. None of the arrays are
                        // zeroed here.
                        return d;
                }
                // check if spec is of type RSAPrivateKeySpec
                if (spec instanceof RSAPrivateKeySpec) {
                        type.setLength(0);
                        type.insert(0, "RSAPrivateKey");

                        java.math.BigInteger modulus = ((RSAPrivateKeySpec)spec).getModulus();
                        java.math.BigInteger exponent = ((RSAPrivateKeySpec)spec).getPrivateExponent();

                        // convert data from BigIntegers to byte arrays
                        byte[] b1 = JS_ConvertBigInteger.toByteArray(modulus);
                        byte[] b2 = JS_ConvertBigInteger.toByteArray(exponent);

                        // create key data array
                        byte[][] d = new byte [][] { b1, b2 };
                        // Two elements: modulus, then private exponent.
                        return d;
                }
                // check if spec is of type PKCS8EncodedKeySpec
                if (spec instanceof PKCS8EncodedKeySpec) {
                        type.setLength(0);
                        type.insert(0, "RSAPrivateKeyBER");

                        byte[] str = ((PKCS8EncodedKeySpec)spec).getEncoded();

                        // create key data array
                        byte[][] d = new byte [][] { str };
                        // The single element is the whole encoded key, which the
                        // "RSAPrivateKeyBER" format name signals to the caller.
                        return d;
                }

                // Reached for any other spec, public specs included.
                throw new InvalidKeySpecException("Key spec not RSA.");
        }


        // returns public key data and sets its format type for the supported key specs

        protected byte[][] getPublicKeyData(KeySpec spec, StringBuffer type)
        throws InvalidKeySpecException {

                // check if spec is of type RSAPublicKeySpec
                if (spec instanceof RSAPublicKeySpec) {
                        type.setLength(0);
                        type.insert(0, "RSAPublicKey");

                        java.math.BigInteger modulus = ((RSAPublicKeySpec)spec).getModulus();
                        java.math.BigInteger exponent = ((RSAPublicKeySpec)spec).getPublicExponent();

                        // convert data from BigIntegers to byte arrays
                        byte[] b1 = JS_ConvertBigInteger.toByteArray(modulus);
                        byte[] b2 = JS_ConvertBigInteger.toByteArray(exponent);

                        // create key data array
                        byte[][] d = new byte [][] { b1, b2 };
                        // Two elements: modulus, then public exponent, the same order
                        // engineGetKeySpec reads.
                        return d;
                }
                // check if spec is of type X509EncodedKeySpec
                if (spec instanceof X509EncodedKeySpec) {
                        type.setLength(0);
                        type.insert(0, "RSAPublicKeyBER");

                        byte[] str = ((X509EncodedKeySpec)spec).getEncoded();

                        // create key data array
                        byte[][] d = new byte [][] { str };
                        return d;
                }

                // Reached for any other spec, private specs included.
                throw new InvalidKeySpecException("Key spec not RSA.");
        }


}
