package com.payment;

import java.util.Hashtable;

/**
 *
 * <p>Response to a batch request: batch id, batch state, balance state 
 * and the payment and credit totals and counts.</p>
 *
 * @see         ResponseCodes
 */
public class BatchResponse extends TransactionResponse2 implements ResponseCodes {

    /**
     * Every field starts as "" and the setters ignore null, so the getters never return null.
     * Values are kept as the gateway's strings and never parsed as numbers.
     */
    private String batchId = "";
    private String paymentTotal = "";             // total of payments 
    private String creditTotal = "";              // total of credits
    private String batchState = "";        // state of batch
    private String batchBalanceState = ""; // state of batch balance
    private String numberOfCredits = "";
    private String numberOfPayments = "";

    /**
     * These are the expected batch_balance_state and batch_state values; the setters accept any
     * string, not just these.
     */
    public static final String BATCH_NOT_YET_BALANCED = "batch_not_yet_balanced";
    public static final String BATCH_BALANCED = "batch_balanced";
    public static final String BATCH_OUT_OF_BALANCE = "batch_out_of_balance";

    public static final String BATCH_OPENING = "batch_opening";
    public static final String BATCH_OPEN = "batch_open";
    public static final String BATCH_CLOSING = "batch_closing";
    public static final String BATCH_CLOSED = "batch_closed";

    BatchResponse(Hashtable bd)
    throws GatewayException2{
        // The superclass parses response_code, time_stamp and retry_recommended first and throws
        // code 9 if any of them is invalid, before any batch field is read.
        super(bd);

        // With code 5 or 7, every batch field stays "".
        if (super.getResponseCode() == ResponseCodes.RESPONSE_CODE_5 ||
            super.getResponseCode() == ResponseCodes.RESPONSE_CODE_7)
            return;

        // A key missing from the hash leaves the field at "".
        String tmp = (String)bd.get("batch_id");
        if (tmp != null)
            setBatchId(tmp);

        tmp = (String)bd.get("payment_total");
        if (tmp != null)
           setPaymentTotal(tmp);

        tmp = (String)bd.get("number_of_payments");
        if (tmp != null)
            setNumberOfPayments(tmp);

        tmp = (String)bd.get("number_of_credits");
        if (tmp != null)
            setNumberOfCredits(tmp);

        tmp = (String)bd.get("credit_total");
        if (tmp != null)
           setCreditTotal(tmp);

        tmp = (String)bd.get("batch_state");
        if (tmp != null)
            setBatchState(tmp);

        tmp = (String)bd.get("batch_balance_state");
        if (tmp != null)
            setBatchBalanceState(tmp);

    }

    /**
     * Get the ID of the batch.
     *
     * @return batch id
     *
     */
    public String getBatchId() {
       return batchId;
    }


    /**
     * Set the batch ID
     */
    public void setBatchId(String batchId) {
        if (batchId == null)
           return;
        this.batchId = batchId;
    }

    /**
     * Get the state of the batch returns BATCH_OPENING, BATCH_OPEN, BATCH_CLOSING, BATCH_CLOSED
     *
     */
    public String getBatchState() {
        return batchState;
    }

    /**
     *  Set the state of the batch OPENING, BATCH_OPEN, BATCH_CLOSING, BATCH_CLOSED
     */
    public void setBatchState(String batchState) {
        if (batchState == null)
           return;
        this.batchState = batchState;
    }

    /**
     * Return the state of the batch balance, or an empty string if the 
     * response did not contain one.  
     *
     * @return BATCH_NOT_YET_BALANCED, BATCH_BALANCED, or BATCH_OUT_OF_BALANCE
     */
    public String getBatchBalanceState() {
        return batchBalanceState;
    }

    /**
     * Set the state of the batch balance; null is ignored
     *
     */
    public void setBatchBalanceState(String batchBalanceState) {
        if (batchBalanceState == null)
           return;
        this.batchBalanceState = batchBalanceState;
    }

    public String getPaymentTotal() {
       return paymentTotal;
    }

    /**
     * Set the payment total; null is ignored
     *
     */
    public void setPaymentTotal(String paymentTotal) {
        if (paymentTotal == null)
           return;
        this.paymentTotal = paymentTotal;
    }

    public String getCreditTotal(){
        return creditTotal;
    }

    /**
     * Set the credit total; null is ignored
     *
     */
    public void setCreditTotal(String creditTotal) {
        if (creditTotal == null)
           return;
        this.creditTotal = creditTotal;
    }

    /**
     * Return count of Credit transactions
     *
     */
    public String getNumberOfCredits() {
        return numberOfCredits;
    }

    /**
     * Set the count of credit transactions; null is ignored
     *
     */
    public void setNumberOfCredits(String numberOfCredits) {
        if (numberOfCredits == null)
           return;
        this.numberOfCredits = numberOfCredits;
    }

    /**
     * Return count of payment transactions
     *
     */
    public String getNumberOfPayments() {
        return numberOfPayments;
    }

    /**
     * Set the count of payment transactions; null is ignored
     *
     */
    public void setNumberOfPayments(String numberOfPayments) {
        if (numberOfPayments == null)
           return;
       this.numberOfPayments = numberOfPayments;
    }
}
