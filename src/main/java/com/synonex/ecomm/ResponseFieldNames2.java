/*
 * Declares string constants holding lowercase payment response field names, which implementing
 * classes can use unqualified as lookup keys when reading gateway responses.
 */
package com.synonex.ecomm;

public interface  ResponseFieldNames2 
{             
    public static final String  PAYMENT_NUMBER                  = "payment_number";
    public static final String  PAYMENT_REFERENCE               = "payment_reference";
    public static final String  BANK_REFERENCE                  = "bank_reference";
    public static final String  SUMMARY_CODE                    = "summary_code";
    public static final String  RESPONSE_CODE                   = "response_code";
    public static final String  RESPONSE_TEXT                   = "response_text";

}
