/*
 * Holds one payment card's number, start and expiry dates and issue number, and checks each one
 * against rules chosen by the card's issuer. Setting the card number finds an issuer Details
 * object from its first six digits through DETAILS, a static map of number intervals that is
 * filled while the Details entries of DETAILS_ARRAY are built during class initialisation. The
 * verify methods read those details to decide which fields are mandatory or prohibited and which
 * lengths are accepted, so the card number should be set before the issue number and start date
 * are verified. verify runs every check and gathers the failures into one BadCard. Every getter,
 * setter and check on a Card locks on that card, and main prints the supported card types as an
 * HTML table.
 */
package com.ralbenor.client;

import com.ralbenor.client.errors.BadCard;
import com.ralbenor.client.errors.BadCardNumber;
import com.ralbenor.client.errors.BadExpiryDate;
import com.ralbenor.client.errors.BadIssueNumber;
import com.ralbenor.client.errors.BadStartDate;
import com.ralbenor.util.Misc;
import com.ralbenor.util.collections.SkipMap;
import com.ralbenor.util.collections.StabQuery;
import java.util.Comparator;

import java.math.BigInteger;
import java.util.Calendar;

/**
  * The number, dates, issue number and issuer details of a card.
  */
 public final class Card
   {
     // -----------------------------------------------------------------------
     // Fields
     // -----------------------------------------------------------------------

     /** Card number. This can be an arbitrarily long integer. */
     private BigInteger cardNumber;

     /** Expiry date */
     private Calendar expiryDate;

     /** Start date. */
     private Calendar startDate;

     /** Any issue number for this card. */
     private Integer issueNumber;

     /** Card issuer details. */
     private Details details;

     // ----------------------------------------------------------------------
     // Constructors
     // ----------------------------------------------------------------------

     // Nothing to do. Default constructor is fine.

     // ----------------------------------------------------------------------
     // Public methods
     // ----------------------------------------------------------------------

     /**
       * Get the card number.
       *
       * @return the card number
       */
     public final BigInteger getCardNumber()
       {
         // Each Card method takes this same lock, so no getter can run while setCardNumber is
         // between storing the number and updating the issuer details.
         synchronized (this)
           {
             // BigInteger is immutable, so the number is returned directly, while the Calendar
             // dates are handed out as clones.
             return cardNumber;
           }
       }

     /**
       * Set the card number and look up the card issuer details from its
       * leading six digits. If it is set to <tt>null</tt> then it is regarded
       * as unset (and must therefore be explicitly set before
       * <tt>verifyCardNumber()</tt> is called).
       *
       * @param cardNumber the card number
       */
     public final void setCardNumber (BigInteger cardNumber)
       {
         synchronized (this)
           {
             // The number is stored before any lookup. A null number or one with fewer than six
             // digits skips the lookup, so details keep whatever an earlier call left there.
             this.cardNumber = cardNumber;

             if (cardNumber != null)
               {
                 // For a positive number this is plain decimal digits. For a negative number the
                 // slice includes the minus sign, so -1234567 yields the key -12345.
                 String cardNumberString = cardNumber.toString();
                 // Six characters are needed because every range in DETAILS_ARRAY is given as
                 // six-digit prefixes; verifyCardNumber rejects shorter numbers before it reads
                 // details.
                 if (cardNumberString.length() >= 6)
                   {
                     try
                       {
                         // For example 4462001234567890 gives the key 446200.
                         Integer leftMostSixDigits = new Integer(
                           cardNumberString.substring(0, 6));
                         // The hi entry of the stab is the boundary at or above the prefix, and
                         // its value is the Details whose interval ends there, or null for a gap.
                         // Tracing 446250: VISA Delta registered the boundaries 446199 and 446299,
                         // so 446299 is found and VISA Delta is used. A prefix of 300000 finds
                         // 339999, the null boundary below the American Express range, so details
                         // become null.
                         StabQuery query = DETAILS.queryHi(leftMostSixDigits);
                         // No hi entry means the prefix lies above every registered range, and
                         // details are then cleared.
                         if (query.getHi() != null)
                           details = (Details) query.getHi().getValue();
                         else
                           details = null;
                       }
                     catch(NumberFormatException e)
                       {
                         // Not a plain number: the issuer details stay as they were.
                       }
                   }
               }
           }
       }

     /**
       * Verify the card number. The card number must have a number of digits
       * accepted for its card type and pass the Luhn checksum. If it is set to
       * <tt>null</tt> then it is regarded as unset (and must therefore be
       * explicitly set before <tt>verifyCardNumber()</tt> is called).
       *
       * @return <tt>null</tt> if the card number verifies, or a
       *         <tt>BadCardNumber</tt> object if it does not
       */
     public BadCardNumber verifyCardNumber()
       {
         // The four verify methods and verify all lock on the card; the nesting in verify works
         // because Java monitors are reentrant.
         synchronized (this)
           {
             // Only the first failing check produces a message, so a number of the wrong length is
             // never also tested against the checksum.
             BadCardNumber result = null;
             // A null number means unset, and this check comes first so nothing below calls a
             // method on it.
             if (cardNumber == null)
               result = new BadCardNumber ("Unspecified mandatory field");

             else if (cardNumber.signum() <= 0)
               {
                 // Zero is rejected along with negative values, and after this point every
                 // character of the number's string is a digit.
                 result = new BadCardNumber (
                   new StringBuffer ("Must be positive: ").append(cardNumber)
                                                          .toString());
               }

             else
               {
                 // The value is positive here, so the string has no sign and its length is the
                 // count of decimal digits.
                 String cardNumberString = cardNumber.toString();
                 int cardNumberLength = cardNumberString.length();

                 // Fewer than six digits gives no issuer prefix, which is the same threshold
                 // setCardNumber uses before looking one up.
                 if (cardNumberLength < 6)
                   {
                     result =
                       new BadCardNumber (new StringBuffer (
                         "Needs at least six digits to find card type: ")
                         .append   (cardNumber)
                         .toString ());
                   }

                 else if (details == null)
                   {
                     // details is null when the last prefix lookup landed in a gap between ranges
                     // or above all of them, as a prefix of 300000 does.
                     result =
                       new BadCardNumber (new StringBuffer (
                         "Unsupported card type: ")
                         .append   (cardNumber)
                         .toString ());
                   }

                 else
                   {
                     // Make sure that the number of digits in the card number
                     // is valid.

                     int top = details.cardNumberDigits.length - 1;
                     // i is declared outside the loop so it survives it. It stops at the index of
                     // the matching length, or ends at top + 1 when no accepted length matches,
                     // which the test after the loop detects.
                     int i;
                     for (i = 0; i <= top; ++i)
                       {
                         // A length that doesn't match moves on to the next accepted one; VISA
                         // accepts both 13 and 16, so both are tried.
                         if (cardNumberLength != details.cardNumberDigits [i])
                           continue;

                         // The length is valid. Make sure that the Modulus 10
                         // checksum digit is correct.

                         boolean doubleNext =
                           (cardNumberLength % 2) == 1 ? true
                                                       : false;

                         // doubleNext true means the current digit is added unchanged. It starts
                         // true for odd lengths and false for even ones, so the last digit, the
                         // check digit, is always added unchanged and every second digit to its
                         // left is doubled.
                         int total = 0;
                         for (int j = 0; j < cardNumberLength; j++)
                           {
                             // Subtracting '0' turns the digit character into its value 0 to 9.
                             int digit = cardNumberString.charAt (j) - '0';
                             // A doubled digit adds the sum of the digits of its double, and for 0
                             // to 8 that equals (digit * 2) % 9: 7 doubles to 14, 1 + 4 is 5, and
                             // 14 % 9 is 5. Nine breaks the pattern, since 18 % 9 is 0 but 1 + 8
                             // is 9, so a nine is added unchanged in either position.
                             if (doubleNext || (digit == 9))
                               total += digit;
                             else
                               total += ((digit * 2) % 9);
                             // Positions alternate between doubled and unchanged.
                             doubleNext = !doubleNext;
                           }
                         // Example: 18 has even length, so its first digit is doubled. 1 gives 2,
                         // and 8 is added unchanged for a total of 10, which passes. 17 totals 9
                         // and fails.
                         if (total % 10 != 0)
                           {
                             result =
                               new BadCardNumber (new StringBuffer (
                                 "Fails Luhn checksum (probably a typing mistake): ")
                                 .append   (cardNumber)
                                 .toString ());
                           }

                         // The loop ends at the first matching length whether or not the checksum
                         // passed, so i stays within the array and no length message is built.
                         break;
                       }

                    // Reached with i beyond top only when none of the accepted lengths matched.
                    if (i > top)
                      {
                        // The message lists the accepted lengths, as in "Needs 15 digits (has 16):
                        // ..." or "Needs 13 or 16 digits (has 15): ...".
                        StringBuffer invalidLengthMessage =
                          new StringBuffer ("Needs ");
                        // Element zero is read unchecked, so every Details needs at least one
                        // accepted length.
                        invalidLengthMessage.append
                          (details.cardNumberDigits[0]);
                        // Middle entries get commas, and the loop stops before top so that the
                        // last entry gets " or " instead. With the lengths 13 and 16, top is 1 and
                        // this loop runs no times.
                        for (int j = 1; j < top; ++j)
                          {
                            invalidLengthMessage.append (", ");
                            invalidLengthMessage.append
                              (details.cardNumberDigits[j]);
                          }
                        // With a single accepted length top is 0 and no " or " part is added.
                        if (top != 0)
                          {
                            invalidLengthMessage.append (" or ");
                            invalidLengthMessage.append
                              (details.cardNumberDigits[top]);
                          }
                        invalidLengthMessage.append (
                          new StringBuffer (" digits (has ")
                            .append (cardNumberLength)
                            .append ("): ")
                            .append (cardNumber)
                            .toString ());
                        // The length message replaces any other result, since the checksum never
                        // ran in this case.
                        result =
                         new BadCardNumber (invalidLengthMessage.toString ());
                      }
                  }
               }

             // Null means the number passed every check.
             return result;
           }
       }

     /**
       * Set the issue number by converting the specified <tt>int</tt> value to
       * an object.
       *
       * @param issueNumber the issue number as a non-negative integer
       *
       * @see #setIssueNumber(Integer)
       */
     public final void setIssueNumber (int issueNumber)
       {
         synchronized (this)
           {
             // A negative value is stored as given; only verifyIssueNumber rejects it.
             this.issueNumber = new Integer (issueNumber);
           }
       }

     /**
       * Get the issue number.
       *
       * @return the issue number
       */
     public final Integer getIssueNumber()
       {
         synchronized (this)
           {
             // May be null, which the checks treat as an issue number that was never given.
             return issueNumber;
           }
       }

     /**
       * Set the issue number. Note that some card types impose additional
       * restrictions, including:
       *
       * <ul>
       *   <li>the issue number might be mandatory
       *   <li>the issue number might have to consist of a specific number of
       *       digits
       * </ul>
       *
       * @param issueNumber the issue number as a non-negative integer
       */
     public final void setIssueNumber (Integer issueNumber)
       {
         synchronized (this)
           {
             // Null clears the issue number, which matters for card types where the field is
             // prohibited.
             this.issueNumber = issueNumber;
           }
       }

     /**
       * Verify the issue number. Note that some card types impose additional
       * restrictions, including:
       *
       * <ul>
       *   <li>the issue number might be mandatory
       *   <li>the issue number might have to consist of a specific number of
       *       digits
       * </ul>
       *
       * @return <tt>null</tt> if the issue number verifies, or a
       *         <tt>BadIssueNumber</tt> object describing the problems if it
       *         does not
       */
     public final BadIssueNumber verifyIssueNumber()
       {
         synchronized (this)
           {
             BadIssueNumber result = null;

             // Without issuer details nobody knows whether an issue number belongs, so both a null
             // and a given issue number fail here. The card number must be set to a known range
             // first.
             if (details == null)
               {
                 if (issueNumber == null)
                   {
                     result =
                       new BadIssueNumber (
                         "Unspecified but not known if field is mandatory or " +
                         "prohibited");
                   }
                 else
                   {
                     result =
                       new BadIssueNumber (new StringBuffer (
                         "Specified but not known if field if mandatory or " +
                         "prohibited: ")
                         .append   (issueNumber)
                         .toString ());
                   }
               }

             else
               {
                // issueNumberDigits sets the most digits allowed. Zero prohibits the field, and
                // any positive value makes it mandatory.
                int digitsRequired = details.issueNumberDigits;
                if (digitsRequired == 0)
                  {
                    // For these card types only an absent issue number passes.
                    if (issueNumber != null)
                      {
                        result =
                          new BadIssueNumber (new StringBuffer (
                            "Specified prohibited field: ")
                            .append (issueNumber)
                            .toString ());
                      }
                  }
                else
                  {
                    // A positive width makes the field mandatory, so null fails.
                    if (issueNumber == null)
                      {
                        result =
                          new BadIssueNumber ("Unspecified mandatory field");
                      }
                    else if (issueNumber.intValue() < 0)
                      {
                        // Negative values are rejected before the width test, which would
                        // otherwise count the minus sign as a digit.
                        result =
                          new BadIssueNumber (new StringBuffer (
                            "Must be non-negative: ")
                            .append (issueNumber)
                            .toString ());
                      }
                    else if (issueNumber.toString().length() > digitsRequired)
                      {
                        // Width is the length of the decimal string. With one digit allowed, 0 to
                        // 9 pass and 12 fails as "Must have at most 1 digit: 12". With two
                        // allowed, a shorter value such as 3 still passes.
                        result =
                          new BadIssueNumber (new StringBuffer (
                            "Must have at most ")
                            .append (digitsRequired)
                            .append (" digit")
                            .append (digitsRequired == 1 ? "" : "s")
                            .append (": ")
                            .append (issueNumber)
                            .toString ());
                      }
                  }
              }

              // Null means the issue number suits the card's issuer.
              return result;
           }
       }

     /**
       * Get the card start date.
       *
       * @return the start date
       */
     public final Calendar getStartDate()
       {
         synchronized (this)
           {
             // A clone is returned, so a caller changing its Calendar cannot alter the stored
             // start date.
             return (startDate == null)
                    ? null
                    : (Calendar) startDate.clone();
           }
       }

     /**
       * Set the start date.
       *
       * @param startDate the new start date
       */
     public final void setStartDate (Calendar startDate)
       {
         synchronized (this)
           {
             // The stored copy is independent of the caller's Calendar, and null clears the date.
             this.startDate = ((startDate == null)
                              ? null
                              : ((Calendar) startDate.clone()));
           }
       }

     /**
       * Verify the card start date.
       *
       * @return <tt>null</tt> if the start date is valid, or a
       *         <tt>BadStartDate</tt> object describing the problems if it
       *         is not
       */
     public final BadStartDate verifyStartDate()
       {
         synchronized (this)
           {
             BadStartDate result = null;

             // As with the issue number, unknown issuer details make both a given and a missing
             // start date fail.
             if (details == null)
               {
                 if (startDate == null)
                   {
                     result =
                       new BadStartDate (
                         "Unspecified but not known if field is mandatory or " +
                         "prohibited");
                   }

                 else
                   {
                     result =
                       new BadStartDate (new StringBuffer (
                         "Specified but not known if field is mandatory or " +
                         "prohibited: ")
                         .append   (Misc.calendarString (startDate))
                         .toString ());
                   }
               }

             else if (!details.startDate)
               {
                 // When details don't call for a start date it is prohibited, so only an absent
                 // one passes.
                 if (startDate != null)
                   {
                     result =
                       new BadStartDate (new StringBuffer (
                         "Specified prohibited field: ")
                         .append   (Misc.calendarString (startDate))
                         .toString ());
                   }
               }

             else
               {
                // A mandatory start date must be present before its fields are examined.
                if (startDate == null)
                  {
                    result =
                      new BadStartDate ("Unspecified mandatory field");
                  }

                else
                  {
                    // isSet reports whether the field currently holds a value. A Calendar that was
                    // cleared and then given only a month, or only a year, fails one of the checks
                    // below.
                    boolean year_set  = startDate.isSet (Calendar.YEAR);
                    boolean month_set = startDate.isSet (Calendar.MONTH);
                    // A missing month and a missing year are reported together before either is
                    // reported alone.
                    if (!year_set && !month_set)
                      {
                        result =
                          new BadStartDate (
                            new StringBuffer ("Unspecified month and year: ")
                              .append   (Misc.calendarString (startDate))
                              .toString ());
                      }

                    else if (!year_set)
                      {
                        result =
                          new BadStartDate (
                            new StringBuffer ("Unspecified year: ")
                              .append   (Misc.calendarString (startDate))
                              .toString ());
                      }

                    else if (!month_set)
                      {
                        result =
                          new BadStartDate (
                            new StringBuffer ("Unspecified month: ")
                              .append   (Misc.calendarString (startDate))
                              .toString ());
                      }

                    else if (startDate.get (Calendar.YEAR) < 1931)
                      {
                        // Years before 1931 are rejected; the message names 1931 as the lower end
                        // of a two-digit year window.
                        result =
                          new BadStartDate (new StringBuffer (
                            "Year must be above Y2K two digit year window (1931): ")
                            .append   (Misc.calendarString (startDate))
                            .toString ());
                      }

                    else
                      {
                        // Only year and month are compared, as a month count of 12 * year + month.
                        // MONTH is zero-based on both sides, so the offset cancels, and days and
                        // times are ignored.
                        Calendar now = Calendar.getInstance();
                        // Example: if now is year Y at month index 2 and the start is year Y at
                        // month index 5, then 12Y + 2 < 12Y + 5 and the card is not valid yet. A
                        // start in the current month passes.
                        if ((12 * now.get (Calendar.YEAR)) +
                            now.get (Calendar.MONTH) <
                            (12 * startDate.get (Calendar.YEAR)) +
                            startDate.get (Calendar.MONTH))
                          {
                            String timestamp =
                              Misc.calendarString (startDate);
                            result =
                              new BadStartDate (
                                new StringBuffer ("Not valid yet: ")
                                  .append (timestamp)
                                  .toString ());
                          }
                      }
                  }
              }

             // Null means the start date suits the issuer and has been reached.
             return result;
           }
       }

     /**
       * Get the card expiry date.
       *
       * @return the expiry date
       */
     public final Calendar getExpiryDate()
       {
         synchronized (this)
           {
             // The expiry date is cloned on the way out for the same reason as the start date.
             return (expiryDate == null)
                    ? null
                    : (Calendar) expiryDate.clone();
           }
       }

     /**
       * Set the expiry date.
       *
       * @param expiryDate the new expiry date
       */
     public final void setExpiryDate (Calendar expiryDate)
       {
         synchronized (this)
           {
             // A copy is stored, so later changes to the caller's Calendar do not reach the card;
             // null clears the date.
             this.expiryDate = ((expiryDate == null)
                               ? null
                               : ((Calendar) expiryDate.clone()));
           }
       }

     /**
       * Verify the card expiry date.
       *
       * @return <tt>null</tt> if the expiry date is valid, or a
       *         <tt>BadExpiryDate</tt> object describing the problems if
       *         it is not
       */
     public final BadExpiryDate verifyExpiryDate()
       {
         synchronized (this)
           {
             BadExpiryDate result = null;
             // Unlike the start date and issue number, the expiry date is required for every card,
             // whether or not issuer details are known.
             if (expiryDate == null)
               result = new BadExpiryDate ("Unspecified mandatory field");

             else
               {
                 // The same partial-Calendar checks as for the start date, in the same order.
                 boolean year_set  = expiryDate.isSet (Calendar.YEAR);
                 boolean month_set = expiryDate.isSet (Calendar.MONTH);
                 if (!year_set && !month_set)
                   {
                     result =
                       new BadExpiryDate (
                         new StringBuffer ("Unspecified month and year: ")
                           .append   (Misc.calendarString (expiryDate))
                           .toString ());
                   }

                 else if (!year_set)
                   {
                     result =
                       new BadExpiryDate (
                         new StringBuffer ("Unspecified year: ")
                           .append   (Misc.calendarString (expiryDate))
                           .toString ());
                   }

                 else if (!month_set)
                   {
                     result =
                       new BadExpiryDate (
                         new StringBuffer ("Unspecified month: ")
                           .append   (Misc.calendarString (expiryDate))
                           .toString ());
                   }

                 else if (expiryDate.get (Calendar.YEAR) > 2030)
                   {
                     // Years after 2030 are rejected; the message names 2030 as the upper end of
                     // the two-digit year window.
                     result =
                       new BadExpiryDate (new StringBuffer (
                         "Above Y2K two digit year window (2030): ")
                         .append   (Misc.calendarString (expiryDate))
                         .toString ());
                   }

                 else
                   {
                     Calendar now = Calendar.getInstance();
                     // The card stays valid through the whole of its expiry month. With now at
                     // year Y month index 5, an expiry of Y month 5 gives equal counts and passes,
                     // while Y month 4 gives 12Y + 5 > 12Y + 4 and fails.
                     if ((12 * now.get (Calendar.YEAR)) +
                         now.get (Calendar.MONTH) >
                         (12 * expiryDate.get (Calendar.YEAR)) +
                         expiryDate.get (Calendar.MONTH))
                       {
                         String timestamp =
                           Misc.calendarString (expiryDate);
                         // The message carries the expiry date as text from Misc.calendarString.
                         result =
                           new BadExpiryDate (
                             new StringBuffer ("No longer valid: ")
                               .append (timestamp)
                               .toString ());
                       }
                   }
               }

             // Null means the expiry date is complete, within the year limit and not yet past.
             return result;
           }
       }

     /**
       * Get the issuer of this card.
       *
       * @return the <tt>Issuer</tt> object or <tt>null</tt> if not known
       */
     public final com.ralbenor.client.Issuer getIssuer()
       {
         synchronized (this)
           {
             // Returns the Details object from the static map, typed as Issuer. Every card whose
             // prefix falls in the same interval gets this same instance, and the result is null
             // when the last lookup found no range.
             return this.details;
           }
       }

     /**
       * Verify card.
       *
       * @return <tt>null</tt> if the card verifies, or a <tt>BadCard</tt>
       *         object describing the problems if it does not
       */
     public final BadCard verify()
       {
         // Holding the lock across all four checks means they judge one consistent state of the
         // card.
         synchronized (this)
           {
             BadCard result = null;
             // All four checks run even when an earlier one fails, so one BadCard can report every
             // problem.
             BadCardNumber number = verifyCardNumber();
             BadIssueNumber issue = verifyIssueNumber();
             BadStartDate start = verifyStartDate();
             BadExpiryDate expiry = verifyExpiryDate();
             // A BadCard is built only when at least one check failed; otherwise null is returned.
             if ((number != null) ||
                 (issue  != null) ||
                 (start  != null) ||
                 (expiry != null))
               {
                 result = new BadCard ("Card fails verification");
                 // Each of the four results is passed to add, including those that are null.
                 result.add (number);
                 result.add (issue);
                 result.add (start);
                 result.add (expiry);
               }

             // Null means the number, issue number, start date and expiry date all passed.
             return result;
           }
       }

     // -----------------------------------------------------------------------
     // Inner classes.
     // -----------------------------------------------------------------------

     /** Map of card details, indexed by card number range */
     private static final SkipMap DETAILS =
       new SkipMap (new Comparator ()
         {
           // Keys are Integer values: six-digit prefixes, range bounds, or bounds minus one. They
           // lie within a few million of each other, so the subtraction cannot overflow; a key of
           // any other type throws ClassCastException at the cast.
           public int compare (Object o1, Object o2)
             {
               int l1 = ((Integer) o1).intValue();
               int l2 = ((Integer) o2).intValue();
               return (l1 - l2);
             }
         });

     /** Card issuer details. */
     private static class Details extends com.ralbenor.client.Issuer
       {
         /** Card type. */
         public String cardType;

         /** Whether start date is mandatory. The default is prohibited. */
         public boolean startDate = false;

         /** The number of issue number digits. Zero means prohibited. */
         public int issueNumberDigits;

         /** Array of accepted numbers of digits in card number. */
         public int [] cardNumberDigits;

         /**
           * Create the details and register them in the map for each
           * of the given card number ranges.
           *
           * @param cardType           card type
           * @param startDate          is start date mandatory
           * @param issueNumberDigits  number of issue number digits
           * @param cardNumberDigits   array of accepted numbers of digits in card number
           * @param inclusiveRanges    pairs of BIN lower and upper bounds
           */
         public Details (String cardType,
                         boolean startDate,
                         int issueNumberDigits,
                         int [] cardNumberDigits,
                         int [] inclusiveRanges)
           {
             // These fields are read directly by the verify methods and by main, as well as
             // through the accessors below.
             this.cardType            = cardType;
             this.startDate           = startDate;
             this.issueNumberDigits   = issueNumberDigits;
             this.cardNumberDigits    = cardNumberDigits;

             // Ranges are read two values at a time, so inclusiveRanges needs an even length. An
             // odd length makes the second read run past the end, and since these constructors run
             // inside the static initialiser of DETAILS_ARRAY, that would fail class
             // initialisation.
             int i = 0;
             while (i < inclusiveRanges.length)
               {
                 // Each key in DETAILS closes an interval, and its value covers the integers above
                 // the previous key up to and including itself. Storing L - 1 as a boundary cuts
                 // off everything below L, so the range L to H becomes the interval from L - 1
                 // exclusive to H inclusive. For the American Express range starting at 340000 the
                 // boundary is 339999.
                 Integer lo = new Integer (inclusiveRanges[i++] - 1);
                 Integer hi = new Integer (inclusiveRanges[i++]);

                 // The lookup uses the same stab that setCardNumber uses for prefixes, positioned
                 // at the first boundary at or above lo.
                 StabQuery k = DETAILS.queryHi (lo);
                 // With no boundary above, lo lies past every range so far and the gap below it
                 // gets a null owner. If lo is already a boundary nothing is inserted; for example
                 // 633350 follows 633302 to 633349, so lo is 633349. Otherwise lo splits the
                 // interval that holds it, and the lower part keeps that interval's owner.
                 if (k.getHi() == null)
                   k.insertLo (lo, null);
                 else if (!k.hiKeyEqualTo (lo))
                   k.insertLo (lo, k.getHi().getValue());

                 // Boundaries strictly inside the new range are visited, and only intervals with a
                 // null owner are taken. So a range registered earlier keeps its numbers inside a
                 // later, wider one: VISA 400000 to 499999 is registered after Switch, so 490525
                 // to 490529 still finds Switch, while the gaps between the Switch ranges become
                 // VISA.
                 while (k.hiKeyLessThan (hi))
                   {
                     if (k.getHi().getValue() == null)
                       k.getHi().setValue (this);
                     // Stepping forwards moves the stab's hi entry on to the next boundary, until
                     // it reaches or passes hi.
                     k.stepForwards();
                   }
                 // The interval ending at H always goes to this Details. An existing boundary at H
                 // is overwritten; otherwise H is inserted, which also splits an interval owned by
                 // an earlier, wider range. That is how VISA Delta 446200 to 446299, registered
                 // after VISA, takes its numbers: 446199 keeps VISA below it, and 446299 closes a
                 // VISA Delta interval.
                 if (k.hiKeyEqualTo (hi))
                   k.getHi().setValue (this);
                 else
                   k.insertHi (hi, this);
               }
           }

         public String cardType()
           {
             return cardType;
           }

         /**
          * False means the start date is prohibited, which is how verifyStartDate treats it.
          */
         public boolean mandatoryStartDate()
           {
             return startDate;
           }

         /**
          * Zero means the issue number is prohibited; a positive value is the most digits allowed.
          */
         public int numIssueNumberDigits()
           {
             return issueNumberDigits;
           }

         public int [] numCardNumberDigits()
           {
             // A copy is returned, so callers cannot change the array that verifyCardNumber checks
             // lengths against.
             return (int []) cardNumberDigits.clone();
           }
       }

     /**
      * Writes an HTML page to standard output with one table row per entry of DETAILS_ARRAY.
      */
     public static void main (String [] args)
       {
         System.out.println (
           "<html>\n" +
           "  <head>\n" +
           "    <title>\n" +
           "      RalbeNor Supported Card Types\n" +
           "    </title>\n" +
           "  </head>\n" +
           "  <body>\n" +
           "\n" +
           "    <h1> RalbeNor Supported Card Types </h1>\n" +
           "\n" +
           "    <table border = \"1\">\n" +
           "\n" +
           "      <tr>\n" +
           "        <td> <b> Card Type </b> </td>\n" +
           "        <td> <b> Digits in Card Number </b> </td>\n" +
           "        <td> <b> Start Date or Issue Number </b> </td>\n" +
           "      </tr>\n");

           // Rows follow DETAILS_ARRAY order, so a card type split over several entries, such as
           // Solo, appears once per entry.
           for (int i = 0, top = DETAILS_ARRAY.length ; i < top ; ++i)
             {
               Details details = DETAILS_ARRAY [i];
               String cardType = details.cardType;
               // A mandatory start date takes precedence in the label; otherwise a nonzero issue
               // number width is shown, and "Neither" when both are absent.
               String startDateOrIssueNumber = "Neither";
               if (details.startDate)
                 startDateOrIssueNumber = "Start Date";
               else if (details.issueNumberDigits != 0)
                 {
                   startDateOrIssueNumber =
                     details.issueNumberDigits + " digit Issue Number";
                 }

               int j;
               // The digit counts are joined the same way as in the length message of
               // verifyCardNumber, giving "13 or 16" for VISA and "15" for American Express.
               int cardNumberDigitsTop = details.cardNumberDigits.length - 1;
               StringBuffer cardNumberDigitsStringBuffer =
                 new StringBuffer();
               cardNumberDigitsStringBuffer.append (
                 details.cardNumberDigits [0]);
               // Commas go between the middle entries, and the loop stops before the last, which
               // gets " or ".
               for (j = 1 ; j < cardNumberDigitsTop ; ++ j)
                 {
                   cardNumberDigitsStringBuffer.append (", ");
                   cardNumberDigitsStringBuffer.append (
                     details.cardNumberDigits [j]);
                 }
               // A single accepted length, where the last index is 0, is printed alone.
               if (cardNumberDigitsTop != 0)
                 {
                   cardNumberDigitsStringBuffer.append (" or ");
                   cardNumberDigitsStringBuffer.append (
                     details.cardNumberDigits [cardNumberDigitsTop]);
                 }

               // The card type text goes into the HTML unchanged.
               System.out.println (
                 "      <tr>\n" +
                 "        <td> " + cardType                  + " </td>\n" +
                 "        <td> " + cardNumberDigitsStringBuffer     + " </td>\n" +
                 "        <td> " + startDateOrIssueNumber    + " </td>\n" +
                 "      </tr>\n");
             }

         // Closes the table and the page after the last row.
         System.out.println (
           "    </table>\n" +
           "  </body>\n" +
           "</html>\n");
       }

     /**
      * Static initialisers run in the order they appear, and DETAILS is declared above this array,
      * so the map already exists when each Details constructor registers its ranges; placing this
      * array first would leave DETAILS null during registration. Entry order also sets ownership:
      * a later range nested inside an earlier one takes its numbers, while an earlier range keeps
      * its part of a later, wider one. Only main reads the array; lookups go through DETAILS.
      */
     private static Details [] DETAILS_ARRAY = new Details []
       {
         new Details ("American Express",
                      false, 0,
                      new int []
                      {
                        15
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        340000, 349999,
                        370000, 379999
                      }),

         new Details ("Carte Aurore",
                      false, 0,
                      new int []
                      {
                        19
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        100000, 100999,
                        200000, 200999,
                        501765, 501766,
                        600522, 600522,
                        712380, 712389
                      }),

         new Details ("JCB",
                      false, 0,
                      new int []
                      {
                        16
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        352800, 358999
                      }),

         new Details ("Mastercard",
                      false, 0,
                      new int []
                      {
                        16
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        510000, 559999
                      }),

         new Details ("Solo",
                      false, 1,
                      new int []
                      {
                        19
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        633476, 633476,
                        633481, 633481,
                        633498, 633498,
                        676701, 676701,
                        676705, 676705,
                        676718, 676718,
                        676750, 676762,
                        676770, 676770,
                        676798, 676798
                      }),

         new Details ("Solo",
                      true, 0,
                      new int []
                      {
                        16
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        633450, 633460,
                        633462, 633472,
                        633474, 633475,
                        633477, 633477,
                        633479, 633480,
                        633482, 633489,
                        676700, 676700,
                        676702, 676702,
                        676704, 676704,
                        676708, 676717,
                        676719, 676739,
                        676741, 676749,
                        676763, 676769,
                        676771, 676773,
                        676775, 676778,
                        676780, 676781,
                        676783, 676794,
                        676796, 676797,
                        676799, 676799
                      }),

         new Details ("Solo",
                      false, 1,
                      new int []
                      {
                        16
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        633490, 633493
                      }),

         new Details ("Solo",
                      false, 2,
                      new int []
                      {
                        16
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        633495, 633497,
                        676706, 676707
                      }),

         new Details ("Solo",
                      false, 1,
                      new int []
                      {
                        18
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        633461, 633461,
                        633473, 633473,
                        633478, 633478,
                        633494, 633494,
                        633499, 633499,
                        676703, 676703,
                        676740, 676740,
                        676774, 676774,
                        676779, 676779,
                        676782, 676782,
                        676795, 676795
                      }),

         new Details ("Switch",
                      false, 2,
                      new int []
                      {
                        16
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        490525, 490529,
                        564182, 564182
                      }),

         new Details ("Switch",
                      false, 1,
                      new int []            // Switch 18 digits.
                      {
                        18
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        490302, 490309,
                        490335, 490340,
                        491174, 491182,
                        675938, 675940
                      }),

         new Details ("Switch",
                      false, 1,
                      new int []
                      {
                        19
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        493600, 493699,
                        633301, 633301,
                        675901, 675901,
                        675905, 675905,
                        675918, 675918,
                        675950, 675962,
                        675998, 675998
                      }),

         new Details ("Switch",
                      true, 0,
                      new int []
                      {
                        16
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        633300, 633300,
                        633302, 633349,
                        633350, 633399,
                        675900, 675900,
                        675902, 675904,
                        675906, 675917,
                        675919, 675937,
                        675941, 675949,
                        675963, 675997,
                        675999, 675999
                      }),

         new Details ("Switch",
                      false, 1,
                      new int []
                      {
                        16
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        491100, 491102,
                        633110, 633110
                      }),

         new Details ("VISA",
                      false, 0,
                      new int []
                      {
                        13,
                        16
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        400000, 499999
                      }),

         new Details ("VISA Delta",
                      false, 0,
                      new int []
                      {
                        16
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        446200, 446299,
                        453978, 453979,
                        454313, 454313,
                        454432, 454435,
                        454742, 454742,
                        456725, 456745,
                        465830, 465879,
                        465901, 465950,
                        490960, 490979,
                        492181, 492182,
                        498824, 498824
                      }),

         new Details ("VISA Purchasing",
                      false, 0,
                      new int []
                      {
                        16
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        448400, 448699,
                        471500, 471599
                      }),

         new Details ("VISA UK Electron",
                      false, 0,
                      new int []
                      {
                        16
                      },                      // cardNumberDigits
                      new int []
                      {
                        // BIN ranges
                        450875, 450875,
                        484406, 484455,
                        491730, 491759,
                        491880, 491880
                      })
 };
   }
