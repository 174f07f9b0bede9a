/*
 * Holds the outcome of a batch request as text taken from the reply table, after the superclass
 * constructor has parsed that same table. The constructor copies seven known keys into fields
 * through the public setters. Each setter ignores null, so a missing key leaves its field at the
 * initial empty string. Totals and counts are stored exactly as received and never parsed as
 * numbers. The BATCH_ constants declare string values for batch and balance states, but no code
 * here compares against them.
 */
package com.milerex;

import java.util.Hashtable;

/** Represents a batch response.
*
*/
public class BatchResponse extends TransactionResponse implements ResponseCodes {
    /**
     * Every field starts as an empty string, and every setter skips null, so no getter in this
     * class ever returns null.
     */
    private String m_batchId = "";
    private String m_paymentTotal = "";
    private String m_creditTotal = "";
    private String m_batchState= "";
    private String m_batchBalanceState = "";
    private String m_numberOfCredits = "";
    private String m_numberOfPayments = "";

    /**
     * These three values go with getBatchBalanceState, and the four below go with getBatchState;
     * the received text is stored without being checked against any of them.
     */
    public static final String BATCH_NOT_YET_BALANCED = "batch_not_yet_balanced";
    public static final String BATCH_BALANCED= "batch_balanced";
    public static final String BATCH_OUT_OF_BALANCE= "batch_out_of_balance";
    public static final String BATCH_OPENING = "batch_opening";
    public static final String BATCH_OPEN = "batch_open";
    public static final String BATCH_CLOSING = "batch_closing";
    public static final String BATCH_CLOSED = "batch_closed";

    /**
    * Constructs a BatchResponse object.
    *
    */
    BatchResponse(Hashtable msr) throws TransactionProtocolException {
        // This must run first, because it sets the response code that is tested next.
        super(msr);

        // When the response code is 5 or 7 the constructor stops here and all fields stay empty.
        // There is no null check on msr, so the lookups below need a non-null table whenever the
        // code is anything else.
        if (
                (getResponseCode() == 5) ||
		(getResponseCode() == 7))
        {
            return;
        }

        String temp = null;
        // Each lookup is cast to String, so a table value of any other type throws
        // ClassCastException while the response is being built.
        temp = (String)msr.get("batch_id");
        if (temp != null)
        {
            setBatchId(temp);
        }

        // Kept as text, so a reply of "125.50" is returned by getPaymentTotal as "125.50", with no
        // rounding or parsing.
        temp = (String)msr.get("payment_total");
        if (temp != null)
        {
            setPaymentTotal(temp);
        }


        temp = (String)msr.get("number_of_payments");
        if (temp != null)
        {
            setNumberOfPayments(temp);
        }


        temp = (String)msr.get("number_of_credits");
        if (temp != null)
        {
            setNumberOfCredits(temp);
        }


        temp = (String)msr.get("credit_total");
        if (temp != null)
        {
            setCreditTotal(temp);
        }

        temp = (String)msr.get("batch_state");
        if (temp != null)
        {
            setBatchState(temp);
        }

        temp = (String)msr.get("batch_balance_state");
        if (temp != null)
        {
            setBatchBalanceState(temp);
        }
    }


    public String getBatchId() {
        return m_batchId;
    }

    /**
     * Passing null keeps the current value rather than clearing it, and this holds for all setters
     * in this class.
     */
    public void setBatchId(String batchId) {
        if (batchId == null)
        {
            return;
        }

        this.m_batchId = batchId;
    }


    public String getBatchState() {
        return m_batchState;
    }

    public void setBatchState(String batchState) {
        if (batchState == null)
        {
            return;
        }

        this.m_batchState= batchState;
    }


    public String getBatchBalanceState() {
        return m_batchBalanceState;
    }

    public void setBatchBalanceState(String batchBalanceState) {
        if (batchBalanceState == null)
        {
            return;
        }
        this.m_batchBalanceState = batchBalanceState;
    }

     public String getPaymentTotal() {
        return m_paymentTotal;
    }

    public void setPaymentTotal(String paymentTotal) {
        if (paymentTotal == null)
        {
            return;
        }

        this.m_paymentTotal= paymentTotal;
    }

    public String getCreditTotal() {
        return m_creditTotal;
    }


    public void setCreditTotal(String creditTotal) {
        if (creditTotal == null)
        {
            return;
        }

        this.m_creditTotal= creditTotal;
    }

    public String getNumberOfCredits() {
        return m_numberOfCredits;
    }


    public void setNumberOfCredits(String numberOfCredits) {
        if (numberOfCredits == null)
        {
            return;
        }

        this.m_numberOfCredits= numberOfCredits;
    }

    public String getNumberOfPayments() {
        return m_numberOfPayments;
    }


    public void setNumberOfPayments(String numberOfPayments) {
        if (numberOfPayments == null)
        {
            return;
        }

        this.m_numberOfPayments= numberOfPayments;
    }
}
