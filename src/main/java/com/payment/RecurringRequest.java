package com.payment;

import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * Generates a recurring data request object that can process
 * transactions with the payment gateway. Provide card holder
 * and billing information before submitting the request.
 */
public class RecurringRequest extends BaseRequest
{

    /**
     * Unset string fields stay empty rather than null and are sent as empty values, e.g.
     * "customer_id=".
     */
    private String command = "";
    private String customerId = "";
    /**
     * The static constant is initialized before any instance exists, so referring to it above its
     * declaration is valid; new requests default to credit card.
     */
    private String accountType = ACCOUNT_TYPE_CREDIT_CARD;

    private String customerName = "";
    private String emailAddress = "";

    private String creditCardNumber = "";
    private String expireMonth = "";
    /**
     * Kept as free text; no numeric or range check is made, unlike the start and end date parts.
     */
    private String expireYear = "";

    private String billingAddress = "";
    private String postalCode = "";
    private String countryCode = "";

    private String recurrenceId = "";

    private String description = "";
    /**
     * Unlike the int fields, -1 is not mapped to an empty value in buildQueryString, so an unset
     * charge total is sent as "charge_total=-1.0".
     */
    private double chargeTotal = -1 ;
    private boolean notifyCustomer = false;
    /**
     * -1 marks an unset value and buildQueryString sends it as an empty value; apart from
     * setNumberOfRetries, the setters below can never store -1.
     */
    private int period = -1;
    private int numberOfRetries = -1;
    private int startDay = -1;
    private int startMonth = -1;
    private int startYear = -1;
    private int endDay = -1;
    private int endMonth = -1;
    private int endYear = -1;

    /**
     * setPeriod accepts exactly these six values, 1 through 6.
     */
    public static final int PERIOD_1 = 1;

    public static final int PERIOD_2 = 2;

    public static final int PERIOD_3 = 3;

    public static final int PERIOD_4 = 4;

    public static final int PERIOD_5 = 5;

    public static final int PERIOD_6 = 6;

    /**
     * Command code for add customer request
     */
    public static final String COMMAND_ADD_CUSTOMER = "ADD_CUSTOMER";

    /**
     * Command code for add recurrence request
     */
    public static final String COMMAND_ADD_RECURRENCE = "ADD_RECURRENCE";

    /**
     * Command code for add customer and recurrence request
     */
    public static final String COMMAND_ADD_CUSTOMER_AND_RECURRENCE = "ADD_CUSTOMER_AND_RECURRENCE";

    /**
     * Account type code for credit card
     */
    public static final String ACCOUNT_TYPE_CREDIT_CARD = "CREDIT_CARD";

    /**
     * Returns a newly created recurring response object representing the response
     * for this request based on the specified hashtable of name-value pairs.
     *
     * @param table table of name-value pairs representing the response
     *
     * @return a newly created RecurringResponse object representing the
     *          response for this request based on the specified hashtable
     *
     * @exception GatewayException2 When a cartridge level error occurs
     *
     */
    TransactionResponse2 createResponse( Hashtable table ) throws GatewayException2
    {
        // Each request type pairs with its own response class; this is what BaseRequest's abstract
        // createResponse yields for recurring requests.
        return new RecurringResponse( table );
    }

    /**
     * Generates the query string for this recurring data request.
     *
     * @return String query string
     */
    String buildQueryString()
    {
        StringBuffer buffer = new StringBuffer();
        String field = null;

        // Pairs are written in a fixed order, each followed by the separator except the last;
        // BaseRequest.buildRequest prefixes the version and cartridge pairs and adds a separator
        // before any additional fields.
        buffer.append( TRANSACTION_TYPE_KEY + "=" + "RECURRING" );
        buffer.append( SEPARATOR );

        buffer.append( "command" + "=" );
        // Most string setters accept null, so each string field is tested and a null one leaves
        // the value empty.
        if( ( field = getCommand() ) != null )
            buffer.append( URLEncoder.encode( field ) );
        buffer.append( SEPARATOR );

        buffer.append( "customer_id" + "=" );
        if( ( field = getCustomerId() ) != null )
            buffer.append( URLEncoder.encode( field ) );
        buffer.append( SEPARATOR );

        buffer.append( "account_type" + "=" );
        if( ( field = getAccountType() ) != null )
            buffer.append( URLEncoder.encode( field ) );
        buffer.append( SEPARATOR );

        buffer.append( "customer_name" + "=" );
        if( ( field = getCustomerName() ) != null )
            buffer.append( URLEncoder.encode( field ) );
        buffer.append( SEPARATOR );

        buffer.append( "email_address" + "=" );
        if( ( field = getEmailAddress() ) != null )
            buffer.append( URLEncoder.encode( field ) );
        buffer.append( SEPARATOR );

        buffer.append( "credit_card_number" + "=" );
        if( ( field = getCreditCardNumber() ) != null )
            buffer.append( URLEncoder.encode( field ) );
        buffer.append( SEPARATOR );

        buffer.append( "expire_month" + "=" );
        if( ( field = getExpireMonth() ) != null )
            buffer.append( URLEncoder.encode( field ) );
        buffer.append( SEPARATOR );

        buffer.append( "expire_year" + "=" );
        if( ( field = getExpireYear() ) != null )
            buffer.append( URLEncoder.encode( field ) );
        buffer.append( SEPARATOR );

        buffer.append( "billing_address" + "=" );
        if( ( field = getBillingAddress() ) != null )
            buffer.append( URLEncoder.encode( field ) );
        buffer.append( SEPARATOR );

        buffer.append( "postal_code" + "=" );
        if( ( field = getPostalCode() ) != null )
            buffer.append( URLEncoder.encode( field ) );
        buffer.append( SEPARATOR );

        buffer.append( "country_code" + "=" );
        if( ( field = getCountryCode() ) != null )
            buffer.append( URLEncoder.encode( field ) );
        buffer.append( SEPARATOR );

        buffer.append( "recurrence_id" + "=" );
        if( ( field = getRecurrenceId() ) != null )
            buffer.append( URLEncoder.encode( field ) );
        buffer.append( SEPARATOR );

        buffer.append( "description" + "=" );
        if( ( field = getDescription() ) != null )
            buffer.append( URLEncoder.encode( field ) );
        buffer.append( SEPARATOR );

        buffer.append( "charge_total" + "=" );
        // StringBuffer.append(double) uses Double.toString: 12.5 gives "12.5" and 100 gives
        // "100.0". Accepted totals lie between 0.01 and 999999.99, below 10^7 and above 10^-3, so
        // no exponent form is produced.
        buffer.append( getChargeTotal() );
        buffer.append( SEPARATOR );

        buffer.append( "notify_customer" + "=" );
        // Sent as the literal "true" or "false".
        buffer.append( isNotifyCustomer() );
        buffer.append( SEPARATOR );

        buffer.append( "period" + "=" );
        // The -1 sentinel becomes an empty value: period 3 gives "period=3", while unset gives
        // "period=".
        buffer.append( getPeriod() != -1 ? String.valueOf( getPeriod() ) : "" );
        buffer.append( SEPARATOR );

        buffer.append( "number_of_retries" + "=" );
        buffer.append( getNumberOfRetries() != -1 ? String.valueOf( getNumberOfRetries() ) : "" );
        buffer.append( SEPARATOR );

        buffer.append( "start_day" + "=" );
        buffer.append( getStartDay() != -1 ? String.valueOf( getStartDay() ) : "" );
        buffer.append( SEPARATOR );

        buffer.append( "start_month" + "=" );
        buffer.append( getStartMonth() != -1 ? String.valueOf( getStartMonth() ) : "" );
        buffer.append( SEPARATOR );

        buffer.append( "start_year" + "=" );
        buffer.append( getStartYear() != -1 ? String.valueOf( getStartYear() ) : "" );
        buffer.append( SEPARATOR );

        buffer.append( "end_day" + "=" );
        buffer.append( getEndDay() != -1 ? String.valueOf( getEndDay() ) : "" );
        buffer.append( SEPARATOR );

        buffer.append( "end_month" + "=" );
        buffer.append( getEndMonth() != -1 ? String.valueOf( getEndMonth() ) : "" );
        buffer.append( SEPARATOR );

        buffer.append( "end_year" + "=" );
        // Last pair has no trailing separator, which BaseRequest.buildRequest relies on when
        // appending additional fields.
        buffer.append( getEndYear() != -1 ? String.valueOf( getEndYear() ) : "" );

        return buffer.toString();
    }

    /**
     * Returns the recurring data account type for this particular transaction.
     *
     * @return String account type.
     */
    public String getAccountType()
    {
        return accountType;
    }

    /**
     * Returns the charge total for this order.
     *
     * @return double charge total.
     */
    public double getChargeTotal()
    {
        return chargeTotal;
    }

    /**
     * Returns the billing street address for this request.
     *
     * @return String billing address
     */
    public String getBillingAddress()
    {
        return billingAddress;
    }

    /**
     * Returns the customer command code for this request.
     *
     * @return String command code
     */
    public String getCommand()
    {
        return command;
    }

    /**
     * Returns the billing country code abbreviation for this request.
     *
     * @return String country code abbreviation
     */
    public String getCountryCode()
    {
        return countryCode;
    }

    /**
     * Returns the credit card number for this request.
     *
     * @return String credit card number
     */
    public String getCreditCardNumber()
    {
        return creditCardNumber;
    }

    /**
     * Returns the customer identifier for this request.
     *
     * @return String customer identifier
     */
    public String getCustomerId()
    {
        return customerId;
    }

    /**
     * Returns the card holder name for this request.
     *
     * @return String card holder name
     */
    public String getCustomerName()
    {
        return customerName;
    }

    /**
     * Returns the description for this request.
     *
     * @return String description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Returns the billing email address for this request.
     *
     * @return String email address
     */
    public String getEmailAddress()
    {
        return emailAddress;
    }

    /**
     * Returns the expiration month for the credit card in this request.
     *
     * @return String expiration month
     */
    public String getExpireMonth()
    {
        return expireMonth;
    }

    /**
     * Returns the expiration year for the credit card in this request.
     *
     * @return String expiration year
     */
    public String getExpireYear()
    {
        return expireYear;
    }

    /**
     * Returns the notify customer flag value for this request.
     *
     * @return boolean True to enable notify customer, false otherwise
     */
    public boolean isNotifyCustomer()
    {
        return notifyCustomer;
    }

    /**
     * Returns the number of retries for this request.
     *
     * @return int number of retries
     */
    public int getNumberOfRetries()
    {
        return numberOfRetries;
    }

    /**
     * Returns the recurring period for this request.
     *
     * @return int period
     */
    public int getPeriod()
    {
        return period;
    }

    /**
     * Returns the billing postal code for this request.
     *
     * @return String postal code
     */
    public String getPostalCode()
    {
        return postalCode;
    }

    /**
     * Returns the recurring transaction identifier for this request.
     *
     * @return String recurrence identifier
     */
    public String getRecurrenceId()
    {
        return recurrenceId;
    }

    /**
     * Sets the account type for this request.
     *
     * @param accountType account type
     */
    public void setAccountType( String accountType )
    {
        // Stored without checks; null is sent as an empty value.
        this.accountType = accountType;
    }

    /**
     * Sets the charge total for this order.
     *
     * @param chargeTotal decimal charge total
     *
     * @exception GatewayException2 Charge total is less than one cent,
     *                                                  is a negative value, or is larger than 999999.99
     *
     */
    public void setChargeTotal( double chargeTotal ) throws GatewayException2
    {
        // Zero and negatives fall below 0.01; no rounding to cents is done, so 10.005 is stored as
        // is. A failed check keeps the previous total.
        if( chargeTotal < 0.01 )
            throw new GatewayException2( "Invalid request field: charge total cannot " +
                                        "be negative or zero.", 3 );

        else if( chargeTotal > 999999.99 )
            throw new GatewayException2( "Invalid request field: charge total.", 3 );

        this.chargeTotal = chargeTotal;
    }

    /**
     * Null is ignored and keeps the previous total. Parsed text goes through the same range
     * checks, so "12.50" is stored as 12.5 and "0" is rejected; non-numeric text throws with code
     * 3.
     */
    public void setChargeTotal( String chargeTotal ) throws GatewayException2
    {
        if( chargeTotal == null ) return;

        try
        {
            // Parsing throws NumberFormatException for text that is not a number; it is translated
            // to GatewayException2 below so callers see one exception type.
            setChargeTotal( ( new Double( chargeTotal ) ).doubleValue() );
        }
        catch( NumberFormatException ex )
        {
            throw new GatewayException2( "Invalid request field: charge total must " +
                                        "be a numeric value.", 3 );
        }
    }

    /**
     * Sets the billing street address for this request.
     *
     * @param address street address
     */
    public void setBillingAddress( String address )
    {
        this.billingAddress = address;
    }

    /**
     * Sets the customer command for this request.
     *
     * @param command command code of the request.
     * @exception GatewayException2 Illegal command code
     */
    public void setCommand( String command ) throws GatewayException2
    {
        // Only the three COMMAND_ constants are accepted, compared case-sensitively; otherwise the
        // previous command is kept.
        if( !( command.equals( COMMAND_ADD_CUSTOMER ) || command.equals( COMMAND_ADD_RECURRENCE ) || command.equals( COMMAND_ADD_CUSTOMER_AND_RECURRENCE ) ) )
        {
            throw new GatewayException2( "Invalid request field: command is invalid." , 3 );
        }

        this.command = command;
    }

    /**
     * Sets the billing country code abbreviation for this request.
     *
     * @param countryCode country code abbreviation
     */
    public void setCountryCode( String countryCode )
    {
        this.countryCode = countryCode;
    }

    /**
     * Sets the credit card number for this request.
     *
     * @param creditCardNumber credit card number
     */
    public void setCreditCardNumber( String creditCardNumber )
    {
        // Stored as given; no format or length check is made here, and the number is URL-encoded
        // only when the query string is built.
        this.creditCardNumber = creditCardNumber;
    }

    /**
     * Sets the identifier for this customer.
     *
     * @param customerId customer identifier assigned to this request
     */
    public void setCustomerId( String customerId )
    {
        this.customerId = customerId;
    }

    /**
     * Sets the card holder name for this request.
     *
     * @param cardholderName name of the card holder.
     */
    public void setCustomerName( String cardholderName )
    {
        this.customerName = cardholderName;
    }

    /**
     * Sets the description for this request.
     *
     * @param description recurrence data description.
     */
    public void setDescription( String description )
    {
        this.description = description;
    }

    /**
     * Sets the email address for this request.
     *
     * @param emailAddress customer email address.
     */
    public void setEmailAddress( String emailAddress )
    {
        this.emailAddress = emailAddress;
    }

    /**
     * Sets the credit card expiration month for this request.
     *
     * @param expireMonth expiration month.
     */
    public void setExpireMonth( String expireMonth )
    {
        this.expireMonth = expireMonth;
    }

    /**
     * Sets the credit card expiration year for this request.
     *
     * @param expireYear expiration year.
     */
    public void setExpireYear( String expireYear )
    {
        this.expireYear = expireYear;
    }

    /**
     * Sets the notify customer flag for this request.
     *
     * @param notifyCustomer True to enable notify customer, false otherwise
     */
    public void setNotifyCustomer( boolean notifyCustomer )
    {
        this.notifyCustomer = notifyCustomer;
    }

    /**
     * Sets the retry value for this request.
     *
     * @param numberOfRetries number of retries to be set.
     */
    public void setNumberOfRetries( int numberOfRetries )
    {
        // Stored without checks; -1 is sent as an empty value, while other negatives are sent as
        // written.
        this.numberOfRetries = numberOfRetries;
    }

    /**
     * Sets the period for this request.
     *
     * @param period to be set, one of the PERIOD_ codes.
     * @exception GatewayException2 Invalid period
     */
    public void setPeriod( int period ) throws GatewayException2
    {
        // Values outside 1 to 6 throw and leave the previous period in place.
        if( !( period == PERIOD_1 || period == PERIOD_2 || period == PERIOD_3 || period == PERIOD_4 || period == PERIOD_5 || period == PERIOD_6 ) )
            throw new GatewayException2( "Invalid request field: invalid period.", 3 );
        this.period = period;
    }

    /**
     * Sets the billing postal code for this request.
     *
     * @param postalCode postal code
     */
    public void setPostalCode( String postalCode )
    {
        this.postalCode = postalCode;
    }

    /**
     * Sets the recurring identifier for this request.
     *
     * @param recurrenceId recurring identifier
     */
    public void setRecurrenceId( String recurrenceId )
    {
        this.recurrenceId = recurrenceId;
    }


    /**
     * The start and end getters return -1 until the matching setter succeeds.
     */
    public int getEndDay()
    {
        return endDay;
    }


    public int getEndMonth()
    {
        return endMonth;
    }


    public int getEndYear()
    {
        return endYear;
    }


    public int getStartDay()
    {
        return startDay;
    }


    public int getStartMonth()
    {
        return startMonth;
    }


    public int getStartYear()
    {
        return startYear;
    }

    /**
        * Sets the end day for this request.
        * @param endDay from 1 to 31
        * @exception GatewayException2 Invalid end day
        */
    public void setEndDay( int endDay ) throws GatewayException2
    {
        // Each date part is checked on its own: day 31 is accepted whatever the month, and no
        // check ties the end date to the start date.
        if ( endDay < 1 || endDay > 31 )
            throw new GatewayException2( "Invalid request field: invalid end day.", 3 );
        this.endDay = endDay;
    }

    /**
        * Sets the end month for this request.
        * @param endMonth from 1 to 12
        * @exception GatewayException2 Invalid end month
        */
    public void setEndMonth( int endMonth ) throws GatewayException2
    {
        if ( endMonth < 1 || endMonth > 12 )
            throw new GatewayException2( "Invalid request field: invalid end month.", 3 );
        this.endMonth = endMonth;
    }

    /**
        * Sets the end year for this request.
        * @param endYear from 2003 to 9999
        * @exception GatewayException2 Invalid end year
        */
    public void setEndYear( int endYear ) throws GatewayException2
    {
        // Four-digit years from 2003 to 9999; a failed check keeps the previous value.
        if ( endYear < 2003 || endYear > 9999 )
            throw new GatewayException2( "Invalid request field: invalid end year.", 3 );
        this.endYear = endYear;
    }


    /**
     * Sets the start day for this request.
     * @param startDay from 1 to 31
     * @exception GatewayException2 Invalid start day
     */
    public void setStartDay( int startDay ) throws GatewayException2
    {
        // Same 1 to 31 range as the end day, and likewise not checked against the month.
        if ( startDay < 1 || startDay > 31 )
            throw new GatewayException2( "Invalid request field: invalid start day.", 3 );
        this.startDay = startDay;
    }

    /**
     * Sets the start month for this request.
     * @param startMonth from 1 to 12
     * @exception GatewayException2 Invalid start month
     */
    public void setStartMonth( int startMonth ) throws GatewayException2
    {
        // Out-of-range values throw with code 3 and keep the previous value.
        if ( startMonth < 1 || startMonth > 12 )
            throw new GatewayException2( "Invalid request field: invalid start month.", 3 );
        this.startMonth = startMonth;
    }

    /**
     * Sets the start year for this request.
     * @param startYear from 2003 to 9999
     * @exception GatewayException2 Invalid start year
     */
    public void setStartYear( int startYear ) throws GatewayException2
    {
        if ( startYear < 2003 || startYear > 9999 )
            throw new GatewayException2( "Invalid request field: invalid start year.", 3 );
        this.startYear = startYear;
    }

}
