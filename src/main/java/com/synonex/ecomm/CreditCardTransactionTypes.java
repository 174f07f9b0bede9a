package com.synonex.ecomm;

/**
 * <H1>Overview</H1>
 * Some constants that apply to credit card gateways.
 */
public interface CreditCardTransactionTypes
{
    /**
     * Interface fields are implicitly public, static and final, so these are constants.
     */
    public String chargeType = "CreditCardCharge";
    public String settleType = "CreditCardSettle";
    public String authorizeType = "CreditCardAuthorize";
    public String creditType = "CreditCardCredit";
    public String refundType = "CreditCardRefund";
    public String voiceAuthorizeType = "CreditCardVoiceAuthorize";
}
