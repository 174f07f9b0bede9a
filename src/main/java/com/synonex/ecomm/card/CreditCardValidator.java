package com.synonex.ecomm.card;

/**
 *  Utility class with methods which aid in validating credit
 *  card account numbers.
 */
public class CreditCardValidator
{
  /**
   *  <b>isLuhnValid</b>
   *
   *  Performs a Luhn validation on a credit card account number.
   *
   *  @param cardNumber   the credit card account number
   *  @return true if the card number passed Luhn test, false otherwise
   */
  public static boolean isLuhnValid(String cardNumber)
  {
    boolean answer = false;
    char[]  cardArray = cardNumber.toCharArray();
    int     cardLength = cardArray.length;

    // An empty string throws ArrayIndexOutOfBoundsException here. Non-digit characters are not
    // checked and give values outside 0-9.
    int checkDigit = cardArray[cardLength-1] - '0';  // convert back from character

    int digits = 0;

    // Walks right to left, skipping the check digit. Odd i doubles the digit, so the digit next to
    // the check digit is doubled.
    for (int i=1 ; i<cardLength ; ++i)
    {
      int x = cardArray[cardLength-i-1] - '0';
      x = x * (1+(i % 2));

      if(x < 10)
      {
        digits = digits + x;
      }
      else
      {
        // A doubled digit of 10 to 18 adds the sum of its own digits, e.g. 16 adds 7.
        digits = digits + x - 9;
      }
    }

    int checksum = 10 - (digits % 10);

    // Maps 10 back to 0 when digits is a multiple of 10. For "79927398713" digits is 67, so the
    // checksum is 3, which matches the last digit.
    checksum %= 10;

    if(checkDigit == checksum)
    {
      answer = true;
    }

    return answer;
  }


  /**
   *  <b>identifyCardType</b>
   *
   *  Returns the name of the credit card company based upon the account number profile.
   *  This method doesn't do any verification checking of the account number, it simply
   *  returns the credit card company associated with the given number.
   *
   *  @param  acctNum   the credit card account number
   *  @return the name of the credit card company, or an error message for numbers
   *          shorter than 13 digits
   */
  public static String identifyCardType(String acctNum)
  {
    String msg, cardType = "Unknown";

    msg = acctNum;

    // first, check account number length
    // This is just a quick detection sanity check.
    if(msg.length() < 13)
    {
      // Sorry, invalid account number.
      cardType = "ERR: Invalid credit card account number: "+acctNum;
    }
    else
    {
      // now check the account number prefix.
      char    acctStart = msg.charAt(0);

      // "37" must be tested before the bare '3' case, and "56" before the bare '5' case, or they
      // would fall into Diner's Club and MasterCard. charAt(1) is in range because the length is
      // at least 13.
      if(acctStart == '3' && msg.charAt(1) == '7')
      {
        cardType = "American Express";
      }
      else if(acctStart == '4')
      {
        cardType = "Visa";
      }
      else if(acctStart == '5' && msg.charAt(1) == '6')
      {
        cardType = "BankCard";
      }
      else if(acctStart == '5')
      {
        cardType = "MasterCard";
      }
      else if(acctStart == '3')
      {
        cardType = "Diner's Club";
      }
      else if(acctStart == '6')
      {
        cardType = "Discover";
      }
    }

    // Returns "Unknown" for any other first digit. A null acctNum throws NullPointerException.
    return cardType;
  }
}
