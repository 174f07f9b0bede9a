/*
 * Command-line driver that configures an Agent from options and sends a fixed series of requests
 * through it, logging each step to the console and, if asked, to a file. Without -error it sends
 * an authorisation, a refund, a pre-authorisation with a fulfil when authorised, then a manual
 * authorisation and a manual refund, each with its own random merchant reference and card. With
 * -error it instead sends deliberately incomplete requests. Every FailureReport is caught and
 * dropped, so one failed request never stops the rest. The card helpers share a static Random and
 * a shrinking pool count across calls.
 */
package com.ralbenor;

import com.ralbenor.client.Agent;
import com.ralbenor.client.AuthRequest;
import com.ralbenor.client.Card;
import com.ralbenor.client.CardRequest;
import com.ralbenor.client.Currency;
import com.ralbenor.client.FulfillRequest;
import com.ralbenor.client.Issuer;
import com.ralbenor.client.ManualAuthRequest;
import com.ralbenor.client.ManualRefundRequest;
import com.ralbenor.client.PreRequest;
import com.ralbenor.client.RefundRequest;
import com.ralbenor.client.Response;
import com.ralbenor.errors.ErrorReport;
import com.ralbenor.errors.FailureReport;
import com.ralbenor.logging.FileLogListener;
import com.ralbenor.logging.LogListener;
import com.ralbenor.logging.Logger;

public class Test {

    private Test() {
    }

    /**
     * Seeded from the clock, so each run produces different references and card picks.
     */
    private static final java.util.Random RANDOM =
        new java.util.Random(
            System.currentTimeMillis());

    /**
     * Draws values modulo one trillion and retries until one is at least 100000, giving a result
     * from 100000 to 999999999999. Math.abs of Long.MIN_VALUE stays negative, so the modulo is
     * negative too, and the loop rejects that as well.
     */
    private static long randomMerchantRef() {
        long ref;
        do {
            ref =
                Math.abs(RANDOM.nextLong())
                    % 1000000000000L;
        } while (ref < 100000L);
        return ref;
    }

    /**
     * Pool that randomCard reorders in place; the spaces are only for reading and are stripped
     * before parsing.
     */
    private static final String[] FAKE_CARD_NUMBERS =
        {
            "4444 3333 2222 1111",
            "4242 4242 4242 4242",
            "5473 0000 0000 0007",
            "4936 0000 0000 0000 001",
            "6333 0000 0000 0005",
            "3434 3434 3434 343" };

    /**
     * Count of pool entries not yet handed out: slots below it are unused, and slots from it
     * upward are used. It is shared by every randomCard call and never reset.
     */
    private static int numCardsLeft =
        FAKE_CARD_NUMBERS.length;

    /**
     * Builds a Card from the pool with an expiry six months ahead, plus either a start date or an
     * issue number, depending on what its issuer reports.
     */
    private static Card randomCard() {
        String fakeCardNo =
            null;
        // Once all six numbers have been used, any entry may be picked again.
        if (numCardsLeft == 0)
            fakeCardNo =
                FAKE_CARD_NUMBERS[Math
                    .abs(RANDOM.nextInt())
                    % FAKE_CARD_NUMBERS.length];
        else {
            // Picks among the unused slots only. For example, with 6 left and index 2, the count
            // drops to 5 and slots 2 and 5 are swapped, so every pool number is returned once
            // before any repeats.
            int index =
                Math.abs(RANDOM.nextInt())
                    % numCardsLeft;
            fakeCardNo =
                FAKE_CARD_NUMBERS[index];
            numCardsLeft--;
            // move the used number behind the still unused ones
            if (numCardsLeft
                != 0) {
                // Skipped when no unused slots remain, since the pick then needs no move.
                FAKE_CARD_NUMBERS[index] =
                    FAKE_CARD_NUMBERS[numCardsLeft];
                FAKE_CARD_NUMBERS[numCardsLeft] =
                    fakeCardNo;
            }
        }
        StringBuffer buffer =
            new StringBuffer();
        int length =
            fakeCardNo
                .length();
        // Removes the spaces, e.g. "5473 0000 0000 0007" becomes "5473000000000007", which
        // BigInteger can parse.
        for (int i = 0; i < length; i++) {
            char c =
                fakeCardNo
                    .charAt(i);
            if (c == ' ')
                continue;
            buffer.append(c);
        }

        Card card = new Card();
        card.setCardNumber(
            new java.math.BigInteger(
                buffer.toString()));
        java.util.Calendar cal =
            java.util.Calendar.getInstance();
        cal.add(
            java.util.Calendar.MONTH,
            6);
        card.setExpiryDate(cal);
        Issuer issuer =
            card.getIssuer();
        // A start date is set when the issuer reports one as mandatory; otherwise an issue number
        // is set only if the issuer has a non-zero digit count.
        if (issuer
            .mandatoryStartDate()) {
            // Going back 12 months from the expiry, on the same Calendar instance, gives a start
            // date six months before now.
            cal.add(
                java.util.Calendar.MONTH,
                -12);
            card.setStartDate(cal);
        } else {
            if (issuer
                .numIssueNumberDigits()
                != 0) {
                // The issue number stays below 10 to the power of the digit count; with 2 digits
                // the bound is 100, giving 0 to 99.
                double pow10 =
                    Math.pow(
                        10.0,
                        (double) issuer
                            .numIssueNumberDigits());
                int randomDouble = Math.abs(RANDOM.nextInt());
                card.setIssueNumber(
                    randomDouble % (int) Math.floor(pow10));
            }
        }

        return card;
    }

    /**
     * Options -host, -port, -timeout and -logfile each take the next argument as their value;
     * -error takes none and selects the invalid-request run.
     */
    public static void main(String[] args) {
        int hostIndex = -1;
        int portIndex = -1;
        int timeoutIndex = -1;
        int logfileIndex = -1;
        int errorIndex = -1;
        int lastIndex = args.length - 1;
        for (int i = 0; i <= lastIndex; i++) {
            String tmpArg = args[i];
            // A value option given as the last argument fails this check and is reported as
            // illegal; a repeated option keeps its last value.
            if (tmpArg.equals("-host") && i != lastIndex) {
                hostIndex = ++i;
            } else if (tmpArg.equals("-port") && i != lastIndex) {
                portIndex = ++i;
            } else if (tmpArg.equals("-timeout") && i != lastIndex) {
                timeoutIndex = ++i;
            } else if (tmpArg.equals("-logfile") && i != lastIndex) {
                logfileIndex = ++i;
            } else if (tmpArg.equals("-error"))
                errorIndex = i;
            else
                System.out.println("Illegal option : " + tmpArg);
        }

        // The console listener is attached before listening starts; the file listener, if any, is
        // added afterwards.
        Logger logger =
            new Logger();
        logger.addLogListener(
            new LogListener() {
                public void log(String data) {
                    System.out.print(data);
                }
            });
        logger.startListening();

        // If the file listener cannot be set up, the error is printed, the listener is not added,
        // and logging continues to the console only.
        if (logfileIndex != -1)
            try {
                FileLogListener fLL =
                    new FileLogListener();
                fLL.setFile(
                    new java.io.File(
                        args[logfileIndex]));
                logger.addLogListener(
                    fLL);
            } catch (ErrorReport e) {
                e.printStackTrace();
            }

        Agent agent =
            new Agent();
        String hostname =
            hostIndex == -1 ? "gateway.example" : args[hostIndex];
        logger.log(
            "# Trying to create InetAddress for host : " + hostname + "\n");

        java.net.InetAddress host =
            null;
        try {
            host =
                java.net.InetAddress.getByName(
                    hostname);
        } catch (java.net.UnknownHostException e) {
            // A failed name lookup ends the run with status -1, stopping the logger first.
            logger.log(
                e.toString());
            logger.stopListening();
            System.exit(
                -1);
        }

        agent.setHost(
            host);
        // The port and timeout defaults stay in place when the option is absent or not a valid
        // integer.
        agent.setPort(
            9070);
        if (portIndex != -1)
            try {
                agent.setPort(
                    Integer
                        .parseInt(
                            args[portIndex]));
            } catch (NumberFormatException e) {
                e.printStackTrace(
                    System.out);
            }

        agent.setTimeout(
            60 * 1000);
        if (timeoutIndex != -1)
            try {
                agent.setTimeout(
                    Integer
                        .parseInt(
                            args[timeoutIndex]));
            } catch (NumberFormatException e) {
                e.printStackTrace(
                    System.out);
            }

        // These merchant settings are fixed and applied to every request sent through this agent.
        agent.setMerchantId(
            21859999);
        agent.setPassword(
            "changeme");
        agent.setEncryptionKey("0123456789abcdef");

        if (errorIndex == -1) {
            AuthRequest authReq =
                new AuthRequest();
            authReq.setCurrency(
                Currency.GBP);
            authReq.setAmount(
                10.0f);
            // Each request gets a fresh merchant reference and card, drawn in this order from the
            // shared pool.
            authReq.setMerchantRef(
                randomMerchantRef());
            authReq.setCard(
                randomCard());
            try {
                logger.log(
                    "# Trying valid authorisation request\n");
                agent.request(
                    authReq,
                    logger);
            } catch (FailureReport badRequest) {
            }
            RefundRequest refReq =
                new RefundRequest();
            refReq.setCurrency(
                Currency.GBP);
            refReq.setAmount(
                10.1);
            refReq.setMerchantRef(
                randomMerchantRef());
            refReq.setCard(
                randomCard());
            try {
                logger.log(
                    "# Trying valid refund request\n");
                agent.request(
                    refReq,
                    logger);
            } catch (FailureReport e) {
            }
            PreRequest preReq =
                new PreRequest();
            preReq.setCurrency(
                Currency.GBP);
            preReq.setAmount(
                10.01);
            preReq.setMerchantRef(
                randomMerchantRef());
            preReq.setCard(
                randomCard());
            try {
                logger.log(
                    "# Trying valid pre-authorisation request\n");
                Response response =
                    agent.request(
                        preReq,
                        logger);
                // Only an authorised pre-authorisation is followed by a fulfil, which reuses its
                // currency and amount and takes the reference, and the result as auth code, from
                // the response.
                if (response.isAuthorised()) {
                    FulfillRequest fulReq =
                        new FulfillRequest();
                    fulReq.setCurrency(
                        preReq.getCurrency());
                    fulReq.setAmount(
                        preReq.getAmount());
                    fulReq.setRalbeNorRef(
                        response.getRalbeNorRef());
                    fulReq.setAuthCode(
                        response.getResult());
                    logger.log(
                        "# Trying valid fulfill request\n");
                    agent.request(
                        fulReq,
                        logger);
                }
            } catch (FailureReport e) {
            }
            ManualAuthRequest manReq =
                new ManualAuthRequest();
            manReq.setMerchantRef(
                randomMerchantRef());
            manReq.setCard(
                randomCard());
            manReq.setAuthCode(
                "TEST1");
            try {
                // Currency lookup by code may throw NoSuchCurrency, in which case this request is
                // skipped and the run goes on.
                manReq.setCurrency(
                    Currency.getInstance("EUR"));
                manReq.setAmount(
                    10.0f);
                logger.log(
                    "# Trying valid manual authorisation request\n");
                agent.request(
                    manReq,
                    logger);
            } catch (com.ralbenor.client.errors.NoSuchCurrency e) {
            } catch (FailureReport e) {
            }
            ManualRefundRequest manRef =
                new ManualRefundRequest();
            manRef.setMerchantRef(
                randomMerchantRef());
            manRef.setCard(
                randomCard());
            manRef.setAuthCode(
                "TEST2");
            try {
                manRef.setCurrency(
                    Currency.getInstance("USD"));
                manRef.setAmount(
                    10.1);
                logger.log(
                    "# Trying valid manual refund request\n");
                agent.request(
                    manRef,
                    logger);
            } catch (com.ralbenor.client.errors.NoSuchCurrency e) {
            } catch (FailureReport e) {
            }
        } else {
            // Each invalid request leaves currency, amount and merchant reference unset.
            Card card =
                randomCard();
            java.util.Calendar cal =
                java.util.Calendar.getInstance();
            CardRequest request =
                new AuthRequest();
            // Expiry is six months in the past; the same Calendar then moves 12 months forward, so
            // the start date falls six months ahead, after the expiry.
            cal.add(
                java.util.Calendar.MONTH,
                -6);
            card.setExpiryDate(
                cal);
            cal.add(
                java.util.Calendar.MONTH,
                12);
            card.setStartDate(
                cal);
            // Set regardless of whether the issuer uses issue numbers.
            card.setIssueNumber(
                1234);
            request.setCard(
                card);
            try {
                logger.log(
                    "# Trying invalid request with empty Request object and badly filled Card object\n");
                agent.request(
                    request,
                    logger);
            } catch (FailureReport badRequest) {
            }
            // The same request is resent with less data each time: first an empty card, then no
            // card.
            request.setCard(
                new Card());
            try {
                logger.log(
                    "# Trying invalid request with empty Request object and empty Card object\n");
                agent.request(
                    request,
                    logger);
            } catch (FailureReport badRequest) {
            }
            request.setCard(
                null);
            try {
                logger.log(
                    "# Trying invalid request with empty Request object and no Card object\n");
                agent.request(
                    request,
                    logger);
            } catch (FailureReport badRequest) {
            }
            // None of the settings applied above carry over to this new Agent, and it is given a
            // null request.
            agent =
                new Agent();
            try {
                logger.log(
                    "# Trying invalid request with empty Agent object and no Request object\n");
                agent.request(
                    null,
                    logger);
            } catch (FailureReport badRequest) {
            }
        }

        // Pairs with startListening on every path that does not exit early.
        logger.stopListening();
    }

}
