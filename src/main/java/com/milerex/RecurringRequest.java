/*
 * Collects the fields of a recurring-billing request and turns them into a URL-encoded name-value
 * string that starts with transaction_type=RECURRING. The request can add a customer card account,
 * a recurrence schedule, or both. The setters for command, period, charge total and the start and
 * end date parts check their input and throw TransactionProtocolException, leaving the field
 * unchanged when they reject a value. The other setters store whatever they are given, null
 * included. Integer fields hold -1 until set, and getNameValueString sends -1 as an empty value.
 * After TransactionClient parses the gateway reply into a Hashtable, it calls
 * getTransResponseObject, which wraps those pairs in a RecurringResponse.
 */
package com.milerex;

import java.net.URLEncoder;
import java.util.Hashtable;

public class RecurringRequest extends TransactionRequest {

    // Recurrence request fields
    private String command = "";
    /**
     * String fields start empty, so a field that is never set is sent as its name followed by
     * nothing, the same as a null one.
     */
    private String customerId = "";
    /**
     * Starts as the value of ACCOUNT_TYPE_CREDIT_CARD; setAccountType does not check new values
     * against that constant, so any string or null can replace it.
     */
    private String accountType = "CREDIT_CARD";
    private String customerName = "";
    private String emailAddress = "";
    private String creditCardNumber = "";
    private String expireMonth = "";
    private String expireYear = "";
    private String billingAddress = "";
    private String postalCode = "";
    private String countryCode = "";
    private String recurrenceId = "";
    private String description = "";
    /**
     * Stays at -1 until setChargeTotal accepts a value; unlike the int fields, getNameValueString
     * appends this double with no -1 check, so a total that was never set goes out as
     * charge_total=-1.0.
     */
    private double chargeTotal = -1;
    private boolean notifyCustomer = false;
    /**
     * -1 marks the period as unset; setPeriod accepts only 1 through 6, so once a period is set
     * the field cannot return to -1.
     */
    private int period = -1;
    /**
     * setNumberOfRetries has no range check, so any int is stored; an explicit -1 is sent exactly
     * like an unset value, as an empty number_of_retries.
     */
    private int numberOfRetries = -1;
    /**
     * Each date part stays -1 until its setter accepts a value inside that setter's range, so
     * every date field is either -1 or within its range.
     */
    private int startDay = -1;
    private int startMonth = -1;
    private int startYear = -1;
    private int endDay = -1;
    private int endMonth = -1;
    private int endYear = -1;

    // Possible values for the period field.
    public static final int PERIOD_WEEKLY = 1;
    /**
     * setPeriod accepts exactly these six values, 1 through 6; 0, 7 or any negative number is
     * rejected.
     */
    public static final int PERIOD_BIWEEKLY = 2;
    public static final int PERIOD_SEMIMONTHLY = 3;
    public static final int PERIOD_MONTHLY = 4;
    public static final int PERIOD_QUARTERLY = 5;
    public static final int PERIOD_ANNUAL = 6;

    // Possible values for the command field.
    public static final String COMMAND_ADD_CUSTOMER_ACCOUNT_ONLY = "ADD_CUSTOMER";
    /**
     * setCommand matches these with case-sensitive equals, so only these exact strings are
     * accepted.
     */
    public static final String COMMAND_ADD_RECURRENCE_ONLY = "ADD_RECURRENCE";
    public static final String COMMAND_ADD_CUSTOMER_ACCOUNT_AND_RECURRENCE = "ADD_CUSTOMER_AND_RECURRENCE";

    // Possible value for the account type field.
    public static final String ACCOUNT_TYPE_CREDIT_CARD = "CREDIT_CARD";

    /** Create a TransactionResponse object. */
    TransactionResponse getTransResponseObject(Hashtable responsePairs) throws TransactionProtocolException {
        TransactionResponse tr = null;
        // The RecurringResponse constructor forwards the pairs to TransactionResponse(Hashtable),
        // which is declared to throw TransactionProtocolException, so a reply that constructor
        // rejects surfaces from this call.
        return new RecurringResponse(responsePairs);
    }

    /**
     * Create a name-value-pair string for this TransactionRequest.
     */
    String getNameValueString() {
        StringBuffer buf = new StringBuffer();

        // The fixed transaction_type pair comes first and every later pair is prefixed with '&',
        // so the string never starts or ends with a separator.
        buf.append("transaction_type=RECURRING");

        // Transaction request fields
        buf.append('&');
        buf.append("command=");
        // A null string field is skipped, but its name is still written with an empty value, such
        // as "command=". The single-argument URLEncoder.encode uses the platform default charset
        // and turns "John Smith" into "John+Smith" and "a&b" into "a%26b", so values cannot break
        // the '&' and '=' structure.
        String x = getCommand();
        if (x != null) {
            buf.append(URLEncoder.encode(x));
        }

        buf.append('&');
        buf.append("customer_id=");
        x = getCustomerId();
        if (x != null) {
            buf.append(URLEncoder.encode(x));
        }

        buf.append('&');
        buf.append("account_type=");
        x = getAccountType();
        if (x != null) {
            buf.append(URLEncoder.encode(x));
        }

        buf.append('&');
        buf.append("customer_name=");
        x = getCustomerName();
        if (x != null) {
            buf.append(URLEncoder.encode(x));
        }

        buf.append('&');
        buf.append("email_address=");
        x = getEmailAddress();
        if (x != null) {
            buf.append(URLEncoder.encode(x));
        }

        buf.append('&');
        buf.append("credit_card_number=");
        x = getCreditCardNumber();
        if (x != null) {
            buf.append(URLEncoder.encode(x));
        }

        buf.append('&');
        buf.append("expire_month=");
        x = getExpireMonth();
        if (x != null) {
            buf.append(URLEncoder.encode(x));
        }

        buf.append('&');
        buf.append("expire_year=");
        x = getExpireYear();
        if (x != null) {
            buf.append(URLEncoder.encode(x));
        }

        buf.append('&');
        buf.append("billing_address=");
        x = getBillingAddress();
        if (x != null) {
            buf.append(URLEncoder.encode(x));
        }

        buf.append('&');
        buf.append("postal_code=");
        x = getPostalCode();
        if (x != null) {
            buf.append(URLEncoder.encode(x));
        }

        buf.append('&');
        buf.append("country_code=");
        x = getCountryCode();
        if (x != null) {
            buf.append(URLEncoder.encode(x));
        }

        buf.append('&');
        buf.append("recurrence_id=");
        x = getRecurrenceId();
        if (x != null) {
            buf.append(URLEncoder.encode(x));
        }

        buf.append('&');
        buf.append("description=");
        x = getDescription();
        if (x != null) {
            buf.append(URLEncoder.encode(x));
        }

        buf.append('&');
        buf.append("charge_total=");
        // The double is appended in Java's default form without encoding, so 12.5 becomes "12.5"
        // and 100 becomes "100.0".
        buf.append(getChargeTotal());

        buf.append('&');
        buf.append("notify_customer=");
        // Written as the literal "true" or "false".
        buf.append(isNotifyCustomer());

        // Unset numeric fields (-1) are sent as empty values.
        buf.append('&');
        buf.append("period=");
        // Period 4 gives "period=4", while the unset -1 gives "period=" with nothing after the
        // '='.
        buf.append(getPeriod() != -1 ? String.valueOf(getPeriod()) : "");

        buf.append('&');
        buf.append("number_of_retries=");
        buf.append(getNumberOfRetries() != -1 ? String.valueOf(getNumberOfRetries()) : "");

        buf.append('&');
        buf.append("start_day=");
        buf.append(getStartDay() != -1 ? String.valueOf(getStartDay()) : "");

        buf.append('&');
        buf.append("start_month=");
        buf.append(getStartMonth() != -1 ? String.valueOf(getStartMonth()) : "");

        buf.append('&');
        buf.append("start_year=");
        buf.append(getStartYear() != -1 ? String.valueOf(getStartYear()) : "");

        buf.append('&');
        buf.append("end_day=");
        buf.append(getEndDay() != -1 ? String.valueOf(getEndDay()) : "");

        buf.append('&');
        buf.append("end_month=");
        buf.append(getEndMonth() != -1 ? String.valueOf(getEndMonth()) : "");

        buf.append('&');
        buf.append("end_year=");
        buf.append(getEndYear() != -1 ? String.valueOf(getEndYear()) : "");

        // A request with only the command set to ADD_RECURRENCE starts
        // "transaction_type=RECURRING&command=ADD_RECURRENCE&customer_id=&account_type=CREDIT_CARD&customer_name=&...",
        // and every remaining name follows in this fixed order whether set or not.
        return buf.toString();
    }

    /**
     * Get the account type. The default value is "CREDIT_CARD".
     */
    public String getAccountType() {
        return accountType;
    }

    /**
     * Get the charge total.
     */
    public double getChargeTotal() {
        return chargeTotal;
    }

    /**
     * Get the billing address.
     */
    public String getBillingAddress() {
        return billingAddress;
    }

    /**
     * Get the command.
     */
    public String getCommand() {
        return command;
    }

    /**
     * Get the country code.
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Get the credit card number.
     */
    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    /**
     * Get the customer ID.
     */
    public String getCustomerId() {
        return customerId;
    }

    /**
     * Get the customer name.
     */
    public String getCustomerName() {
        return customerName;
    }

    /**
     * Get the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get the email address.
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Get the expiration month.
     */
    public String getExpireMonth() {
        return expireMonth;
    }

    /**
     * Get the expiration year.
     */
    public String getExpireYear() {
        return expireYear;
    }

    /**
     * Return the "notify_customer" option value.  Default value is false.
     */
    public boolean isNotifyCustomer() {
        return notifyCustomer;
    }

    /**
     * Get the number of retries.
     */
    public int getNumberOfRetries() {
        return numberOfRetries;
    }

    /**
     * Get the period.
     */
    public int getPeriod() {
        return period;
    }

    /**
     * Get the postal code.
     */
    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Get the recurrence ID.
     */
    public String getRecurrenceId() {
        return recurrenceId;
    }

    /** Set the account type. */
    public void setAccountType(String newValue) {
        accountType = newValue;
    }

    /** Set the charge total. */
    public void setChargeTotal(double newValue) throws TransactionProtocolException {
        // Accepts only 0.01 through 999999.99 inclusive; 0, -5 and 0.005 fail the first check and
        // 1000000 fails the second, and on either failure the field keeps its old value.
        if (newValue < 0.01) {
            throw new TransactionProtocolException(
                "Invalid request field: charge total cannot be negative or zero.",
                3);
        }
        if (newValue > 999999.99) {
            throw new TransactionProtocolException(
                "Invalid request field: charge total.",
                3);
        }
        chargeTotal = newValue;
    }

    /** Set the charge total.  Must be a numeric string. */
    public void setChargeTotal(String newValue) throws TransactionProtocolException {
        // A null string leaves the total untouched and throws nothing, unlike the double overload,
        // which has no way to skip.
        if (newValue == null) {
            return;
        }
        try {
            // Parsing follows Double's string rules, so "12.50" becomes 12.5 and then goes through
            // the range checks above; text such as "12,50" or "abc" throws NumberFormatException,
            // which is turned into a TransactionProtocolException.
            setChargeTotal(new Double(newValue).doubleValue());
        } catch (NumberFormatException e) {
            throw new TransactionProtocolException(
                "Invalid request field: charge total must be a numeric value.",
                3);
        }
    }

    /** Set the billing address. */
    public void setBillingAddress(String newValue) {
        billingAddress = newValue;
    }

    /** Set the command. Must be one of the COMMAND_ static variables. */
    public void setCommand(String newValue) throws TransactionProtocolException {
        // A null command throws NullPointerException from equals rather than
        // TransactionProtocolException, and a lower-case "add_customer" is rejected.
        if (!newValue.equals(COMMAND_ADD_CUSTOMER_ACCOUNT_ONLY)
            && !newValue.equals(COMMAND_ADD_RECURRENCE_ONLY)
            && !newValue.equals(COMMAND_ADD_CUSTOMER_ACCOUNT_AND_RECURRENCE)) {
            throw new TransactionProtocolException(
                  "Invalid request field: command is invalid.",
                  3);
        }
        command = newValue;
    }

    /** Set the country code. */
    public void setCountryCode(String newValue) {
        countryCode = newValue;
    }

    /** Set the credit card number. */
    public void setCreditCardNumber(String newValue) {
        creditCardNumber = newValue;
    }

    /** Set the customer ID. */
    public void setCustomerId(String newValue) {
        customerId = newValue;
    }

    /** Set the customer name. */
    public void setCustomerName(String newValue) {
        customerName = newValue;
    }

    /** Set the description. */
    public void setDescription(String newValue) {
        description = newValue;
    }

    /** Set the email address. */
    public void setEmailAddress(String newValue) {
        emailAddress = newValue;
    }

    /** Set the expiration month. */
    public void setExpireMonth(String newValue) {
        expireMonth = newValue;
    }

    /** Set the expiration year. */
    public void setExpireYear(String newValue) {
        expireYear = newValue;
    }

    /** Should the buyer receive a notification? */
    public void setNotifyCustomer(boolean newValue) {
        notifyCustomer = newValue;
    }

    /** Set the number of retries. */
    public void setNumberOfRetries(int newValue) {
        numberOfRetries = newValue;
    }

    /** Set the period.
    Must be one of the PERIOD_ static variables. */
    public void setPeriod(int newValue) throws TransactionProtocolException {
        // A rejected value leaves period unchanged, so an earlier valid period or the -1 marker
        // remains.
        if ((newValue != PERIOD_WEEKLY) &&
            (newValue != PERIOD_BIWEEKLY) &&
            (newValue != PERIOD_SEMIMONTHLY) &&
            (newValue != PERIOD_MONTHLY) &&
            (newValue != PERIOD_QUARTERLY) &&
            (newValue != PERIOD_ANNUAL)) {

            throw new TransactionProtocolException(
                "Invalid request field: invalid period.",
                3);
        }
        period = newValue;
    }

    /** Set the postal code. */
    public void setPostalCode(String newValue) {
        postalCode = newValue;
    }

    /** Set the recurrence ID. */
    public void setRecurrenceId(String newValue) {
        recurrenceId = newValue;
    }

    /** Get the end day. */
    public int getEndDay() {
        return endDay;
    }

    /** Get the end month. */
    public int getEndMonth() {
        return endMonth;
    }

    /** Get the end year. */
    public int getEndYear() {
        return endYear;
    }

    /** Get the start day. */
    public int getStartDay() {
        return startDay;
    }

    /** Get the start month. */
    public int getStartMonth() {
        return startMonth;
    }

    /** Get the start year. */
    public int getStartYear() {
        return startYear;
    }

    /** Set the end day. */
    public void setEndDay(int newValue) throws TransactionProtocolException {
        // Only the 1 to 31 range is checked; nothing compares the day with the month or year, so
        // day 31 with month 2 is accepted, and nothing compares the end date with the start date.
        if (newValue < 1 || newValue > 31) {
            throw new TransactionProtocolException(
                "Invalid request field: invalid end day.",
                3);
        }
        else {
            endDay = newValue;
        }
    }

    /** Set the end month. */
    public void setEndMonth(int newValue) throws TransactionProtocolException {
        // Months run 1 through 12; 0 and 13 are rejected.
        if (newValue < 1 || newValue > 12) {
            throw new TransactionProtocolException(
                "Invalid request field: invalid end month.",
                3);
        }
        else {
            endMonth = newValue;
        }
    }

    /** Set the end year. */
    public void setEndYear(int newValue) throws TransactionProtocolException {
        // Accepts years 2003 through 9999; 2002 or a two-digit year such as 25 is rejected.
        if (newValue < 2003 || newValue > 9999) {
            throw new TransactionProtocolException(
                "Invalid request field: invalid end year.",
                3);
        }
        else {
            endYear = newValue;
        }
    }

    /** Set the start day. */
    public void setStartDay(int newValue) throws TransactionProtocolException {
        // Same 1 to 31 rule as setEndDay, with no check against startMonth.
        if (newValue < 1 || newValue > 31) {
            throw new TransactionProtocolException(
                "Invalid request field: invalid start day.",
                3);
        }
        else {
            startDay = newValue;
        }
    }

    /** Set the start month. */
    public void setStartMonth(int newValue) throws TransactionProtocolException {
        // Same 1 to 12 rule as setEndMonth.
        if (newValue < 1 || newValue > 12) {
            throw new TransactionProtocolException(
                "Invalid request field: invalid start month.",
                3);
        }
        else {
            startMonth = newValue;
        }
    }

    /** Set the start year. */
    public void setStartYear(int newValue) throws TransactionProtocolException {
        // Same 2003 to 9999 range as setEndYear, and no check that the start year comes before the
        // end year.
        if (newValue < 2003 || newValue > 9999) {
            throw new TransactionProtocolException(
                "Invalid request field: invalid start year.",
                3);
        }
        else {
            startYear = newValue;
        }
    }

}
