package com.ralbenor.client;

import com.ralbenor.client.errors.BadCard;
import com.ralbenor.client.errors.BadMerchantRef;
import com.ralbenor.client.errors.BadRequest;

/**
  * A base class providing support for a request containing a card.
  */
 public abstract class CardRequest extends com.ralbenor.client.Request
   {
     // -----------------------------------------------------------------------
     // Fields
     // -----------------------------------------------------------------------

     /** Merchant reference for the transaction. */
     private Long merchantRef;

     /** The card to use for the payment method. */
     private Card card;

     // ----------------------------------------------------------------------
     // Public methods
     // ----------------------------------------------------------------------

     /**
       * Get the merchant reference.
       *
       * @return the merchant reference
       *
       * @see #setMerchantRef(long)
       */
     public final Long getMerchantRef()
       {
         synchronized (this)
           {
             return merchantRef;
           }
       }

     /**
       * Set the merchant reference by converting the specified <tt>long</tt>
       * value to an object.
       *
       * @param merchantRef the merchant reference
       *
       * @see #getMerchantRef()
       * @see #setMerchantRef(Long)
       */
     public final void setMerchantRef (long merchantRef)
       {
         synchronized (this)
           {
             this.merchantRef = new Long (merchantRef);
           }
       }

     /**
       * Set the merchant reference. To verify, it must be positive and have
       * between 6 and 12 digits inclusive.
       *
       * @param merchantRef the merchant reference
       *
       * @see #getMerchantRef()
       * @see #setMerchantRef(long)
       */
     public final void setMerchantRef (Long merchantRef)
       {
         synchronized (this)
           {
             this.merchantRef = merchantRef;
           }
       }

     /**
       * Verify the merchant reference. Merchant reference must be non-null,
       * positive and must have between 6 and 12 digits inclusive.
       *
       * @return <tt>null</tt> if the merchant reference verifies, or a
       *         <tt>BadMerchantRef</tt> object describing the problems if it does
       *         not
       */
     public final BadMerchantRef verifyMerchantRef()
       {
         synchronized (this)
           {
             BadMerchantRef result = null;

             if (merchantRef == null)
               result = new BadMerchantRef ("Unspecified mandatory field");

             else if (merchantRef.longValue() <= 0)
               {
                 result =
                   new BadMerchantRef(
                     new StringBuffer ("Must be positive: ")
                       .append   (merchantRef)
                       .toString ());
               }

             else
               {
                 // The value is positive here, so the string has no sign and its length is the
                 // digit count. Six to twelve digits means values from 100000 to 999999999999.
                 int len =
                   String.valueOf (merchantRef.longValue())
                     .length();

                 if ((len < 6) || (len > 12))
                   {
                     result =
                       new BadMerchantRef (
                         new StringBuffer (
                           "Must have between 6 and 12 (inclusive) digits: ")
                         .append   (merchantRef)
                         .toString ());
                   }
               }

             return result;
           }
       }

     /**
       * Get the card for this payment method.
       *
       * @return the Card
       */
     public final Card getCard()
       {
         synchronized (this)
           {
             // The Card itself is returned, not a copy, so changes made through it affect this
             // request.
             return this.card;
           }
       }

     /**
       * Set the card for this payment method.
       *
       * @param card the Card to use
       *
       * @see #getCard()
       */
     public final void setCard (Card card)
       {
         synchronized (this)
           {
             // Stored by reference, so the same Card may be shared with the caller or with other
             // requests.
             this.card = card;
           }
       }

     /**
       * Verify card.
       *
       * @return <tt>null</tt> if the card verifies, or a <tt>BadCard</tt> object
       *         describing the problems if it does not
       */
     public BadCard verifyCard()
       {
         synchronized (this)
           {
             // A missing card fails. Otherwise the card's own checks take the card's lock while
             // this request's lock is still held.
             return ((card == null)
                    ? new BadCard ("Unspecified mandatory field")
                    : card.verify());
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
         synchronized (this)
           {
             // Problems found by Request come first. The BadRequest is created only when needed,
             // and both results are added even when one of them is null.
             BadRequest result = super.verify();
             BadMerchantRef merchantRef = verifyMerchantRef();
             BadCard card = verifyCard();

             if ((card != null) || (merchantRef != null))
               {
                 if (result == null)
                   result = new BadRequest ("Request fails verification");
                 result.add (merchantRef);
                 result.add (card);
               }

             return result;
           }
       }
   }
