/*
 * Holds the codes sent to ACHDirect as pg_transaction_Type and the letters it returns as
 * pg_response_type. Each check code is its card counterpart plus ten, so a sale is 10 for cards
 * and 20 for checks. ACHDirectResponse maps A, E and D to response codes 1, 3 and 2.
 */
package com.synonex.ecomm;

public interface ACHDirectConstants 
{
   public static final String   ACDIR_SALE                      = "10";
   public static final String   ACDIR_AUTH_ONLY                 = "11";
   public static final String   ACDIR_PRIOR_AUTH_CAPTURE        = "12";
   public static final String   ACDIR_CREDIT                    = "13";
   public static final String   ACDIR_VOID                      = "14";
   public static final String   ACDIR_CAPTURE_ONLY              = "15";

   public static final String   ACDIR_CHECK_SALE                = "20";
   public static final String   ACDIR_CHECK_AUTH_ONLY           = "21";
   public static final String   ACDIR_CHECK_PRIOR_AUTH_CAPTURE  = "22";
   public static final String   ACDIR_CHECK_CREDIT              = "23";
   public static final String   ACDIR_CHECK_VOID                = "24";
   public static final String   ACDIR_CHECK_CAPTURE_ONLY        = "25";

   /**
    * These are matched with case-sensitive equals in ACHDirectResponse, so a lowercase letter sets
    * no code.
    */
   public static final String   ACDIR_APPROVED                  = "A";                   
   public static final String   ACDIR_DECLINED                  = "D";                   
   public static final String   ACDIR_ERROR                     = "E";                   
}
