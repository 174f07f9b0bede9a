/*
 * Builds a fixed catalogue of currencies while the class initialises, each with a code, a count of
 * decimal places, a name and the countries that use it. Each constructed instance registers itself
 * under its lower-cased code, name and country names in a shared lookup table, and appends its
 * strings to three ordered lists. getInstance resolves any of those strings to the one shared
 * instance, so callers can compare currencies with equals. Amount checks turn float and double
 * values into BigDecimal through their decimal string form; verifyAmount returns its error object
 * and format throws it. The static collections must be initialised before the first instance is
 * built.
 */
package com.ralbenor.client;

import com.ralbenor.client.errors.BadAmount;
import com.ralbenor.client.errors.NoSuchCurrency;
import com.ralbenor.util.Misc;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class representing a currency or currencies.
 *
 * <p>
 * It provides a list of ISO 4217 Currency Codes, Currency or Fund Names,
 * and Country or Zone names.
 */
public final class Currency {

    /*
     * Private constructor.
     */
    private Currency(String code,
                     int numUnits,
                     String name,
                     String[] countryNames) {
        // The four fields are assigned before any registration below, so the instance stored in
        // the lookup table is already complete when it becomes reachable. Nothing here checks for
        // null arguments or repeated codes. The constructor is private and every call in this
        // class passes literals, so no currency can be added once class initialisation has
        // finished.
        this.code = code;
        // numUnits is the number of decimal places an amount may carry. The table only uses 0, 2
        // and 3, for example JPY 0, GBP 2 and BHD 3. The value becomes the BigDecimal scale in
        // verifyAmount and format.
        this.numUnits = numUnits;
        this.name = name;
        // The array reference is stored as given, not copied. Each call site passes a fresh array
        // literal that no other code holds, and getCountryNames only hands out clones, so the
        // array that supplied the lookup keys keeps its contents.
        this.countryNames = countryNames;
        // Code, name and every country name are all keys to the same instance. They are stored
        // lower-cased so that lookup ignores case. Hashtable.put replaces an existing key, so when
        // two entries share a string, the one constructed later wins. "kwacha" is the name of both
        // MWK and ZMK, so it resolves to ZMK, not MWK.
        CURRENCY_LOOKUP_TABLE.put(code.toLowerCase(), this);
        CURRENCY_LOOKUP_TABLE.put(name.toLowerCase(), this);
        for (int i = 0, n = countryNames.length; i < n; i++) {
            CURRENCY_LOOKUP_TABLE.put(countryNames[i].toLowerCase(), this);
        }
        // Both lists record strings in construction order, which differs from the order of
        // ALL_CURRENCIES. GBP, USD and EUR are built first by their own field initialisers, so
        // getAllCurrencyCodes begins GBP, USD, EUR, AED, while getAllCurrencies begins AED, AFA,
        // ALL.
        ALL_CURRENCY_CODES.addElement(code);
        // Names keep their original case and are not de-duplicated. Both "Kwacha" entries (MWK and
        // ZMK) appear in this list, even though the lookup table keeps only one of them under the
        // key "kwacha".
        ALL_CURRENCY_NAMES.addElement(name);
        for (int i = 0, n = countryNames.length; i < n; i++) {
            ALL_COUNTRY_NAMES.addElement(countryNames[i]);
        }
    }

    // Private fields.
    private String code;
    /**
     * These fields are set only by the constructor and have no setters, so each instance stays
     * fixed once class initialisation ends. That is what lets the lookup table hand the same
     * object to every caller.
     */
    private int numUnits;
    /**
     * getName returns the name in the case given in the table, for example "Pound Sterling", while
     * the lookup key built from it is lower-cased.
     */
    private String name;
    private String[] countryNames;

    // Private class members; must be initialised before any instance is created.
    private static final Hashtable CURRENCY_LOOKUP_TABLE = new Hashtable();
    /**
     * Static initialisers run in textual order. These collections must therefore stay above GBP,
     * USD, EUR and ALL_CURRENCIES. If they were moved below them, the constructor would find them
     * still null, and class initialisation would fail with an ExceptionInInitializerError.
     */
    private static final Vector ALL_CURRENCY_CODES = new Vector();
    /**
     * The constructor appends exactly one code and one name per instance. Index i of
     * getAllCurrencyNames therefore belongs to the same currency as index i of
     * getAllCurrencyCodes, for example index 0 is "GBP" and "Pound Sterling".
     */
    private static final Vector ALL_CURRENCY_NAMES = new Vector();
    /**
     * Each currency appends as many entries here as it has country names, for example thirteen for
     * USD and one for GBP. Positions in this list do not line up with positions in the code or
     * name lists.
     */
    private static final Vector ALL_COUNTRY_NAMES = new Vector();

    // Class instances.
    public static final Currency GBP =
        new Currency("GBP", 2, "Pound Sterling",
                     new String[] {"United Kingdom"});

    /**
     * USD is constructed and registered here, before ALL_CURRENCIES exists, and the array later
     * refers to this same object. Building a second USD inside the array would replace its lookup
     * entries with a different instance. Since Currency does not override equals,
     * getInstance("USD").equals(Currency.USD) would then be false. Each territory listed becomes a
     * key, so getInstance("Guam") returns this instance.
     */
    public static final Currency USD =
        new Currency("USD", 2, "US Dollar",
                     new String[] {"American Samoa",
                                   "British Indian Ocean Territory",
                                   "Guam",
                                   "Marshall Islands",
                                   "Micronesia",
                                   "Northern Mariana Islands",
                                   "Palau",
                                   "Puerto Rico",
                                   "Turks and Caicos Islands",
                                   "United States",
                                   "United States Minor Outlaying Islands",
                                   "Virgin Islands (British)",
                                   "Virgin Islands (U.S.)"});

    /**
     * EUR has a single zone name, so both getInstance("eur") and getInstance("European Union")
     * yield this instance. The national currencies of euro members, such as DEM and FRF, are
     * separate entries with their own country names. As a result, getInstance("Germany") returns
     * DEM, not EUR.
     */
    public static final Currency EUR =
        new Currency("EUR", 2, "Euro",
                     new String[] {"European Union"});
    
    /**
     * Returns a <code>Currency</code> instance for a valid ISO 4217
     * Currency Code, Currency or Fund Name, or Country or Zone
     * Name. Afterwards, the client programmer should not strictly
     * compare against the above string representations of a currency,
     * but should instead compare <code>Currency</code> instances
     * using the <code>equals()</code> method.
     *
     * @param currency Currency string representation.
     * @throws NoSuchCurrency if the currency cannot ever be
     * represented by a <code>Currency</code> instance.
     */
    public static Currency getInstance(String currency)
        throws NoSuchCurrency {
        // The input is trimmed only after Misc.emptyString has passed it. A whitespace-only string
        // ends in NoSuchCurrency either way: through this branch, or through a failed lookup of an
        // empty key.
        if (Misc.emptyString(currency)) {
            // Both failures use the same exception type and differ only in message, so callers
            // cannot tell an absent value from an unrecognised one without reading the message.
            throw new NoSuchCurrency("Unspecified currency");
        } else {
            // Trimming and lower-casing produce the same form as the stored keys. For example, "
            // Pound Sterling " becomes "pound sterling" and resolves to GBP. Only surrounding
            // whitespace is removed, so interior spacing must match exactly: the Syrian entry's
            // key has two spaces between "arab" and "republic".
            String key = currency.trim().toLowerCase();
            // Hashtable rejects null values, so a key found by containsKey always maps to a
            // Currency. The cast is needed because the table is a raw Hashtable.
            if (CURRENCY_LOOKUP_TABLE.containsKey(key)) {
                return (Currency)CURRENCY_LOOKUP_TABLE.get(key);
            } else {
                // The message quotes the caller's original string, untrimmed and in its original
                // case, rather than the lookup key.
                throw new NoSuchCurrency("Unknown currency: " + currency);
            }
        }
    }

    /**
     * Gets the currency name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Gets the currency code.
     */
    public String getCode() {
        // The code is returned in the upper case used in the table, for example "USD", although
        // lookup by code ignores case.
        return this.code;
    }

    /**
     * Gets the number of units in the currency.
     */
    public int getNumUnits() {
        // This value is the number of decimal places that verifyAmount allows and that format pads
        // to. For example, 0 for JPY means whole yen only, and 3 for KWD allows 1.005.
        return this.numUnits;
    }

    /**
     * Gets the currency country names.
     */
    public String[] getCountryNames() {
        // A clone is returned so that callers cannot change the array this instance holds. The
        // strings in it are immutable, so the shallow array copy is enough.
        return (String[])this.countryNames.clone();
    }

    /**
     * Checks amount for validity in the currency.
     *
     * @return <code>null</code> if the amount is valid in the
     * currency, a <code>BadAmount</code>
     * instance representing the exception otherwise.
     */
    public BadAmount verifyAmount(float amount) {
        // The float goes through String.valueOf so that the BigDecimal holds the short decimal the
        // float prints as. For 0.1f that is "0.1", with scale 1, which passes a 2-digit check.
        // Widening 0.1f to double and using BigDecimal(double) would give
        // 0.100000001490116119384765625, which would fail. NaN and infinities print as strings
        // BigDecimal cannot parse, so a NumberFormatException is thrown instead of a BadAmount
        // being returned.
        return verifyAmount(new BigDecimal(String.valueOf(amount)));
    }

    /**
     * Checks amount for validity in the currency.
     *
     * @return <code>null</code> if the amount is valid in the
     * currency, a <code>BadAmount</code>
     * instance representing the exception otherwise.
     */
    public BadAmount verifyAmount(double amount) {
        // The double conversion works the same way as the float overload: 19.99 becomes exactly
        // 19.99. Large and small values print in exponent form, for example 1.0E10, which
        // BigDecimal(String) accepts and which then checks as a whole amount. A tiny value such as
        // 0.0001 prints as 1.0E-4 and fails a 2-digit check with the message "Must have at most 2
        // units: 0.00010".
        return verifyAmount(new BigDecimal(String.valueOf(amount)));
    }

    /**
     * The constant has scale 1, but compareTo ignores scale, so it compares equal to 0, 0.00 or
     * any other zero.
     */
    private final static BigDecimal zero = new BigDecimal(String.valueOf(0.0d));

    /**
     * Checks amount for validity in the currency.
     *
     * @return <code>null</code> if the amount is valid in the
     * currency, a <code>BadAmount</code>
     * instance representing the exception otherwise.
     */
    public BadAmount verifyAmount(BigDecimal amount) {
        // A null result means the amount is valid. The checks run in order and only the first
        // failure is reported, so a null amount never reaches the comparisons below.
        BadAmount exc = null;
        // This check must come first: the compareTo calls below would throw a NullPointerException
        // on a null amount.
        if (amount == null) {
            exc = new BadAmount("Must not be null");
        } else if (amount.compareTo(zero) <= 0) {
            // Zero and negative values stop here, for example 0.00 gives "Must be positive: 0.00",
            // and the decimal-place check is not run for them.
            exc = new BadAmount("Must be positive: " + amount);
        } else if (amount.compareTo(amount.setScale(this.numUnits,
                                                    BigDecimal.ROUND_DOWN))
                   != 0) {
            // Truncating to numUnits places with ROUND_DOWN changes the value only if a non-zero
            // digit lies beyond that place. For USD with 2 places, 12.345 becomes 12.34, which
            // differs, so it is rejected. 12.300 becomes 12.30, which compareTo treats as equal,
            // so trailing zeros pass. For JPY with 0 places, 5.5 becomes 5 and is rejected with
            // "Must have at most 0 units: 5.5". The ternary makes the message singular only when
            // numUnits is 1.
            exc = new BadAmount("Must have at most " + this.numUnits + " unit"
                                + (this.numUnits == 1 ? "" : "s") + ": "
                                + amount);
        }
        // Returning the error instead of throwing it lets callers, such as request verification,
        // gather several errors before deciding what to do.
        return exc;
    }

    /**
     * Determines the textual representation of an amount in the
     * currency.
     *
     * @exception BadAmount if the amount is invalid in the currency.
     */
    public String format(float amount) throws BadAmount {
        // The float is converted through its decimal string in the same way as in
        // verifyAmount(float), so both methods judge the same value. NaN or infinite input leads
        // to a NumberFormatException rather than a BadAmount.
        return format(new BigDecimal(String.valueOf(amount)));
    }

    /**
     * Determines the textual representation of an amount in the
     * currency.
     *
     * @exception BadAmount if the amount is invalid in the currency.
     */
    public String format(double amount) throws BadAmount {
        // The double is converted through its decimal string in the same way as in
        // verifyAmount(double). For example, format(1e10) on USD reads "1.0E10", passes
        // verification and renders as "10000000000.00".
        return format(new BigDecimal(String.valueOf(amount)));
    }

    /**
     * Determines the textual representation of an amount in the
     * currency.
     *
     * @exception BadAmount if the amount is invalid in the currency.
     */
    public String format(BigDecimal amount) throws BadAmount {
        // Verifying first is what makes the setScale call below safe. Without this step, setScale
        // with no rounding mode would throw an ArithmeticException for an amount such as 12.345 in
        // a 2-place currency, instead of the descriptive BadAmount.
        BadAmount exc = verifyAmount(amount);
        if (exc != null) {
            // The object built by verifyAmount is thrown as it is, so format fails with the same
            // message that verifyAmount would have returned.
            throw exc;
        }
        // At this point the amount is positive and has no non-zero digits beyond numUnits, so
        // setScale only pads or drops zeros. For example, 12.3 in USD becomes "12.30", 1.5 in BHD
        // becomes "1.500", and 1000.0 in JPY becomes "1000". The scale is at most 3 and the
        // smallest possible value is 0.001, so toString never switches to exponent notation.
        return amount.setScale(this.numUnits).toString();
    }

    /**
     * Returns all of the <code>Currency</code> instances in a
     * <code>Currency</code> array.
     */
    public static Currency[] getAllCurrencies() {
        // The array is cloned so that callers cannot replace entries in the shared static array.
        // Its order is the literal order, alphabetical by code, unlike the order of
        // getAllCurrencyCodes.
        return (Currency[])ALL_CURRENCIES.clone();
    }

    /**
     * Returns a String array of all currency codes.
     */
    public static String[] getAllCurrencyCodes() {
        // The vectors are only appended to during class initialisation, by the private
        // constructor, so size and copyInto see the same contents. The result holds one code per
        // currency, starting GBP, USD, EUR and then continuing from AED.
        String[] codes = new String[ALL_CURRENCY_CODES.size()];
        ALL_CURRENCY_CODES.copyInto(codes);
        return codes;
    }

    /**
     * Returns a String array of all currency names.
     */
    public static String[] getAllCurrencyNames() {
        // The names come in the same order as getAllCurrencyCodes, so entry 0 is "Pound Sterling",
        // entry 1 "US Dollar" and entry 2 "Euro". Both "Kwacha" entries are included.
        String[] names = new String[ALL_CURRENCY_NAMES.size()];
        ALL_CURRENCY_NAMES.copyInto(names);
        return names;
    }

    /**
     * Returns a String array of all country names.
     */
    public static String[] getAllCountryNames() {
        // May contain repeats, if a country is listed under more than one currency. Names keep
        // the spelling given in the table, including the lower-case "andorra", even though lookup
        // ignores case.
        String[] countries = new String[ALL_COUNTRY_NAMES.size()];
        // Countries come in construction order: "United Kingdom" first, then the thirteen USD
        // territories, then "European Union", then the entries of ALL_CURRENCIES from "United Arab
        // Emirates" on.
        ALL_COUNTRY_NAMES.copyInto(countries);
        return countries;
    }

    // Array of all known currencies.
    private static final Currency[]
        ALL_CURRENCIES = {new Currency("AED", 2, "UAE Dirham",
                                       new String[] {
                                           "United Arab Emirates"
                                       }),
                              new Currency("AFA", 2, "Afghani",
                                           new String[] {
                                               "Afghanistan"
                                           }),
                              new Currency("ALL", 2, "Lek",
                                           new String[] {
                                               "Albania"
                                           }),
                              new Currency("AMD", 2, "Armenian Dram",
                                           new String[] {
                                               "Armenia"
                                           }),
                              new Currency("ANG", 2, "Netherlands Antillian Guilder",
                                           new String[] {
                                               "Netherlands Antilles"
                                           }),
                              new Currency("AON", 2, "New Kwanza",
                                           new String[] {
                                               "Angola"
                                           }),
                              new Currency("ARS", 2, "Argentine Peso",
                                           new String[] {
                                               "Argentina"
                                           }),
                              new Currency("ATS", 2, "Schilling",
                                           new String[] {
                                               "Austria"
                                           }),
                              new Currency("AUD", 2, "Australian Dollar",
                                           new String[] {
                                               "Australia",
                                               "Christmas Island",
                                               "Cocos (Keeling) Islands",
                                               "Heard and Mcdonald Islands",
                                               "Kiribati",
                                               "Nauru",
                                               "Norfolk Island",
                                               "Tuvalu"
                                           }),
                              new Currency("AWG", 2, "Aruban Guilder",
                                           new String[] {
                                               "Aruba"
                                           }),
                              new Currency("AZM", 2, "Azerbaijanian Manat",
                                           new String[] {
                                               "Azerbaijan"
                                           }),
                              new Currency("BAM", 2, "Convertible Marks",
                                           new String[] {
                                               "Bosnia and Herzegovina"
                                           }),
                              new Currency("BBD", 2, "Barbados Dollar",
                                           new String[] {
                                               "Barbados"
                                           }),
                              new Currency("BDT", 2, "Taka",
                                           new String[] {
                                               "Bangladesh"
                                           }),
                              new Currency("BEF", 0, "Belgian Franc",
                                           new String[] {
                                               "Belgium"
                                           }),
                              new Currency("BGL", 2, "Lev",
                                           new String[] {
                                               "Bulgaria"
                                           }),
                              new Currency("BHD", 3, "Bahraini Dinar",
                                           new String[] {
                                               "Bahrain"
                                           }),
                              new Currency("BIF", 0, "Burundi Franc",
                                           new String[] {
                                               "Burundi"
                                           }),
                              new Currency("BMD", 2, "Bermudian Dollar",
                                           new String[] {
                                               "Bermuda"
                                           }),
                              new Currency("BND", 2, "Brunei Dollar",
                                           new String[] {
                                               "Brunei Darussalam"
                                           }),
                              new Currency("BOB", 2, "Boliviano",
                                           new String[] {
                                               "Bolivia"
                                           }),
                              new Currency("BRL", 2, "Brazilian Real",
                                           new String[] {
                                               "Brazil"
                                           }),
                              new Currency("BSD", 2, "Bahamian Dollar",
                                           new String[] {
                                               "Bahamas"
                                           }),
                              new Currency("BWP", 2, "Pula",
                                           new String[] {
                                               "Botswana"
                                           }),
                              new Currency("BYB", 0, "Belarussian Ruble",
                                           new String[] {
                                               "Belarus"
                                           }),
                              new Currency("BZD", 2, "Belize Dollar",
                                           new String[] {
                                               "Belize"
                                           }),
                              new Currency("CAD", 2, "Canadian Dollar",
                                           new String[] {
                                               "Canada"
                                           }),
                              new Currency("CDF", 2, "Franc Congolais",
                                           new String[] {
                                               "Congo, The Democratic Republic of"
                                           }),
                              new Currency("CHF", 2, "Swiss Franc",
                                           new String[] {
                                               "Liechtenstein",
                                               "Switzerland"
                                           }),
                              new Currency("CLP", 0, "Chilean Peso",
                                           new String[] {
                                               "Chile"
                                           }),
                              new Currency("CNY", 2, "Yuan Renminbi",
                                           new String[] {
                                               "China"
                                           }),
                              new Currency("COP", 2, "Colombian Peso",
                                           new String[] {
                                               "Colombia"
                                           }),
                              new Currency("CRC", 2, "Costa Rican Colon",
                                           new String[] {
                                               "Costa Rica"
                                           }),
                              new Currency("CUP", 2, "Cuban Peso",
                                           new String[] {
                                               "Cuba"
                                           }),
                              new Currency("CVE", 2, "Cape Verde Escudo",
                                           new String[] {
                                               "Cape Verde"
                                           }),
                              new Currency("CYP", 2, "Cyprus Pound",
                                           new String[] {
                                               "Cyprus"
                                           }),
                              new Currency("CZK", 2, "Czech Koruna",
                                           new String[] {
                                               "Czech Republic"
                                           }),
                              new Currency("DEM", 2, "Deutsche Mark",
                                           new String[] {
                                               "Germany"
                                           }),
                              new Currency("DJF", 0, "Djibouti Franc",
                                           new String[] {
                                               "Djibouti"
                                           }),
                              new Currency("DKK", 2, "Danish Krone",
                                           new String[] {
                                               "Denmark",
                                               "Faeroe Islands",
                                               "Greenland"
                                           }),
                              new Currency("DOP", 2, "Dominican Peso",
                                           new String[] {
                                               "Dominican Republic"
                                           }),
                              new Currency("DZD", 2, "Algerian Dinar",
                                           new String[] {
                                               "Algeria"
                                           }),
                              new Currency("ECS", 2, "Sucre",
                                           new String[] {
                                               "Ecuador"
                                           }),
                              new Currency("EEK", 2, "Kroon",
                                           new String[] {
                                               "Estonia"
                                           }),
                              new Currency("EGP", 2, "Egyptian Pound",
                                           new String[] {
                                               "Egypt"
                                           }),
                              new Currency("ERN", 2, "Nakfa",
                                           new String[] {
                                               "Eritrea"
                                           }),
                              new Currency("ESP", 0, "Spanish Peseta",
                                           new String[] {
                                               "andorra",
                                               "Spain"
                                           }),
                              new Currency("ETB", 2, "Ethiopian Birr",
                                           new String[] {
                                               "Ethiopia"
                                           }),
                              EUR,
                              new Currency("FIM", 2, "Markka",
                                           new String[] {
                                               "Finland"
                                           }),
                              new Currency("FJD", 2, "Fiji Dollar",
                                           new String[] {
                                               "Fiji"
                                           }),
                              new Currency("FKP", 2, "Falkland Islands Pound",
                                           new String[] {
                                               "Falkland (Malvinas) Islands"
                                           }),
                              new Currency("FRF", 2, "French Franc",
                                           new String[] {
                                               "France",
                                               "French Guiana",
                                               "French Southern Territories",
                                               "Guadeloupe",
                                               "Martinique",
                                               "Monaco",
                                               "Reunion",
                                               "St Pierre and Miquelon"
                                           }),
                              GBP,
                              new Currency("GEL", 2, "Lari",
                                           new String[] {
                                               "Georgia"
                                           }),
                              new Currency("GHC", 2, "Cedi",
                                           new String[] {
                                               "Ghana"
                                           }),
                              new Currency("GIP", 2, "Gibraltar Pound",
                                           new String[] {
                                               "Gibraltar"
                                           }),
                              new Currency("GMD", 2, "Dalasi",
                                           new String[] {
                                               "Gambia"
                                           }),
                              new Currency("GNF", 0, "Guinea Franc",
                                           new String[] {
                                               "Guinea"
                                           }),
                              new Currency("GRD", 0, "Drachma",
                                           new String[] {
                                               "Greece"
                                           }),
                              new Currency("GTQ", 2, "Quetzal",
                                           new String[] {
                                               "Guatemala"
                                           }),
                              new Currency("GWP", 2, "Guinea-Bissau Peso",
                                           new String[] {
                                               "Guinea-Bissau"
                                           }),
                              new Currency("GYD", 2, "Guyana Dollar",
                                           new String[] {
                                               "Guyana"
                                           }),
                              new Currency("HKD", 2, "Hong Kong Dollar",
                                           new String[] {
                                               "Hong Kong"
                                           }),
                              new Currency("HNL", 2, "Lempira",
                                           new String[] {
                                               "Honduras"
                                           }),
                              new Currency("HRK", 2, "Kuna",
                                           new String[] {
                                               "Croatia"
                                           }),
                              new Currency("HTG", 2, "Gourde",
                                           new String[] {
                                               "Haiti"
                                           }),
                              new Currency("HUF", 2, "Forint",
                                           new String[] {
                                               "Hungary"
                                           }),
                              new Currency("IDR", 2, "Rupiah",
                                           new String[] {
                                               "Indonesia"
                                           }),
                              new Currency("IEP", 2, "Irish Punt",
                                           new String[] {
                                               "Ireland"
                                           }),
                              new Currency("ILS", 2, "New Israeli Sheqel",
                                           new String[] {
                                               "Israel"
                                           }),
                              new Currency("INR", 2, "Indian Rupee",
                                           new String[] {
                                               "Bhutan",
                                               "India"
                                           }),
                              new Currency("IRR", 2, "Iranian Rial",
                                           new String[] {
                                               "Iran, Islamic Republic of"
                                           }),
                              new Currency("ISK", 2, "Iceland Krona",
                                           new String[] {
                                               "Iceland"
                                           }),
                              new Currency("ITL", 0, "Italian Lira",
                                           new String[] {
                                               "Italy",
                                               "San Marino",
                                               "Vatican City State (Holy See)"
                                           }),
                              new Currency("JMD", 2, "Jamaican Dollar",
                                           new String[] {
                                               "Jamaica"
                                           }),
                              new Currency("JOD", 3, "Jordanian Dinar",
                                           new String[] {
                                               "Jordan"
                                           }),
                              new Currency("JPY", 0, "Yen",
                                           new String[] {
                                               "Japan"
                                           }),
                              new Currency("KES", 2, "Kenyan Shilling",
                                           new String[] {
                                               "Kenya"
                                           }),
                              new Currency("KGS", 2, "Som",
                                           new String[] {
                                               "Kyrgyzstan"
                                           }),
                              new Currency("KHR", 2, "Riel",
                                           new String[] {
                                               "Cambodia"
                                           }),
                              new Currency("KMF", 0, "Comoro Franc",
                                           new String[] {
                                               "Comoros"
                                           }),
                              new Currency("KPW", 2, "North Korean Won",
                                           new String[] {
                                               "Korea, Democratic People's Republic of"
                                           }),
                              new Currency("KRW", 0, "Won",
                                           new String[] {
                                               "Korea, Republic of"
                                           }),
                              new Currency("KWD", 3, "Kuwaiti Dinar",
                                           new String[] {
                                               "Kuwait"
                                           }),
                              new Currency("KYD", 2, "Cayman Islands Dollar",
                                           new String[] {
                                               "Cayman Islands"
                                           }),
                              new Currency("KZT", 2, "Tenge",
                                           new String[] {
                                               "Kazakhstan"
                                           }),
                              new Currency("LAK", 2, "Kip",
                                           new String[] {
                                               "Lao People's Democratic Republic"
                                           }),
                              new Currency("LBP", 2, "Lebanese Pound",
                                           new String[] {
                                               "Lebanon"
                                           }),
                              new Currency("LKR", 2, "Sri Lanka Rupee",
                                           new String[] {
                                               "Sri Lanka"
                                           }),
                              new Currency("LRD", 2, "Liberian Dollar",
                                           new String[] {
                                               "Liberia"
                                           }),
                              new Currency("LTL", 2, "Lithuanian Litas",
                                           new String[] {
                                               "Lithuania"
                                           }),
                              new Currency("LUF", 0, "Luxembourg Franc",
                                           new String[] {
                                               "Luxembourg"
                                           }),
                              new Currency("LVL", 2, "Latvian Lats",
                                           new String[] {
                                               "Latvia"
                                           }),
                              new Currency("LYD", 3, "Libyan Dinar",
                                           new String[] {
                                               "Libyan Arab Jamahiriya"
                                           }),
                              new Currency("MAD", 2, "Moroccan Dirham",
                                           new String[] {
                                               "Morocco",
                                               "Western Sahara"
                                           }),
                              new Currency("MDL", 2, "Moldovan Leu",
                                           new String[] {
                                               "Moldova, Republic of"
                                           }),
                              new Currency("MGF", 0, "Malagasy Franc",
                                           new String[] {
                                               "Madagascar"
                                           }),
                              new Currency("MKD", 2, "Denar",
                                           new String[] {
                                               "Macedonia, The Former Yugoslav Republic of"
                                           }),
                              new Currency("MMK", 2, "Kyat",
                                           new String[] {
                                               "Myanmar"
                                           }),
                              new Currency("MNT", 2, "Tugrik",
                                           new String[] {
                                               "Mongolia"
                                           }),
                              new Currency("MOP", 2, "Pataca",
                                           new String[] {
                                               "Macau"
                                           }),
                              new Currency("MRO", 2, "Ouguiya",
                                           new String[] {
                                               "Mauritania"
                                           }),
                              new Currency("MTL", 2, "Maltese Lira",
                                           new String[] {
                                               "Malta"
                                           }),
                              new Currency("MUR", 2, "Mauritius Rupee",
                                           new String[] {
                                               "Mauritius"
                                           }),
                              new Currency("MVR", 2, "Rufiyaa",
                                           new String[] {
                                               "Maldives"
                                           }),
                              new Currency("MWK", 2, "Kwacha",
                                           new String[] {
                                               "Malawi"
                                           }),
                              new Currency("MXN", 2, "Mexican Peso",
                                           new String[] {
                                               "Mexico"
                                           }),
                              new Currency("MYR", 2, "Malaysian Ringgit",
                                           new String[] {
                                               "Malaysia"
                                           }),
                              new Currency("MZM", 2, "Metical",
                                           new String[] {
                                               "Mozambique"
                                           }),
                              new Currency("NGN", 2, "Naira",
                                           new String[] {
                                               "Nigeria"
                                           }),
                              new Currency("NIO", 2, "Cordoba Oro",
                                           new String[] {
                                               "Nicaragua"
                                           }),
                              new Currency("NLG", 2, "Netherlands Guilder",
                                           new String[] {
                                               "Netherlands"
                                           }),
                              new Currency("NOK", 2, "Norwegian Krone",
                                           new String[] {
                                               "Bouvet Island",
                                               "Norway",
                                               "Svalbard and Jan Mayen Islands"
                                           }),
                              new Currency("NPR", 2, "Nepalese Rupee",
                                           new String[] {
                                               "Nepal"
                                           }),
                              new Currency("NZD", 2, "New Zealand Dollar",
                                           new String[] {
                                               "Cook Islands",
                                               "New Zealand",
                                               "Niue",
                                               "Pitcairn",
                                               "Tokelau"
                                           }),
                              new Currency("OMR", 3, "Rial Omani",
                                           new String[] {
                                               "Oman"
                                           }),
                              new Currency("PAB", 2, "Balboa",
                                           new String[] {
                                               "Panama"
                                           }),
                              new Currency("PEN", 2, "Nuevo Sol",
                                           new String[] {
                                               "Peru"
                                           }),
                              new Currency("PGK", 2, "Kina",
                                           new String[] {
                                               "Papua New Guinea"
                                           }),
                              new Currency("PHP", 2, "Philippine Peso",
                                           new String[] {
                                               "Philippines"
                                           }),
                              new Currency("PKR", 2, "Pakistan Rupee",
                                           new String[] {
                                               "Pakistan"
                                           }),
                              new Currency("PLN", 2, "Zloty",
                                           new String[] {
                                               "Poland"
                                           }),
                              new Currency("PTE", 0, "Portuguese Escudo",
                                           new String[] {
                                               "Portugal"
                                           }),
                              new Currency("PYG", 0, "Guarani",
                                           new String[] {
                                               "Paraguay"
                                           }),
                              new Currency("QAR", 2, "Qatari Rial",
                                           new String[] {
                                               "Qatar"
                                           }),
                              new Currency("ROL", 2, "Leu",
                                           new String[] {
                                               "Romania"
                                           }),
                              new Currency("RUR", 2, "Russian Ruble",
                                           new String[] {
                                               "Russian Federation"
                                           }),
                              new Currency("RWF", 0, "Rwanda Franc",
                                           new String[] {
                                               "Rwanda"
                                           }),
                              new Currency("SAR", 2, "Saudi Riyal",
                                           new String[] {
                                               "Saudi Arabia"
                                           }),
                              new Currency("SBD", 2, "Solomon Islands Dollar",
                                           new String[] {
                                               "Solomon Islands"
                                           }),
                              new Currency("SCR", 2, "Seychelles Rupee",
                                           new String[] {
                                               "Seychelles"
                                           }),
                              new Currency("SDD", 2, "Sudanese Dinar",
                                           new String[] {
                                               "Sudan"
                                           }),
                              new Currency("SEK", 2, "Swedish Krona",
                                           new String[] {
                                               "Sweden"
                                           }),
                              new Currency("SGD", 2, "Singapore Dollar",
                                           new String[] {
                                               "Singapore"
                                           }),
                              new Currency("SHP", 2, "St Helena Pound",
                                           new String[] {
                                               "St Helena"
                                           }),
                              new Currency("SIT", 2, "Tolar",
                                           new String[] {
                                               "Slovenia"
                                           }),
                              new Currency("SKK", 2, "Slovak Koruna",
                                           new String[] {
                                               "Slovakia"
                                           }),
                              new Currency("SLL", 2, "Leone",
                                           new String[] {
                                               "Sierra Leone"
                                           }),
                              new Currency("SOS", 2, "Somali Shilling",
                                           new String[] {
                                               "Somalia"
                                           }),
                              new Currency("SRG", 2, "Surinam Guilder",
                                           new String[] {
                                               "Suriname"
                                           }),
                              new Currency("STD", 2, "Dobra",
                                           new String[] {
                                               "Sao Tome and Principe"
                                           }),
                              new Currency("SVC", 2, "El Salvador Colon",
                                           new String[] {
                                               "El Salvador"
                                           }),
                              new Currency("SYP", 2, "Syrian Pound",
                                           new String[] {
                                               "Syrian Arab  Republic"
                                           }),
                              new Currency("SZL", 2, "Lilangeni",
                                           new String[] {
                                               "Swaziland"
                                           }),
                              new Currency("THB", 2, "Baht",
                                           new String[] {
                                               "Thailand"
                                           }),
                              new Currency("TJR", 0, "Tajik Ruble",
                                           new String[] {
                                               "Tajikistan"
                                           }),
                              new Currency("TMM", 2, "Manat",
                                           new String[] {
                                               "Turkmenistan"
                                           }),
                              new Currency("TND", 3, "Tunisian Dinar",
                                           new String[] {
                                               "Tunisia"
                                           }),
                              new Currency("TOP", 2, "Pa'anga",
                                           new String[] {
                                               "Tonga"
                                           }),
                              new Currency("TPE", 0, "Timor Escudo",
                                           new String[] {
                                               "East Timor"
                                           }),
                              new Currency("TRL", 2, "Turkish Lira",
                                           new String[] {
                                               "Turkey"
                                           }),
                              new Currency("TTD", 2, "Trinidad and Tobago Dollar",
                                           new String[] {
                                               "Trinidad and Tobago"
                                           }),
                              new Currency("TWD", 2, "New Taiwan Dollar",
                                           new String[] {
                                               "Taiwan, Province of China"
                                           }),
                              new Currency("TZS", 2, "Tanzanian Shilling",
                                           new String[] {
                                               "Tanzania, United Republic of"
                                           }),
                              new Currency("UAH", 2, "Hryvnia",
                                           new String[] {
                                               "Ukraine"
                                           }),
                              new Currency("UGX", 0, "Uganda Shilling",
                                           new String[] {
                                               "Uganda"
                                           }),
                              USD,
                              new Currency("UYU", 2, "Peso Uruguayo",
                                           new String[] {
                                               "Uruguay"
                                           }),
                              new Currency("UZS", 2, "Uzbekistan Sum",
                                           new String[] {
                                               "Uzbekistan"
                                           }),
                              new Currency("VEB", 2, "Bolivar",
                                           new String[] {
                                               "Venezuela"
                                           }),
                              new Currency("VND", 2, "Dong",
                                           new String[] {
                                               "Vietnam"
                                           }),
                              new Currency("VUV", 0, "Vatu",
                                           new String[] {
                                               "Vanuatu"
                                           }),
                              new Currency("WST", 2, "Tala",
                                           new String[] {
                                               "Samoa"
                                           }),
                              new Currency("XAF", 0, "CFA Franc BEAC",
                                           new String[] {
                                               "Cameroon",
                                               "Central African Republic",
                                               "Chad",
                                               "Congo",
                                               "Equatorial Guinea",
                                               "Gabon"
                                           }),
                              new Currency("XCD", 2, "East Caribbean Dollar",
                                           new String[] {
                                               "Anguilla",
                                               "Antigua and Barbuda",
                                               "Dominica",
                                               "Grenada",
                                               "Montserrat",
                                               "St Kitts - Nevis",
                                               "Saint Lucia",
                                               "Saint Vincent and The Grenadines"
                                           }),
                              new Currency("XOF", 0, "CFA Franc BCEAO",
                                           new String[] {
                                               "Benin",
                                               "Burkina Faso",
                                               "Cote D'Ivoire",
                                               "Mali",
                                               "Niger",
                                               "Senegal",
                                               "Togo"
                                           }),
                              new Currency("XPF", 0, "CFP Franc",
                                           new String[] {
                                               "French Polynesia",
                                               "New Caledonia",
                                               "Wallis and Futuna Islands"
                                           }),
                              new Currency("YER", 2, "Yemeni Rial",
                                           new String[] {
                                               "Yemen"
                                           }),
                              new Currency("YUM", 2, "New Dinar",
                                           new String[] {
                                               "Yugoslavia"
                                           }),
                              new Currency("ZAR", 2, "Rand",
                                           new String[] {
                                               "Lesotho",
                                               "Namibia",
                                               "South Africa"
                                           }),
                              new Currency("ZMK", 2, "Kwacha",
                                           new String[] {
                                               "Zambia"
                                           }),
                              new Currency("ZRN", 2, "New Zaire",
                                           new String[] {
                                               "Zaire"
                                           }),
                              new Currency("ZWD", 2, "Zimbabwe Dollar",
                                           new String[] {
                                               "Zimbabwe"
                                           })};
}
