/*
 * Holds two-letter country codes as string constants and answers three questions about a code,
 * each through its own switch on that code: its upper-case English country name, its three-digit
 * numeric code as a string, and whether the code is listed at all. Each static method interns the
 * incoming code and switches on it. A match returns at once. An unmatched code gives null from the
 * two lookups and false from the yes/no check. The constants act as the case labels of all three
 * switches, so every method depends on them. The class keeps no state, so calls can come in any
 * order and do not affect each other.
 */
package com.payment;

/**
 * ISO 3166-1 alpha-2 (2-character) country codes
 * 
 * string constants
 */
public class CountryCodes {

    // Africa
    public static final String ALPHA2_ALGERIA = "DZ";
    /**
     * Each constant is a static final String set from a literal, which makes it a compile-time
     * constant. That lets it be used as a case label below. It also means javac copies the value
     * into any class that references it, so changing a value here needs those classes recompiled
     * as well. Two constants may not share a value while both label cases in the same switch,
     * because javac rejects duplicate case labels; such a clash fails the build.
     */
    public static final String ALPHA2_BENIN = "BJ";
    public static final String ALPHA2_BOTSWANA = "BW";
    public static final String ALPHA2_BURKINA_FASO = "BF";
    public static final String ALPHA2_BURUNDI = "BI";
    public static final String ALPHA2_CAMEROON = "CM";
    public static final String ALPHA2_CAPE_VERDE = "CV";
    public static final String ALPHA2_CENTRAL_AFRICAN_REPUBLIC = "CF";
    public static final String ALPHA2_CHAD = "TD";
    public static final String ALPHA2_COMOROS = "KM";
    public static final String ALPHA2_CONGO = "CG";
    public static final String ALPHA2_COTE_DIVOIRE = "CI";
    public static final String ALPHA2_DJIBOUTI = "DJ";
    public static final String ALPHA2_EGYPT = "EG";
    public static final String ALPHA2_EQUATORIAL_GUINEA = "GQ";
    public static final String ALPHA2_ERITREA = "ER";
    public static final String ALPHA2_ETHIOPIA = "ET";
    public static final String ALPHA2_GABON = "GA";
    public static final String ALPHA2_GAMBIA = "GM";
    /**
     * Example of one code traced through all three methods: "GH" gives the name "GHANA" from
     * lookupCountryName, "288" from lookupNumericCode and true from isKnownCode.
     */
    public static final String ALPHA2_GHANA = "GH";
    public static final String ALPHA2_GUINEA = "GN";
    public static final String ALPHA2_GUINEA_BISSAU = "GW";
    public static final String ALPHA2_KENYA = "KE";
    public static final String ALPHA2_LESOTHO = "LS";
    public static final String ALPHA2_LIBERIA = "LR";
    public static final String ALPHA2_MADAGASCAR = "MG";
    public static final String ALPHA2_MALAWI = "MW";
    public static final String ALPHA2_MALI = "ML";
    public static final String ALPHA2_MAURITANIA = "MR";
    public static final String ALPHA2_MAYOTTE = "YT";
    public static final String ALPHA2_MOROCCO = "MA";
    public static final String ALPHA2_MOZAMBIQUE = "MZ";
    public static final String ALPHA2_NAMIBIA = "NA";
    public static final String ALPHA2_NIGER = "NE";
    public static final String ALPHA2_NIGERIA = "NG";
    public static final String ALPHA2_REUNION = "RE";
    public static final String ALPHA2_SAO_TOME_AND_PRINCIPE = "ST";
    public static final String ALPHA2_SENEGAL = "SN";
    public static final String ALPHA2_SIERRA_LEONE = "SL";
    public static final String ALPHA2_SOMALIA = "SO";
    /**
     * The letters need not match the English initials, as with "ZA" here. Callers must pass the
     * code itself; the constant's name is never used for matching.
     */
    public static final String ALPHA2_SOUTH_AFRICA = "ZA";
    public static final String ALPHA2_ST_HELENA = "SH";
    public static final String ALPHA2_SUDAN = "SD";
    public static final String ALPHA2_SWAZILAND = "SZ";
    public static final String ALPHA2_TANZANIA = "TZ";
    public static final String ALPHA2_TOGO = "TG";
    public static final String ALPHA2_TUNISIA = "TN";
    public static final String ALPHA2_UGANDA = "UG";
    public static final String ALPHA2_WESTERN_SAHARA = "EH";
    /**
     * "ZR" has no return of its own in either lookup. Its case falls through into the
     * ALPHA2_CONGO_DR case, so it yields the same name and numeric code as "CD".
     */
    public static final String ALPHA2_ZAIRE = "ZR";
    public static final String ALPHA2_ZAMBIA = "ZM";
    public static final String ALPHA2_ZIMBABWE = "ZW";
    
    // Asia
    public static final String ALPHA2_ANTARCTICA = "AQ";    
    /**
     * The region headings and blank lines only group the declarations for reading. The switches do
     * not depend on where a constant sits, so the region a constant is filed under has no effect
     * on any result.
     */
    public static final String ALPHA2_AFGHANISTAN = "AF";
    public static final String ALPHA2_BANGLADESH = "BD";
    public static final String ALPHA2_BHUTAN = "BT";
    public static final String ALPHA2_BRUNEI = "BN";
    public static final String ALPHA2_CAMBODIA = "KH";
    public static final String ALPHA2_CHINA = "CN";
    /**
     * "HK" has its own entry in each switch: "HONG KONG" as name and "344" as numeric code. It is
     * not folded into ALPHA2_CHINA ("CN").
     */
    public static final String ALPHA2_HONG_KONG = "HK";
    public static final String ALPHA2_INDIA = "IN";
    public static final String ALPHA2_INDONESIA = "ID";
    public static final String ALPHA2_JAPAN = "JP";
    public static final String ALPHA2_KAZAKHSTAN = "KZ";
    public static final String ALPHA2_KYRGYZSTAN = "KG";
    public static final String ALPHA2_LAOS = "LA";
    public static final String ALPHA2_MACAU = "MO";
    /**
     * The missing space before the literal changes nothing; the value is still the two characters
     * "MY", used as the key for "MALAYSIA" and "458".
     */
    public static final String ALPHA2_MALAYSIA ="MY";
    public static final String ALPHA2_MALDIVES = "MV";
    public static final String ALPHA2_MONGOLIA = "MN";
    public static final String ALPHA2_NEPAL = "NP";
    public static final String ALPHA2_PAKISTAN = "PK";
    public static final String ALPHA2_PHILIPPINES = "PH";
    /**
     * The constant name and the returned name differ here: lookupCountryName gives "REPUBLIC OF
     * KOREA" for "KR". Code that needs the display text should call the lookup rather than derive
     * it from the identifier.
     */
    public static final String ALPHA2_SOUTH_KOREA = "KR";
    public static final String ALPHA2_RUSSIA = "RU";
    public static final String ALPHA2_SEYCHELLES = "SC";
    public static final String ALPHA2_SINGAPORE = "SG";
    public static final String ALPHA2_SRI_LANKA = "LK";
    public static final String ALPHA2_TAIWAN = "TW";
    public static final String ALPHA2_TAJIKISTAN = "TJ";
    public static final String ALPHA2_THAILAND = "TH";
    public static final String ALPHA2_TURKMENISTAN = "TM";
    public static final String ALPHA2_UZBEKISTAN = "UZ";
    public static final String ALPHA2_VIETNAM = "VN";
    
    // Australia and Oceania
    public static final String ALPHA2_AMERICAN_SAMOA = "AS";
    /**
     * The Oceania block starts here. "AU" maps to "AUSTRALIA" and "036"; the leading zero is kept
     * because the numeric code is returned as a string.
     */
    public static final String ALPHA2_AUSTRALIA = "AU";
    public static final String ALPHA2_MICRONESIA = "FM";
    public static final String ALPHA2_FIJI = "FJ";
    /**
     * The missing space before the equals sign is only layout; the constant still holds "PF".
     */
    public static final String ALPHA2_FRENCH_POLYNESIA= "PF";
    public static final String ALPHA2_GUAM = "GU";
    public static final String ALPHA2_KIRIBATI = "KI";
    public static final String ALPHA2_MARSHALL_ISLANDS = "MH";
    public static final String ALPHA2_NAURU = "NR";
    public static final String ALPHA2_NEW_CALEDONIA = "NC";
    public static final String ALPHA2_NEW_ZEALAND = "NZ";
    public static final String ALPHA2_NORTHERN_MARIANA_ISLANDS = "MP";
    public static final String ALPHA2_PALAU = "PW";
    public static final String ALPHA2_PAPUA_NEW_GUINEA = "PG";
    public static final String ALPHA2_PITCAIRN = "PN";
    public static final String ALPHA2_SOLOMON_ISLANDS = "SB";
    public static final String ALPHA2_TONGA = "TO";
    public static final String ALPHA2_TUVALU = "TV";
    public static final String ALPHA2_VANUATU = "VU";
        
    // Caribbean and North and Central America
    public static final String ALPHA2_ANGUILLA = "AI";
    /**
     * Like every value in this class, the code is upper case. Matching in the switches is by exact
     * string content, so a caller passing "ag" gets null and false rather than the entries for
     * "AG".
     */
    public static final String ALPHA2_ANTIGUA_AND_BARBUDA = "AG";
    public static final String ALPHA2_ARUBA = "AW";                                               
    public static final String ALPHA2_BAHAMAS = "BS";
    public static final String ALPHA2_BARBADOS = "BB";
    public static final String ALPHA2_BERMUDA = "BM";
    public static final String ALPHA2_CAYMAN_ISLANDS = "KY";
    public static final String ALPHA2_DOMINICA = "DM";
    public static final String ALPHA2_DOMINICAN_REPUBLIC = "DO";
    public static final String ALPHA2_GRENADA = "GD";
    public static final String ALPHA2_GUADELOUPE = "GP";
    public static final String ALPHA2_HAITI = "HT";
    public static final String ALPHA2_JAMAICA = "JM";
    public static final String ALPHA2_MARTINIQUE = "MQ";
    /**
     * "AN" is listed in all three switches: it gives "NETHERLANDS ANTILLES" and "530", and
     * isKnownCode returns true for it.
     */
    public static final String ALPHA2_NETHERLANDS_ANTILLES = "AN";
        
    /**
     * The blank line above only separates the declarations visually; the following constants
     * belong to the same group and class as the ones before it.
     */
    public static final String ALPHA2_PUERTO_RICO = "PR";
    public static final String ALPHA2_ST_KITTS_AND_NEVIS = "KN";
    public static final String ALPHA2_ST_LUCIA = "LC";
    public static final String ALPHA2_ST_VINCENT_AND_THE_GRENADINES = "VC";
    public static final String ALPHA2_TRINIDAD_AND_TOBAGO = "TT";
    public static final String ALPHA2_TURKS_AND_CAICOS_ISLANDS = "TC";
    /**
     * The British and US Virgin Islands have separate codes, "VG" and "VI". Their names come back
     * as "VIRGIN ISLANDS BRITISH" and "VIRGIN ISLANDS USA", and their numeric codes as "092" and
     * "850".
     */
    public static final String ALPHA2_BRITISH_VIRGIN_ISLANDS = "VG";
    public static final String ALPHA2_US_VIRGIN_ISLANDS = "VI";
    
    // Central America
    public static final String ALPHA2_BELIZE = "BZ";
    /**
     * These constants are declared under a separate Central America heading, but they take part in
     * the same switches as every other constant. "CR" gives "COSTA RICA" and "188".
     */
    public static final String ALPHA2_COSTA_RICA = "CR";
    public static final String ALPHA2_EL_SALVADOR = "SV";
    public static final String ALPHA2_GUATEMALA = "GT";    
    public static final String ALPHA2_HONDURAS = "HN";
    public static final String ALPHA2_NICARAGUA = "NI";
    public static final String ALPHA2_PANAMA = "PA";
        
    // Europe
    public static final String ALPHA2_ALBANIA = "AL";
    /**
     * The European block starts here. Trailing spaces after some declarations in this block are
     * only layout and are not part of the string values.
     */
    public static final String ALPHA2_ANDORRA = "AD";
    public static final String ALPHA2_ARMENIA = "AM";
    public static final String ALPHA2_AUSTRIA = "AT";
    public static final String ALPHA2_AZERBAIJAN = "AZ";
    public static final String ALPHA2_BELARUS = "BY";
    public static final String ALPHA2_BELGIUM = "BE";
        
    /**
     * "BG" maps to "BULGARIA" and "100"; a numeric code with no leading zero is still returned as
     * a three-character string.
     */
    public static final String ALPHA2_BULGARIA = "BG";       
    public static final String ALPHA2_CROATIA = "HR";
    public static final String ALPHA2_CYPRUS = "CY";    
    public static final String ALPHA2_CZECH_REPUBLIC = "CZ";
    public static final String ALPHA2_DENMARK = "DK";
    public static final String ALPHA2_ESTONIA = "EE";
    public static final String ALPHA2_FAROE_ISLANDS = "FO";
    public static final String ALPHA2_FINLAND = "FI";    
    public static final String ALPHA2_FRANCE = "FR";
    public static final String ALPHA2_GEORGIA = "GE";
    /**
     * The letters do not follow the English name: "DE" is the key for "GERMANY" and "276". A
     * caller holding the English name cannot build the code from it.
     */
    public static final String ALPHA2_GERMANY = "DE";    
    public static final String ALPHA2_GIBRALTAR = "GI";  
    
    
    /**
     * The blank lines above do not end the European group; the switches treat every constant the
     * same wherever it is declared.
     */
    public static final String ALPHA2_GREECE = "GR";
    public static final String ALPHA2_GREENLAND = "GL";
    public static final String ALPHA2_HUNGARY = "HU";
    public static final String ALPHA2_ICELAND = "IS";
    public static final String ALPHA2_IRELAND = "IE";
    public static final String ALPHA2_ITALY = "IT";
    
    /**
     * "LV" yields "LATVIA" and "428". These lookups are case-sensitive, so "Lv" finds nothing.
     */
    public static final String ALPHA2_LATVIA = "LV";
    public static final String ALPHA2_LIECHTENSTEIN = "LI";
    public static final String ALPHA2_LITHUANIA = "LT";    
    public static final String ALPHA2_LUXEMBOURG = "LU";
    public static final String ALPHA2_MALTA = "MT";
    /**
     * "FX" is separate from ALPHA2_FRANCE ("FR"). It returns "METROPOLITAN FRANCE" with "249",
     * while "FR" returns "FRANCE" with "250", so the two must not be merged into one case.
     */
    public static final String ALPHA2_METROPOLITAN_FRANCE = "FX";
    
    /**
     * "MD" gives "MOLDOVA" and "498"; isKnownCode lists it among the European labels.
     */
    public static final String ALPHA2_MOLDOVA = "MD";
    public static final String ALPHA2_NETHERLANDS = "NL";
    public static final String ALPHA2_NORWAY = "NO";
    public static final String ALPHA2_POLAND = "PL";
    public static final String ALPHA2_PORTUGAL = "PT";
    
    /**
     * "RO" gives "ROMANIA" and "642". The spacing between these declarations has no bearing on the
     * values.
     */
    public static final String ALPHA2_ROMANIA = "RO";
    public static final String ALPHA2_SLOVAKIA = "SK";
    public static final String ALPHA2_SLOVENIA = "SI";
    public static final String ALPHA2_SPAIN = "ES";
    public static final String ALPHA2_SVALBARD_AND_JAN_MAYEN = "SJ";
    public static final String ALPHA2_SWEDEN = "SE";
    /**
     * "CH" is the key for "SWITZERLAND" and "756". As with Germany, the letters cannot be guessed
     * from the English name.
     */
    public static final String ALPHA2_SWITZERLAND = "CH";
    public static final String ALPHA2_MACEDONIA = "MK";    
    public static final String ALPHA2_TURKEY = "TR";
    public static final String ALPHA2_UKRAINE = "UA";
    /**
     * "GB" is the key for "UNITED KINGDOM" and "826". Passing "UK" matches no case, so the lookups
     * return null and isKnownCode returns false.
     */
    public static final String ALPHA2_UNITED_KINGDOM = "GB";
    public static final String ALPHA2_VATICAN_CITY = "VA";
    /**
     * "YU" gives "YUGOSLAVIA" and "891" and counts as known in isKnownCode.
     */
    public static final String ALPHA2_YUGOSLAVIA = "YU";
    
    // Middle East
    public static final String ALPHA2_ISRAEL = "IL";    
    /**
     * The Middle East block starts here. "JO" maps to "JORDAN" and "400".
     */
    public static final String ALPHA2_JORDAN = "JO";
    public static final String ALPHA2_KUWAIT = "KW";
    public static final String ALPHA2_LEBANON = "LB";
    public static final String ALPHA2_OMAN = "OM";
    public static final String ALPHA2_QATAR = "QA";
    public static final String ALPHA2_SAUDI_ARABIA = "SA";
    public static final String ALPHA2_SYRIA = "SY";
    public static final String ALPHA2_UNITED_ARAB_EMIRATES = "AE";
    public static final String ALPHA2_YEMEN = "YE";
    
    // North America
    public static final String ALPHA2_CANADA = "CA";
    /**
     * "MX" gives "MEXICO" and "484". In isKnownCode the North American codes share one line of
     * case labels with the last Middle East ones; label order there does not matter.
     */
    public static final String ALPHA2_MEXICO = "MX";
    public static final String ALPHA2_UNITED_STATES = "US";
    
    // South America
    public static final String ALPHA2_ARGENTINA = "AR";
    /**
     * The South American block starts here. "BO" maps to "BOLIVIA" and "068", which keeps its
     * leading zero as a string.
     */
    public static final String ALPHA2_BOLIVIA = "BO";
    public static final String ALPHA2_BRAZIL = "BR";
    public static final String ALPHA2_CHILE = "CL";
    public static final String ALPHA2_COLOMBIA = "CO";    
    public static final String ALPHA2_ECUADOR = "EC";
    /**
     * "FK" gives "FALKLAND ISLANDS" and "238".
     */
    public static final String ALPHA2_FALKLAND_ISLANDS = "FK";    
    public static final String ALPHA2_FRENCH_GUIANA = "GF";
    public static final String ALPHA2_GUYANA = "GY";
    public static final String ALPHA2_PARAGUAY = "PY";
    public static final String ALPHA2_PERU = "PE";
    public static final String ALPHA2_SURINAME = "SR";
    public static final String ALPHA2_URUGUAY = "UY";
    public static final String ALPHA2_VENEZUELA = "VE";
    
    // Other
    public static final String ALPHA2_BAHRAIN = "BH";
    /**
     * Constants under this heading are ordinary entries in all three switches; the heading adds no
     * special treatment. "BV" gives "074" as its numeric code.
     */
    public static final String ALPHA2_BOUVET_ISLAND = "BV";
    public static final String ALPHA2_BRITISH_INDIAN_OCEAN_TERRITORY = "IO";
    public static final String ALPHA2_CHRISTMAS_ISLAND = "CX";
    /**
     * The doubled space before the literal is only layout; the value is "CC", which maps to "COCOS
     * KEELING ISLANDS" and "166".
     */
    public static final String ALPHA2_COCOS_ISLANDS =  "CC";
    public static final String ALPHA2_COOK_ISLAND =  "CK";
    /**
     * "TP" is listed in all three switches, giving "EAST TIMOR" and "626".
     */
    public static final String ALPHA2_EAST_TIMOR = "TP";
    public static final String ALPHA2_FRENCH_SOUTHERN_TERRITORIES = "TF";
    public static final String ALPHA2_HEARD_ISLAND =  "HM";
    public static final String ALPHA2_MAURITIUS = "MU";
    public static final String ALPHA2_MONACO = "MC";
    public static final String ALPHA2_MONTSERRAT = "MS";
    public static final String ALPHA2_MYANMAR = "MM";
    public static final String ALPHA2_NIUE = "NU";
    public static final String ALPHA2_NORFOLK_ISLAND = "NF";
    /**
     * "WS" is a different key from ALPHA2_AMERICAN_SAMOA ("AS"). It returns "SAMOA" and "882",
     * while "AS" returns "AMERICAN SAMOA" and "016".
     */
    public static final String ALPHA2_SAMOA = "WS";
    public static final String ALPHA2_SAN_MARINO = "SM";
    public static final String ALPHA2_SAINT_PIERRE_AND_MIQUELON = "PM";
    public static final String ALPHA2_TOKELAU = "TK";
    public static final String ALPHA2_US_MINOR_OUTLYING_ISLANDS = "UM";
    public static final String ALPHA2_WALLIS_AND_FUTUNA = "WF";
    
    /**
     * These trailing constants come after the "Other" entries without a heading of their own. They
     * still take part in every switch: "AO" gives "ANGOLA" and "024".
     */
    public static final String ALPHA2_ANGOLA = "AO";
    public static final String ALPHA2_BOSNIA_AND_HERZEGOVINA = "BA";
    public static final String ALPHA2_CUBA = "CU";
    public static final String ALPHA2_IRAN = "IR";
    public static final String ALPHA2_IRAQ = "IQ";
    public static final String ALPHA2_NORTH_KOREA = "KP";
    public static final String ALPHA2_LIBYA = "LY";    
    public static final String ALPHA2_RWANDA = "RW";
    public static final String ALPHA2_SOUTH_GEORGIA = "GS";
    /**
     * "CD" is the case that actually returns in both lookups. ALPHA2_ZAIRE's label sits directly
     * above it with no return, so both codes give "DEMOCRATIC REPUBLIC OF THE CONGO" and "180".
     */
    public static final String ALPHA2_CONGO_DR = "CD";
    /**
     * "PS" is the last constant, and its case is the last in each switch: it gives "OCCUPIED
     * PALESTINIAN TERRITORY" and "275".
     */
    public static final String ALPHA2_PALESTINE = "PS";

    
    /**
     * Returns the country name for a two-letter code in capitals with words separated by spaces,
     * or null when no case matches. For example, "NZ" gives "NEW ZEALAND", "nz" gives null because
     * matching is case-sensitive, and "NZL" gives null because only the two-letter strings are
     * labels. A null argument throws NullPointerException at the intern call, before any matching
     * takes place.
     */
    public static String lookupCountryName(String alpha2Code) {
        // A Java string switch compares by content, checking the hash first and then equals, so
        // the interned copy and the original match the same cases. The intern call returns the
        // pooled instance of the same characters and dereferences the argument, which is why null
        // fails here.
        switch (alpha2Code.intern()) {
            // Each case returns directly, so no break statements are needed and no case falls into
            // the next. The only exception is the label grouped on purpose further down. Case
            // order has no effect on which one matches.
            case ALPHA2_ALGERIA: return "ALGERIA";
            case ALPHA2_BENIN: return "BENIN";
            case ALPHA2_BOTSWANA: return "BOTSWANA";
            case ALPHA2_BURKINA_FASO: return "BURKINA FASO";
            case ALPHA2_BURUNDI: return "BURUNDI";
            case ALPHA2_CAMEROON: return "CAMEROON";
            case ALPHA2_CAPE_VERDE: return "CAPE VERDE";
            case ALPHA2_CENTRAL_AFRICAN_REPUBLIC: return "CENTRAL AFRICAN REPUBLIC";
            case ALPHA2_CHAD: return "CHAD";
            case ALPHA2_COMOROS: return "COMOROS";
            case ALPHA2_CONGO: return "CONGO";
            // Returned names drop the punctuation found in the usual spellings. This one has no
            // apostrophe, and "GUINEA BISSAU" below has no hyphen, so callers comparing against
            // punctuated names must normalise them first.
            case ALPHA2_COTE_DIVOIRE: return "COTE DIVOIRE";
            case ALPHA2_DJIBOUTI: return "DJIBOUTI";
            case ALPHA2_EGYPT: return "EGYPT";
            case ALPHA2_EQUATORIAL_GUINEA: return "EQUATORIAL GUINEA";
            case ALPHA2_ERITREA: return "ERITREA";
            case ALPHA2_ETHIOPIA: return "ETHIOPIA";
            case ALPHA2_GABON: return "GABON";
            case ALPHA2_GAMBIA: return "GAMBIA";
            case ALPHA2_GHANA: return "GHANA";
            case ALPHA2_GUINEA: return "GUINEA";
            case ALPHA2_GUINEA_BISSAU: return "GUINEA BISSAU";
            case ALPHA2_KENYA: return "KENYA";            
            case ALPHA2_LESOTHO: return "LESOTHO";
            case ALPHA2_LIBERIA: return "LIBERIA";
            case ALPHA2_MADAGASCAR: return "MADAGASCAR";
            case ALPHA2_MALAWI: return "MALAWI";
            case ALPHA2_MALI: return "MALI";
            case ALPHA2_MAURITANIA: return "MAURITANIA";
            case ALPHA2_MAYOTTE: return "MAYOTTE";
            case ALPHA2_MOROCCO: return "MOROCCO";
            case ALPHA2_MOZAMBIQUE: return "MOZAMBIQUE";
            case ALPHA2_NAMIBIA: return "NAMIBIA";
            case ALPHA2_NIGER: return "NIGER";
            case ALPHA2_NIGERIA: return "NIGERIA";
            case ALPHA2_REUNION: return "REUNION";
            case ALPHA2_SAO_TOME_AND_PRINCIPE: return "SAO TOME AND PRINCIPE";
            case ALPHA2_SENEGAL: return "SENEGAL";
            case ALPHA2_SIERRA_LEONE: return "SIERRA LEONE";
            case ALPHA2_SOMALIA: return "SOMALIA";
            case ALPHA2_SOUTH_AFRICA: return "SOUTH AFRICA";
            // Saint is shortened to "ST" in the returned text here and for several Caribbean
            // entries. The identifier ALPHA2_SAINT_PIERRE_AND_MIQUELON also returns "ST PIERRE AND
            // MIQUELON".
            case ALPHA2_ST_HELENA: return "ST HELENA";
            case ALPHA2_SUDAN: return "SUDAN";
            case ALPHA2_SWAZILAND: return "SWAZILAND";
            case ALPHA2_TANZANIA: return "TANZANIA";
            case ALPHA2_TOGO: return "TOGO";
            case ALPHA2_TUNISIA: return "TUNISIA";
            case ALPHA2_UGANDA: return "UGANDA";
            case ALPHA2_WESTERN_SAHARA: return "WESTERN SAHARA";
            // This label has no statement, so control falls through to the next case's return.
            // "ZR" and "CD" therefore give the same string. Inserting a return or another case
            // between them would change that.
            case ALPHA2_ZAIRE: 
            case ALPHA2_CONGO_DR: return "DEMOCRATIC REPUBLIC OF THE CONGO";
            case ALPHA2_ZAMBIA: return "ZAMBIA";            
            case ALPHA2_ZIMBABWE: return "ZIMBABWE";

            // The blank line only separates groups of cases. Antarctica's case is part of the same
            // switch and is matched the same way as any other.
            case ALPHA2_ANTARCTICA: return "ANTARCTICA";            
            case ALPHA2_AFGHANISTAN: return "AFGHANISTAN";
            case ALPHA2_BANGLADESH: return "BANGLADESH";
            case ALPHA2_BHUTAN: return "BHUTAN";
            // The returned name can be longer than the identifier suggests: "BN" gives "BRUNEI
            // DARUSSALAM", not "BRUNEI".
            case ALPHA2_BRUNEI: return "BRUNEI DARUSSALAM";
            case ALPHA2_CAMBODIA: return "CAMBODIA";
            case ALPHA2_CHINA: return "CHINA";
            case ALPHA2_HONG_KONG: return "HONG KONG";
            case ALPHA2_INDIA: return "INDIA";
            case ALPHA2_INDONESIA: return "INDONESIA";
            case ALPHA2_JAPAN: return "JAPAN";
            case ALPHA2_KAZAKHSTAN: return "KAZAKHSTAN";
            case ALPHA2_KYRGYZSTAN: return "KYRGYZSTAN";            
            case ALPHA2_LAOS: return "LAOS";
            case ALPHA2_MACAU: return "MACAU";
            case ALPHA2_MALAYSIA: return "MALAYSIA";
            case ALPHA2_MALDIVES: return "MALDIVES";
            case ALPHA2_MONGOLIA: return "MONGOLIA";
            case ALPHA2_NEPAL: return "NEPAL";
            case ALPHA2_PAKISTAN: return "PAKISTAN";
            case ALPHA2_PHILIPPINES: return "PHILIPPINES";
            case ALPHA2_SOUTH_KOREA: return "REPUBLIC OF KOREA";
            // "RU" returns "RUSSIAN FEDERATION". Callers that compare returned names against short
            // forms such as "RUSSIA" will not find a match.
            case ALPHA2_RUSSIA: return "RUSSIAN FEDERATION";            
            case ALPHA2_SEYCHELLES: return "SEYCHELLES";
            case ALPHA2_SINGAPORE: return "SINGAPORE";
            case ALPHA2_SRI_LANKA: return "SRI LANKA";
            case ALPHA2_TAIWAN: return "TAIWAN";
            case ALPHA2_TAJIKISTAN: return "TAJIKISTAN";            
            case ALPHA2_THAILAND: return "THAILAND";
            case ALPHA2_TURKMENISTAN: return "TURKMENISTAN";
            case ALPHA2_UZBEKISTAN: return "UZBEKISTAN";
            // The returned name is split into two words, "VIET NAM", while the identifier spells
            // it as one.
            case ALPHA2_VIETNAM: return "VIET NAM";
            
            case ALPHA2_AMERICAN_SAMOA: return "AMERICAN SAMOA";
            case ALPHA2_AUSTRALIA: return "AUSTRALIA";
            // "FM" returns the longer form "FEDERATED STATES OF MICRONESIA" rather than the
            // identifier's single word.
            case ALPHA2_MICRONESIA: return "FEDERATED STATES OF MICRONESIA";
            case ALPHA2_FIJI: return "FIJI";
            case ALPHA2_FRENCH_POLYNESIA: return "FRENCH POLYNESIA";
            case ALPHA2_GUAM: return "GUAM";            
            case ALPHA2_KIRIBATI: return "KIRIBATI";
            case ALPHA2_MARSHALL_ISLANDS: return "MARSHALL ISLANDS";
            case ALPHA2_NAURU: return "NAURU";
            case ALPHA2_NEW_CALEDONIA: return "NEW CALEDONIA";
            case ALPHA2_NEW_ZEALAND: return "NEW ZEALAND";
            case ALPHA2_NORTHERN_MARIANA_ISLANDS: return "NORTHERN MARIANA ISLANDS";            
            case ALPHA2_PALAU: return "PALAU";
            case ALPHA2_PAPUA_NEW_GUINEA: return "PAPUA NEW GUINEA";
            case ALPHA2_PITCAIRN: return "PITCAIRN";
            case ALPHA2_SOLOMON_ISLANDS: return "SOLOMON ISLANDS";
            case ALPHA2_TONGA: return "TONGA";
            case ALPHA2_TUVALU: return "TUVALU";
            case ALPHA2_VANUATU: return "VANUATU";

            case ALPHA2_ANGUILLA:  return "ANGUILLA";
            case  ALPHA2_ANTIGUA_AND_BARBUDA: return "ANTIGUA AND BARBUDA";
            case ALPHA2_ARUBA: return "ARUBA";
            case ALPHA2_BAHAMAS: return "BAHAMAS";            
            case ALPHA2_BARBADOS: return "BARBADOS";
            case ALPHA2_BERMUDA: return "BERMUDA";
            case ALPHA2_CAYMAN_ISLANDS: return "CAYMAN ISLANDS";
            case ALPHA2_DOMINICA: return "DOMINICA";
            case ALPHA2_DOMINICAN_REPUBLIC: return "DOMINICAN REPUBLIC";
            case ALPHA2_GRENADA: return "GRENADA";
            case ALPHA2_GUADELOUPE: return "GUADELOUPE";
            case ALPHA2_HAITI: return "HAITI";            
            case ALPHA2_JAMAICA: return "JAMAICA";
            case ALPHA2_MARTINIQUE: return "MARTINIQUE";
            case ALPHA2_NETHERLANDS_ANTILLES:  return "NETHERLANDS ANTILLES";
            case ALPHA2_PUERTO_RICO: return "PUERTO RICO";
            case ALPHA2_ST_KITTS_AND_NEVIS:  return "ST KITTS AND NEVIS";
            case ALPHA2_ST_LUCIA: return "ST LUCIA";
            case ALPHA2_ST_VINCENT_AND_THE_GRENADINES: return "ST VINCENT AND THE GRENADINES";            
            case ALPHA2_TRINIDAD_AND_TOBAGO:   return "TRINIDAD AND TOBAGO";
            case ALPHA2_TURKS_AND_CAICOS_ISLANDS: return "TURKS AND CAICOS ISLANDS";
            // The returned text puts the qualifier last ("VIRGIN ISLANDS BRITISH"), the reverse of
            // the identifier's word order. Sorting by returned name keeps both Virgin Islands
            // entries next to each other.
            case ALPHA2_BRITISH_VIRGIN_ISLANDS: return "VIRGIN ISLANDS BRITISH";
            case ALPHA2_US_VIRGIN_ISLANDS: return "VIRGIN ISLANDS USA";
            
            case ALPHA2_BELIZE: return "BELIZE";
            case ALPHA2_COSTA_RICA: return "COSTA RICA";
            case ALPHA2_EL_SALVADOR: return "EL SALVADOR";            
            case ALPHA2_GUATEMALA: return "GUATEMALA";            
            case ALPHA2_HONDURAS: return "HONDURAS";
            case ALPHA2_NICARAGUA:  return "NICARAGUA";
            case ALPHA2_PANAMA: return "PANAMA";
            
            case ALPHA2_ALBANIA: return "ALBANIA";            
            case ALPHA2_ANDORRA: return "ANDORRA";            
            case ALPHA2_ARMENIA: return "ARMENIA";
            case ALPHA2_AUSTRIA: return "AUSTRIA";            
            case ALPHA2_AZERBAIJAN: return "AZERBAIJAN";
            case ALPHA2_BELARUS: return "BELARUS";
            case ALPHA2_BELGIUM: return "BELGIUM";
            case ALPHA2_BULGARIA: return "BULGARIA";            
            case ALPHA2_CROATIA: return "CROATIA";
            case ALPHA2_CYPRUS: return "CYPRUS";
            case ALPHA2_CZECH_REPUBLIC: return "CZECH REPUBLIC";
            case ALPHA2_DENMARK: return "DENMARK";
            case ALPHA2_ESTONIA: return "ESTONIA";            
            case ALPHA2_FAROE_ISLANDS: return "FAROE ISLANDS";
            case ALPHA2_FINLAND: return "FINLAND";
            case ALPHA2_FRANCE: return "FRANCE";            
            case ALPHA2_GEORGIA: return "GEORGIA";
            case ALPHA2_GERMANY: return "GERMANY";
            case ALPHA2_GIBRALTAR: return "GIBRALTAR";
            case ALPHA2_GREECE: return "GREECE";            
            case ALPHA2_GREENLAND: return "GREENLAND";
            case ALPHA2_HUNGARY: return "HUNGARY";
            case ALPHA2_ICELAND: return "ICELAND";
            case ALPHA2_IRELAND: return "IRELAND";            
            case ALPHA2_ITALY: return "ITALY";
            case ALPHA2_LATVIA: return "LATVIA";
            case ALPHA2_LIECHTENSTEIN: return "LIECHTENSTEIN";            
            case ALPHA2_LITHUANIA: return "LITHUANIA";
            case ALPHA2_LUXEMBOURG: return "LUXEMBOURG";
            case ALPHA2_MALTA: return "MALTA";            
            case ALPHA2_METROPOLITAN_FRANCE: return "METROPOLITAN FRANCE";
            case ALPHA2_MOLDOVA: return "MOLDOVA";
            case ALPHA2_NETHERLANDS: return "NETHERLANDS";
            case ALPHA2_NORWAY: return "NORWAY";            
            case ALPHA2_POLAND: return "POLAND";
            case ALPHA2_PORTUGAL: return "PORTUGAL";
            case ALPHA2_ROMANIA: return "ROMANIA";
            case ALPHA2_SLOVAKIA: return "SLOVAKIA";            
            case ALPHA2_SLOVENIA: return "SLOVENIA";
            case ALPHA2_SPAIN: return "SPAIN";
            case ALPHA2_SVALBARD_AND_JAN_MAYEN:  return "SVALBARD AND JAN MAYEN ISLANDS";
            case ALPHA2_SWEDEN: return "SWEDEN";            
            case ALPHA2_SWITZERLAND: return "SWITZERLAND";            
            // "MK" returns "REPUBLIC OF MACEDONIA"; the extra space before return is layout only.
            case ALPHA2_MACEDONIA:  return "REPUBLIC OF MACEDONIA";
            case ALPHA2_TURKEY: return "TURKEY";
            case ALPHA2_UKRAINE: return "UKRAINE";            
            case ALPHA2_UNITED_KINGDOM: return "UNITED KINGDOM";
            // "VA" returns "VATICAN CITY STATE", adding a word beyond the identifier.
            case ALPHA2_VATICAN_CITY: return "VATICAN CITY STATE";
            case ALPHA2_YUGOSLAVIA: return "YUGOSLAVIA";
            
            case ALPHA2_ISRAEL: return "ISRAEL";
            case ALPHA2_JORDAN: return "JORDAN";
            case ALPHA2_KUWAIT: return "KUWAIT";
            case ALPHA2_LEBANON: return "LEBANON";
            case ALPHA2_OMAN: return "OMAN";            
            case ALPHA2_QATAR: return "QATAR";
            case ALPHA2_SAUDI_ARABIA: return "SAUDI ARABIA";
            case ALPHA2_SYRIA: return "SYRIA";
            case ALPHA2_UNITED_ARAB_EMIRATES: return "UNITED ARAB EMIRATES";            
            case ALPHA2_YEMEN: return "YEMEN";
            
            case ALPHA2_CANADA: return "CANADA";
            case ALPHA2_MEXICO: return "MEXICO";
            // "US" returns the full form "UNITED STATES OF AMERICA", not the identifier's "UNITED
            // STATES".
            case ALPHA2_UNITED_STATES: return "UNITED STATES OF AMERICA";
            
            case ALPHA2_ARGENTINA: return "ARGENTINA";            
            case ALPHA2_BOLIVIA: return "BOLIVIA";
            case ALPHA2_BRAZIL: return "BRAZIL";
            case ALPHA2_CHILE: return "CHILE";
            case ALPHA2_COLOMBIA: return "COLOMBIA";
            case ALPHA2_ECUADOR: return "EQUADOR";
            case ALPHA2_FALKLAND_ISLANDS: return "FALKLAND ISLANDS";
            case ALPHA2_FRENCH_GUIANA: return "FRENCH GUIANA";            
            case ALPHA2_GUYANA: return "GUYANA";
            case ALPHA2_PARAGUAY: return "PARAGUAY";
            case ALPHA2_PERU: return "PERU";
            case ALPHA2_SURINAME: return "SURINAME";
            case ALPHA2_URUGUAY: return "URUGUAY";
            case ALPHA2_VENEZUELA: return "VENEZUELA";

            case ALPHA2_BAHRAIN: return "BAHRAIN";
            case ALPHA2_BOUVET_ISLAND: return "BOUVET ISLANDS";            
            case ALPHA2_BRITISH_INDIAN_OCEAN_TERRITORY: return "BRITISH INDIAN OCEAN TERRITORY";
            case ALPHA2_CHRISTMAS_ISLAND: return "CHRISTMAS ISLANDS";            
            // The name is given without parentheses as "COCOS KEELING ISLANDS".
            case ALPHA2_COCOS_ISLANDS: return "COCOS KEELING ISLANDS";
            case ALPHA2_COOK_ISLAND: return "COOK ISLAND";
            case ALPHA2_EAST_TIMOR: return "EAST TIMOR";
            case ALPHA2_FRENCH_SOUTHERN_TERRITORIES: return "FRENCH SOUTHERN TERRITORIES";            
            // "HM" returns "HEARD AND MCDONALD ISLANDS", which names more than the identifier
            // ALPHA2_HEARD_ISLAND does.
            case ALPHA2_HEARD_ISLAND: return "HEARD AND MCDONALD ISLANDS"; 
            case ALPHA2_MAURITIUS:  return "MAURITIUS";
            case ALPHA2_MONACO: return "MONACO";        
            case ALPHA2_MONTSERRAT: return "MONTSERRAT";
            case ALPHA2_MYANMAR: return "MYANMAR";
            case ALPHA2_NIUE: return "NIUE";
            case ALPHA2_NORFOLK_ISLAND: return "NORFOLK ISLAND";
            case ALPHA2_SAMOA: return "SAMOA";            
            case ALPHA2_SAN_MARINO: return "SAN MARINO";            
            case ALPHA2_SAINT_PIERRE_AND_MIQUELON: return "ST PIERRE AND MIQUELON";
            case ALPHA2_TOKELAU: return "TOKELAU";
            case ALPHA2_US_MINOR_OUTLYING_ISLANDS: return "UNITED STATES MINOR OUTLYING ISLANDS";
            case ALPHA2_WALLIS_AND_FUTUNA: return "WALLIS AND FUTUNA ISLANDS";

            case ALPHA2_ANGOLA: return "ANGOLA"; 
            case ALPHA2_BOSNIA_AND_HERZEGOVINA: return "BOSNIA AND HERZEGOWNA"; 
            case ALPHA2_CUBA: return "CUBA"; 
            // "IR" returns "ISLAMIC REPUBLIC OF IRAN", with the descriptive part placed first.
            case ALPHA2_IRAN: return "ISLAMIC REPUBLIC OF IRAN";  
            case ALPHA2_IRAQ: return "IRAQ"; 
            // "KP" returns "DEMOCRATIC PEOPLES REPUBLIC OF KOREA", written without an apostrophe,
            // which sets it apart from "REPUBLIC OF KOREA" for "KR".
            case ALPHA2_NORTH_KOREA: return "DEMOCRATIC PEOPLES REPUBLIC OF KOREA";
            // "LY" returns "LIBYAN ARAB JAMAHIRIYA" rather than the identifier's "LIBYA".
            case ALPHA2_LIBYA: return "LIBYAN ARAB JAMAHIRIYA";
            case ALPHA2_RWANDA: return "RWANDA";    
            case ALPHA2_SOUTH_GEORGIA: return "SOUTH GEORGIA AND THE SOUTH SANDWICH ISLANDS";
            case ALPHA2_PALESTINE: return "OCCUPIED PALESTINIAN TERRITORY"; 
        }
        // Reached only when no case matched: lower-case or mixed-case input, codes of the wrong
        // length, or two letters with no constant. Callers must check for null before using the
        // result.
        return null;
    }
    
    /**
     * Returns a three-character string of digits for a two-letter code, or null when no case
     * matches. The result is a String so leading zeros survive: "AF" gives "004", which
     * Integer.parseInt would turn into 4. As in lookupCountryName, a null argument throws
     * NullPointerException at the intern call, and matching is case-sensitive.
     */
    public static String lookupNumericCode(String alpha2Code) {
        // This switch repeats the label set of the name lookup but keeps its own cases. A code
        // added to one method is not known to the other until a case is added there too.
        switch (alpha2Code.intern()) {
            // Values below 100 are padded to three digits, as with "012" here. Callers that format
            // or compare the codes should keep them as strings of length three.
            case ALPHA2_ALGERIA: return "012";
            case ALPHA2_BENIN: return "204";
            case ALPHA2_BOTSWANA: return "072";
            case ALPHA2_BURKINA_FASO: return "854";
            case ALPHA2_BURUNDI: return "108";
            case ALPHA2_CAMEROON: return "120";
            case ALPHA2_CAPE_VERDE: return "132";
            case ALPHA2_CENTRAL_AFRICAN_REPUBLIC: return "140";
            case ALPHA2_CHAD: return "148";
            case ALPHA2_COMOROS: return "174";
            case ALPHA2_CONGO: return "178";
            case ALPHA2_COTE_DIVOIRE: return "384";
            case ALPHA2_DJIBOUTI: return "262";
            case ALPHA2_EGYPT: return "818";
            case ALPHA2_EQUATORIAL_GUINEA: return "226";
            case ALPHA2_ERITREA: return "232";
            case ALPHA2_ETHIOPIA: return "231";
            case ALPHA2_GABON: return "266";
            case ALPHA2_GAMBIA: return "270";
            case ALPHA2_GHANA: return "288";
            case ALPHA2_GUINEA: return "324";
            case ALPHA2_GUINEA_BISSAU: return "624";
            case ALPHA2_KENYA: return "404";            
            case ALPHA2_LESOTHO: return "426";
            case ALPHA2_LIBERIA: return "430";
            case ALPHA2_MADAGASCAR: return "450";
            case ALPHA2_MALAWI: return "454";
            case ALPHA2_MALI: return "466";
            case ALPHA2_MAURITANIA: return "478";
            case ALPHA2_MAYOTTE: return "175";
            case ALPHA2_MOROCCO: return "504";
            case ALPHA2_MOZAMBIQUE: return "508";
            case ALPHA2_NAMIBIA: return "516";
            case ALPHA2_NIGER: return "562";
            case ALPHA2_NIGERIA: return "566";
            case ALPHA2_REUNION: return "638";
            case ALPHA2_SAO_TOME_AND_PRINCIPE: return "678";
            case ALPHA2_SENEGAL: return "686";
            case ALPHA2_SIERRA_LEONE: return "694";
            case ALPHA2_SOMALIA: return "706";
            case ALPHA2_SOUTH_AFRICA: return "710";
            case ALPHA2_ST_HELENA: return "654";
            case ALPHA2_SUDAN: return "736";
            case ALPHA2_SWAZILAND: return "748";
            case ALPHA2_TANZANIA: return "834";
            case ALPHA2_TOGO: return "768";
            case ALPHA2_TUNISIA: return "788";
            case ALPHA2_UGANDA: return "800";
            case ALPHA2_WESTERN_SAHARA: return "732";
            // Like in the name lookup, this label falls through to the next return, so "ZR" and
            // "CD" both give "180".
            case ALPHA2_ZAIRE:
            case ALPHA2_CONGO_DR: return "180";
            case ALPHA2_ZAMBIA: return "894";
            case ALPHA2_ZIMBABWE: return "716";

            // Two more padded values: "AQ" gives "010" and "AF" gives "004". Each has two leading
            // zeros that an integer would lose.
            case ALPHA2_ANTARCTICA: return "010";            
            case ALPHA2_AFGHANISTAN: return "004";
            case ALPHA2_BANGLADESH: return "050";
            case ALPHA2_BHUTAN: return "064";
            case ALPHA2_BRUNEI: return "096";
            case ALPHA2_CAMBODIA: return "116";
            case ALPHA2_CHINA: return "156";
            case ALPHA2_HONG_KONG: return "344";
            case ALPHA2_INDIA: return "356";
            case ALPHA2_INDONESIA: return "360";
            case ALPHA2_JAPAN: return "392";
            case ALPHA2_KAZAKHSTAN: return "398";
            case ALPHA2_KYRGYZSTAN: return "417";
            case ALPHA2_LAOS: return "418";
            // The unusual spacing around the colon is only formatting. The case still matches "MO"
            // and returns "446".
            case ALPHA2_MACAU :return "446";
            case ALPHA2_MALAYSIA: return "458";
            case ALPHA2_MALDIVES: return "462";
            case ALPHA2_MONGOLIA: return "496";
            case ALPHA2_NEPAL: return "524";
            case ALPHA2_PAKISTAN: return "586";
            case ALPHA2_PHILIPPINES: return "608";
            case ALPHA2_SOUTH_KOREA: return "410";
            case ALPHA2_RUSSIA: return "643";
            case ALPHA2_SEYCHELLES: return "690";
            case ALPHA2_SINGAPORE: return "702";
            case ALPHA2_SRI_LANKA: return "144";
            case ALPHA2_TAIWAN: return "158";
            case ALPHA2_TAJIKISTAN: return "762";
            case ALPHA2_THAILAND: return "764";
            case ALPHA2_TURKMENISTAN: return "795";
            case ALPHA2_UZBEKISTAN: return "860";
            case ALPHA2_VIETNAM: return "704";
            
            case ALPHA2_AMERICAN_SAMOA: return "016";
            case ALPHA2_AUSTRALIA: return "036";
            case ALPHA2_MICRONESIA: return "583";
            case ALPHA2_FIJI: return "242";
            case ALPHA2_FRENCH_POLYNESIA: return "258";
            case ALPHA2_GUAM: return "316";            
            case ALPHA2_KIRIBATI: return "296";
            case ALPHA2_MARSHALL_ISLANDS: return "584";
            case ALPHA2_NAURU: return "520";
            case ALPHA2_NEW_CALEDONIA: return "540";
            case ALPHA2_NEW_ZEALAND: return "554";
            case ALPHA2_NORTHERN_MARIANA_ISLANDS: return "580";            
            case ALPHA2_PALAU: return "585";
            case ALPHA2_PAPUA_NEW_GUINEA: return "598";
            case ALPHA2_PITCAIRN: return "612";
            // "SB" gives "090". The result is a string, so it compares equal to "090" and not to
            // "90".
            case ALPHA2_SOLOMON_ISLANDS: return "090";
            case ALPHA2_TONGA: return "776";
            case ALPHA2_TUVALU: return "798";
            case ALPHA2_VANUATU: return "548";

            case ALPHA2_ANGUILLA:  return "660";
            // The doubled space after case is only formatting; "AG" returns "028".
            case  ALPHA2_ANTIGUA_AND_BARBUDA: return "028";
            case ALPHA2_ARUBA: return "533";
            case ALPHA2_BAHAMAS: return "044";            
            case ALPHA2_BARBADOS: return "052";
            case ALPHA2_BERMUDA: return "060";
            case ALPHA2_CAYMAN_ISLANDS: return "136";
            case ALPHA2_DOMINICA: return "212";
            case ALPHA2_DOMINICAN_REPUBLIC: return "214";
            case ALPHA2_GRENADA: return "308";
            case ALPHA2_GUADELOUPE: return "312";
            case ALPHA2_HAITI: return "332";            
            case ALPHA2_JAMAICA: return "388";
            case ALPHA2_MARTINIQUE: return "474";
            case ALPHA2_NETHERLANDS_ANTILLES:  return "530";
            case ALPHA2_PUERTO_RICO: return "630";
            case ALPHA2_ST_KITTS_AND_NEVIS:  return "659";
            case ALPHA2_ST_LUCIA: return "662";
            case ALPHA2_ST_VINCENT_AND_THE_GRENADINES: return "670";            
            case ALPHA2_TRINIDAD_AND_TOBAGO:   return "780";
            case ALPHA2_TURKS_AND_CAICOS_ISLANDS: return "796";
            case ALPHA2_BRITISH_VIRGIN_ISLANDS: return "092";
            // The two Virgin Islands codes give unrelated numeric codes, "092" for "VG" and "850"
            // for "VI", so neither can be derived from the other.
            case ALPHA2_US_VIRGIN_ISLANDS: return "850";
            
            case ALPHA2_BELIZE: return "084";
            case ALPHA2_COSTA_RICA: return "188";
            case ALPHA2_EL_SALVADOR: return "222";            
            case ALPHA2_GUATEMALA: return "320";            
            case ALPHA2_HONDURAS: return "340";
            case ALPHA2_NICARAGUA:  return "558";
            case ALPHA2_PANAMA: return "591";
            
            case ALPHA2_ALBANIA: return "008";            
            case ALPHA2_ANDORRA: return "020";            
            case ALPHA2_ARMENIA: return "051";
            case ALPHA2_AUSTRIA: return "040";            
            case ALPHA2_AZERBAIJAN: return "031";
            case ALPHA2_BELARUS: return "112";
            case ALPHA2_BELGIUM: return "056";
            case ALPHA2_BULGARIA: return "100";            
            case ALPHA2_CROATIA: return "191";
            case ALPHA2_CYPRUS: return "196";
            case ALPHA2_CZECH_REPUBLIC: return "203";
            case ALPHA2_DENMARK: return "208";
            case ALPHA2_ESTONIA: return "233";            
            case ALPHA2_FAROE_ISLANDS: return "234";
            case ALPHA2_FINLAND: return "246";
            case ALPHA2_FRANCE: return "250";            
            case ALPHA2_GEORGIA: return "268";
            case ALPHA2_GERMANY: return "276";
            case ALPHA2_GIBRALTAR: return "292";
            case ALPHA2_GREECE: return "300";            
            case ALPHA2_GREENLAND: return "304";
            case ALPHA2_HUNGARY: return "348";
            case ALPHA2_ICELAND: return "352";
            case ALPHA2_IRELAND: return "372";            
            case ALPHA2_ITALY: return "380";
            case ALPHA2_LATVIA: return "428";
            case ALPHA2_LIECHTENSTEIN: return "438";            
            case ALPHA2_LITHUANIA: return "440";
            case ALPHA2_LUXEMBOURG: return "442";
            case ALPHA2_MALTA: return "470";            
            // "FX" returns "249", one below the "250" returned for "FR" a few cases above. The two
            // codes stay distinct in this lookup as they do in the name lookup.
            case ALPHA2_METROPOLITAN_FRANCE: return "249";
            case ALPHA2_MOLDOVA: return "498";
            case ALPHA2_NETHERLANDS: return "528";
            case ALPHA2_NORWAY: return "578";            
            case ALPHA2_POLAND: return "616";
            case ALPHA2_PORTUGAL: return "620";
            case ALPHA2_ROMANIA: return "642";
            case ALPHA2_SLOVAKIA: return "703";            
            case ALPHA2_SLOVENIA: return "705";
            case ALPHA2_SPAIN: return "724";
            case ALPHA2_SVALBARD_AND_JAN_MAYEN:  return "744";
            case ALPHA2_SWEDEN: return "752";            
            case ALPHA2_SWITZERLAND: return "756";            
            case ALPHA2_MACEDONIA:  return "807";
            case ALPHA2_TURKEY: return "792";
            case ALPHA2_UKRAINE: return "804";            
            case ALPHA2_UNITED_KINGDOM: return "826";
            case ALPHA2_VATICAN_CITY: return "336";
            case ALPHA2_YUGOSLAVIA: return "891";
            
            case ALPHA2_ISRAEL: return "376";
            case ALPHA2_JORDAN: return "400";
            case ALPHA2_KUWAIT: return "414";
            case ALPHA2_LEBANON: return "422";
            case ALPHA2_OMAN: return "512";            
            case ALPHA2_QATAR: return "634";
            case ALPHA2_SAUDI_ARABIA: return "682";
            case ALPHA2_SYRIA: return "760";
            case ALPHA2_UNITED_ARAB_EMIRATES: return "784";            
            case ALPHA2_YEMEN: return "887";
            
            case ALPHA2_CANADA: return "124";
            case ALPHA2_MEXICO: return "484";
            // "US" returns "840". Comparing this against an int 840 needs explicit parsing, since
            // the method returns text.
            case ALPHA2_UNITED_STATES: return "840";
            
            case ALPHA2_ARGENTINA: return "032";            
            case ALPHA2_BOLIVIA: return "068";
            case ALPHA2_BRAZIL: return "076";
            case ALPHA2_CHILE: return "152";
            case ALPHA2_COLOMBIA: return "170";
            case ALPHA2_ECUADOR: return "218";
            case ALPHA2_FALKLAND_ISLANDS: return "238";
            case ALPHA2_FRENCH_GUIANA: return "254";            
            case ALPHA2_GUYANA: return "328";
            case ALPHA2_PARAGUAY: return "600";
            case ALPHA2_PERU: return "604";
            case ALPHA2_SURINAME: return "740";
            case ALPHA2_URUGUAY: return "858";
            case ALPHA2_VENEZUELA: return "862";

            case ALPHA2_BAHRAIN: return "048";
            case ALPHA2_BOUVET_ISLAND: return "074";            
            case ALPHA2_BRITISH_INDIAN_OCEAN_TERRITORY: return "086";
            case ALPHA2_CHRISTMAS_ISLAND: return "162";            
            case ALPHA2_COCOS_ISLANDS: return "166";
            case ALPHA2_COOK_ISLAND: return "184";
            case ALPHA2_EAST_TIMOR: return "626";
            case ALPHA2_FRENCH_SOUTHERN_TERRITORIES: return "260";
            case ALPHA2_HEARD_ISLAND: return "334";
            case ALPHA2_MAURITIUS:  return "480";
            case ALPHA2_MONACO: return "492";            
            case ALPHA2_MONTSERRAT: return "500";
            case ALPHA2_MYANMAR: return "104";
            case ALPHA2_NIUE: return "570";
            case ALPHA2_NORFOLK_ISLAND: return "574";
            case ALPHA2_SAMOA: return "882";
            case ALPHA2_SAN_MARINO: return "674";            
            case ALPHA2_SAINT_PIERRE_AND_MIQUELON: return "666";
            case ALPHA2_TOKELAU: return "772";
            case ALPHA2_US_MINOR_OUTLYING_ISLANDS: return "581";            
            // "WF" returns "876"; the trailing spaces on nearby lines are only layout.
            case ALPHA2_WALLIS_AND_FUTUNA: return "876";

            case ALPHA2_ANGOLA: return "024";
            case ALPHA2_BOSNIA_AND_HERZEGOVINA: return "070";
            case ALPHA2_CUBA: return "192";
            case ALPHA2_IRAN: return "364";
            case ALPHA2_IRAQ: return "368";
            case ALPHA2_NORTH_KOREA: return "408";            
            case ALPHA2_LIBYA: return "434";            
            case ALPHA2_RWANDA: return "646";
            case ALPHA2_SOUTH_GEORGIA: return "239";            
            // Last case of the switch: "PS" returns "275". Like every other case it returns
            // directly, so control leaves the method here.
            case ALPHA2_PALESTINE: return "275";
        }
        // Reached for any code with no case above, with the same rules as the name lookup's
        // fallback. Callers get null, not an empty or placeholder string.
        return null;
    }
    
    // Returns true if and only if the code is known
    public static boolean isKnownCode(String alpha2Code) {
        // Interns the code and dereferences it, so a null argument throws NullPointerException
        // rather than returning false. Matching is by exact content and case: "GB" gives true,
        // while "gb" and "UK" give false.
        switch (alpha2Code.intern()) {
            // Many labels are stacked on each line, and none has a statement until the single
            // return true at the end. Any label that matches falls through to it. Label order and
            // line breaks do not affect the result.
            case ALPHA2_ALGERIA: case ALPHA2_BENIN: case ALPHA2_BOTSWANA: case ALPHA2_BURKINA_FASO:  case ALPHA2_BURUNDI: case ALPHA2_CAMEROON:  case ALPHA2_CAPE_VERDE:
            case ALPHA2_CENTRAL_AFRICAN_REPUBLIC: case ALPHA2_CHAD: case ALPHA2_COMOROS: case ALPHA2_CONGO: case ALPHA2_COTE_DIVOIRE: case ALPHA2_DJIBOUTI: case ALPHA2_EGYPT:
            case ALPHA2_EQUATORIAL_GUINEA: case ALPHA2_ERITREA:  case  ALPHA2_ETHIOPIA: case ALPHA2_GABON: case ALPHA2_GAMBIA: case ALPHA2_GHANA: case ALPHA2_GUINEA:
            case ALPHA2_GUINEA_BISSAU: case ALPHA2_KENYA: case ALPHA2_LESOTHO: case ALPHA2_LIBERIA: case ALPHA2_MADAGASCAR: case ALPHA2_MALAWI: case ALPHA2_MALI:
            case ALPHA2_MAURITANIA: case ALPHA2_MAYOTTE: case ALPHA2_MOROCCO: case ALPHA2_MOZAMBIQUE: case ALPHA2_NAMIBIA: case ALPHA2_NIGER: case ALPHA2_NIGERIA: case ALPHA2_REUNION: 
            case ALPHA2_SAO_TOME_AND_PRINCIPE: case ALPHA2_SENEGAL: case ALPHA2_SIERRA_LEONE: case ALPHA2_SOMALIA: case ALPHA2_SOUTH_AFRICA: case ALPHA2_ST_HELENA: case ALPHA2_SUDAN:
            // Unlike the two lookups, "ZR" and "CD" are simply listed side by side here. Both
            // labels lead to the same return true, so no return belongs between them.
            case ALPHA2_SWAZILAND: case ALPHA2_TANZANIA: case ALPHA2_TOGO: case ALPHA2_TUNISIA: case ALPHA2_UGANDA: case ALPHA2_WESTERN_SAHARA: case ALPHA2_ZAMBIA: case ALPHA2_ZAIRE:
            case ALPHA2_CONGO_DR: case ALPHA2_ZIMBABWE:
            case ALPHA2_ANTARCTICA: case ALPHA2_AFGHANISTAN: case ALPHA2_BANGLADESH: case ALPHA2_BHUTAN: case ALPHA2_BRUNEI: case ALPHA2_CAMBODIA: case ALPHA2_CHINA: case ALPHA2_HONG_KONG:
            case ALPHA2_INDIA: case ALPHA2_INDONESIA: case ALPHA2_JAPAN: case ALPHA2_KAZAKHSTAN: case ALPHA2_KYRGYZSTAN: case ALPHA2_LAOS: case ALPHA2_MACAU: case ALPHA2_MALAYSIA: 
            case ALPHA2_MALDIVES: case ALPHA2_MONGOLIA: case ALPHA2_NEPAL: case ALPHA2_PAKISTAN: case ALPHA2_PHILIPPINES: case ALPHA2_SOUTH_KOREA: case ALPHA2_RUSSIA: case ALPHA2_SEYCHELLES:
            case ALPHA2_SINGAPORE: case ALPHA2_SRI_LANKA: case ALPHA2_TAIWAN: case ALPHA2_TAJIKISTAN: case ALPHA2_THAILAND: case ALPHA2_TURKMENISTAN: case ALPHA2_UZBEKISTAN: case ALPHA2_VIETNAM: 
            case ALPHA2_AMERICAN_SAMOA: case ALPHA2_AUSTRALIA: case ALPHA2_MICRONESIA: case ALPHA2_FIJI: case ALPHA2_FRENCH_POLYNESIA:case ALPHA2_GUAM: case ALPHA2_KIRIBATI:
            case ALPHA2_MARSHALL_ISLANDS: case ALPHA2_NAURU: case ALPHA2_NEW_CALEDONIA: case ALPHA2_NEW_ZEALAND: case ALPHA2_NORTHERN_MARIANA_ISLANDS: case ALPHA2_PALAU: case ALPHA2_PAPUA_NEW_GUINEA: 
            case ALPHA2_PITCAIRN: case ALPHA2_SOLOMON_ISLANDS: case ALPHA2_TONGA: case ALPHA2_TUVALU: case ALPHA2_VANUATU:
            case ALPHA2_ANGUILLA: case ALPHA2_ANTIGUA_AND_BARBUDA: case ALPHA2_ARUBA: case ALPHA2_BAHAMAS:  case ALPHA2_BARBADOS: case ALPHA2_BERMUDA: case ALPHA2_CAYMAN_ISLANDS:
            case ALPHA2_DOMINICA: case ALPHA2_DOMINICAN_REPUBLIC: case ALPHA2_GRENADA: case ALPHA2_GUADELOUPE: case ALPHA2_HAITI:  case ALPHA2_JAMAICA: case ALPHA2_MARTINIQUE:
            case ALPHA2_NETHERLANDS_ANTILLES:   case ALPHA2_PUERTO_RICO: case ALPHA2_ST_KITTS_AND_NEVIS: case ALPHA2_ST_LUCIA:  case ALPHA2_ST_VINCENT_AND_THE_GRENADINES: case ALPHA2_TRINIDAD_AND_TOBAGO:
            case ALPHA2_TURKS_AND_CAICOS_ISLANDS: case ALPHA2_BRITISH_VIRGIN_ISLANDS: case ALPHA2_US_VIRGIN_ISLANDS:
            case ALPHA2_BELIZE: case ALPHA2_COSTA_RICA: case ALPHA2_EL_SALVADOR:  case  ALPHA2_GUATEMALA: case ALPHA2_HONDURAS: case ALPHA2_NICARAGUA: case ALPHA2_PANAMA:
            // A code is reported as known only if its constant appears among these labels. Adding
            // a constant and a lookup case without adding its label here leaves isKnownCode
            // returning false for that code.
            case ALPHA2_ALBANIA: case ALPHA2_ANDORRA: case ALPHA2_ARMENIA: case ALPHA2_AUSTRIA: case ALPHA2_AZERBAIJAN:
            case ALPHA2_BELARUS: case ALPHA2_BELGIUM: case ALPHA2_BULGARIA: case ALPHA2_CROATIA:  case ALPHA2_CYPRUS:  case ALPHA2_CZECH_REPUBLIC: case ALPHA2_DENMARK:
            case ALPHA2_ESTONIA: case ALPHA2_FAROE_ISLANDS: case ALPHA2_FINLAND: case ALPHA2_FRANCE: case ALPHA2_GEORGIA: case ALPHA2_GERMANY: case ALPHA2_GIBRALTAR: 
            case ALPHA2_GREECE: case ALPHA2_GREENLAND: case ALPHA2_HUNGARY: case ALPHA2_ICELAND:  case ALPHA2_IRELAND: case ALPHA2_ITALY:case ALPHA2_LATVIA: case ALPHA2_LIECHTENSTEIN:
            case ALPHA2_LITHUANIA: case ALPHA2_LUXEMBOURG: case ALPHA2_MALTA: case ALPHA2_METROPOLITAN_FRANCE: case ALPHA2_MOLDOVA: case ALPHA2_NORWAY: case ALPHA2_POLAND:
            case ALPHA2_PORTUGAL: case ALPHA2_ROMANIA: case ALPHA2_SLOVAKIA: case ALPHA2_SLOVENIA: case ALPHA2_SPAIN: case ALPHA2_SVALBARD_AND_JAN_MAYEN: case ALPHA2_SWEDEN:
            // The order inside this line differs from the declaration order ("NL" after "MK", "UA"
            // after "GB"). That is harmless, because the switch matches on value, not position.
            case ALPHA2_SWITZERLAND: case ALPHA2_MACEDONIA: case ALPHA2_NETHERLANDS: case ALPHA2_TURKEY:  case ALPHA2_UNITED_KINGDOM:  case ALPHA2_UKRAINE: case ALPHA2_VATICAN_CITY:
            case ALPHA2_YUGOSLAVIA: case ALPHA2_ISRAEL: case ALPHA2_JORDAN:case ALPHA2_KUWAIT: case ALPHA2_LEBANON: case ALPHA2_OMAN: case ALPHA2_QATAR: case ALPHA2_SAUDI_ARABIA:
            // The North American codes sit on this line after the Middle East ones, which again
            // shows that only membership in the label set matters here.
            case ALPHA2_SYRIA: case ALPHA2_UNITED_ARAB_EMIRATES: case ALPHA2_YEMEN: case ALPHA2_MEXICO: case ALPHA2_UNITED_STATES: case ALPHA2_CANADA: 
            case ALPHA2_ARGENTINA: case ALPHA2_BOLIVIA: case ALPHA2_BRAZIL: case ALPHA2_CHILE: case ALPHA2_COLOMBIA: case ALPHA2_ECUADOR: case ALPHA2_FALKLAND_ISLANDS: case ALPHA2_FRENCH_GUIANA:
            case ALPHA2_GUYANA: case ALPHA2_PARAGUAY: case ALPHA2_PERU: case ALPHA2_SURINAME:  case ALPHA2_URUGUAY: case ALPHA2_VENEZUELA:
            case ALPHA2_BAHRAIN: case ALPHA2_BOUVET_ISLAND: case ALPHA2_BRITISH_INDIAN_OCEAN_TERRITORY:
            case ALPHA2_CHRISTMAS_ISLAND: case ALPHA2_COCOS_ISLANDS: case ALPHA2_COOK_ISLAND: case ALPHA2_EAST_TIMOR: case ALPHA2_FRENCH_SOUTHERN_TERRITORIES: case ALPHA2_HEARD_ISLAND: case ALPHA2_MAURITIUS: case ALPHA2_MONACO: case ALPHA2_MONTSERRAT:
            case ALPHA2_MYANMAR: case ALPHA2_NIUE: case ALPHA2_NORFOLK_ISLAND: case ALPHA2_SAMOA: case ALPHA2_SAN_MARINO: case ALPHA2_SAINT_PIERRE_AND_MIQUELON: case ALPHA2_TOKELAU: case ALPHA2_US_MINOR_OUTLYING_ISLANDS: case ALPHA2_WALLIS_AND_FUTUNA: 
            // Last group of labels, covering the constants declared after the "Other" block. Its
            // trailing spaces are layout only.
            case ALPHA2_ANGOLA: case ALPHA2_BOSNIA_AND_HERZEGOVINA: case ALPHA2_CUBA: case ALPHA2_IRAN: case ALPHA2_IRAQ: case ALPHA2_NORTH_KOREA: case ALPHA2_LIBYA: case ALPHA2_RWANDA: case ALPHA2_SOUTH_GEORGIA: case ALPHA2_PALESTINE:                           
                // Shared exit for every label above. Reaching it means the interned code equals
                // one of the listed constants.
                return true;
            default:
                // Taken for every string not listed above, including lower-case forms and codes of
                // other lengths. It returns false rather than throwing.
                return false;
        }
    }
    
}
