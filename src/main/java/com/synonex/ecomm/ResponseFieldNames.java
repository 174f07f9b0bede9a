/*
 * Shared constants holding response field names and short response code values. The six ND
 * constants all hold the same string "ND", so a comparison against any one of them matches the
 * same code.
 */
package com.synonex.ecomm;

public interface ResponseFieldNames
{
  public static final String approvalCodeField = "APPROVALCODE";
  public static final String replyCodeField = "REPLYCODE";
  public static final String responseCodeField = "RESPONSECODE";
  public static final String transDateField = "TRANSDATE";
  public static final String transTimeField = "TRANSTIME";

  public static final String avsResponseField = "AVSRESPONSE";
  public static final String authResponseField = "AUTHRESPONSE";
  public static final String cvv2ResponseField = "CVV2RESPONSE";

  public static final String approvedCodeAA = "AA";
  public static final String declinedCodeNC = "NC";
  public static final String codeND = "ND";
  public static final String codeNDSecond = "ND";
  public static final String codeNDThird = "ND";
  public static final String codeNDFourth = "ND";
  public static final String codeNDFifth = "ND";
  public static final String codeNDSixth = "ND";
  public static final String codeNR = "NR";
}
