/*
 * Integer response code constants, 1 to 10 and 100 to 102, which TransactionResponse2 and its
 * subclasses inherit and compare against getResponseCode().
 */
package com.payment;

/**
 * Response code values reported in a TransactionResponse2.
 *
 * @see         TransactionResponse2
 *
 */
public interface ResponseCodes {
    /**
     * The value-based TransactionResponse2 constructor throws IllegalArgumentException for any
     * code below this one.
     */
    public static final int RESPONSE_CODE_1 = 1;
    public static final int RESPONSE_CODE_2 = 2;
    public static final int RESPONSE_CODE_3 = 3;
    public static final int RESPONSE_CODE_4 = 4;
    /**
     * When the response code is this value or RESPONSE_CODE_7, BatchResponse reads no batch
     * fields, so they all stay empty strings.
     */
    public static final int RESPONSE_CODE_5 = 5;
    public static final int RESPONSE_CODE_6 = 6;
    public static final int RESPONSE_CODE_7 = 7;
    public static final int RESPONSE_CODE_8 = 8;
    public static final int RESPONSE_CODE_9 = 9;
    public static final int RESPONSE_CODE_10 = 10;

    public static final int RESPONSE_CODE_100 = 100;
    public static final int RESPONSE_CODE_101 = 101;
    public static final int RESPONSE_CODE_102 = 102;


}
