package com.ralbenor.client;

import com.ralbenor.client.errors.BadAuthCode;
import com.ralbenor.client.errors.BadRequest;
import com.ralbenor.util.Misc;

/**
  * A base class providing support for requests based around a card and auth code.
  */
 public abstract class CardAuthCodeRequest extends com.ralbenor.client.CardRequest
   {
     // -----------------------------------------------------------------------
     // Fields
     // -----------------------------------------------------------------------

     /** Auth code sent in the authorisation response from the issuing bank. */
     private String authCode;

     // ----------------------------------------------------------------------
     // Public methods
     // ----------------------------------------------------------------------

     /**
       * Get the auth code.
       *
       * @return the auth code
       *
       * @see #setAuthCode(String)
       */
     public final String getAuthCode()
       {
         synchronized (this)
           {
             return authCode;
           }
       }

     /**
       * Set the auth code. Leading and trailing whitespace is removed. If set
       * to <tt>null</tt> or an empty string then auth code is regarded as unset
       * (and must therefore be explicitly set before
       * <tt>verifyAuthCode()</tt> is called).
       *
       * @param s the auth code
       *
       * @see #getAuthCode()
       */
     public final void setAuthCode (String s)
       {
         synchronized (this)
           {
             // Whatever is stored is trimmed, and verifyAuthCode treats only null as unset.
             authCode = ((Misc.emptyString (s)) ? null : s.trim());
           }
       }

     /**
       * Verify auth code. Auth code must be non-null, non-empty string after leading
       * and trailing whitespace removed. If set to <tt>null</tt> then auth code is
       * regarded as unset (and must therefore be explicitly set before
       * <tt>verifyAuthCode()</tt> is called).
       *
       * @return <tt>null</tt> if verifies, or a <tt>BadAuthCode</tt> object
       *         otherwise.
       */
     public final BadAuthCode verifyAuthCode()
       {
         synchronized (this)
           {
             BadAuthCode result = null;
             // Only presence is checked, not content or length.
             if (authCode == null)
               result = new BadAuthCode ("Unspecified mandatory field");
             return result;
           }
       }

     /**
       * Return <tt>null</tt> if this request verifies. Otherwise, return a
       * <tt>BadRequest</tt> object containing all of the reasons the
       * request fails verification.
       *
       * @return <tt>null</tt> if request verifies, or a <tt>BadRequest</tt> object
       *         containing problems.
       */
     BadRequest verify()
       {
         // The superclass verify takes the same monitor again, which Java allows.
         synchronized (this)
           {
             // Problems found by the superclass come first. A BadRequest is created here only if
             // the superclass found none and the auth code fails.
             BadRequest result = super.verify();
             BadAuthCode authCode = verifyAuthCode();

             if (authCode != null)
               {
                 if (result == null)
                   result = new BadRequest ("Request fails verification");
                 result.add (authCode);
               }

             return result;
           }
       }
   }
