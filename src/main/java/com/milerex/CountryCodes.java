/*
 * Maps two-letter country codes to upper-case display names and to three-digit numeric codes.
 * Public string constants hold the letter codes; the region headings only group the declarations.
 * getCountry and getNumericCountryCode each intern the caller's code, then test it against those
 * constants by reference, top to bottom, and return the value of the first match or null when
 * nothing matches. isValidCountryCode is built on getCountry, so a code counts as valid exactly
 * when getCountry can name it. The class keeps no other state, so the three methods can be called
 * in any order.
 */
package com.milerex;

/**
 * Every field is a public static final String with a literal initializer, which makes it a
 * compile-time constant that the compiler copies into any class that reads it. Changing a value
 * therefore needs those callers recompiled too. Adding a country takes three edits: a constant
 * here, a branch in getCountry and a branch in getNumericCountryCode. If the last two are not both
 * added, a code can get a name but no numeric code, or the other way round.
 */
public class CountryCodes {

	// Africa

	 public static final String ALGERIA="DZ";
     /**
      * These fields also serve as identity keys for both lookups. Each branch there compares with
      * ==, which works only because a string literal initializer is interned. As a result the
      * field and intern() of any equal string are the same object. If a field were set from a
      * computed string, such as new String("BJ"), intern() of "BJ" would return the pooled literal
      * instead, and that country would never match.
      */
     public static final String BENIN="BJ";
     public static final String BOTSWANA="BW";
     public static final String BURKINA_FASO="BF";
     public static final String BURUNDI="BI";
     public static final String CAMEROON="CM";
     public static final String CAPE_VERDE="CV";
     public static final String CENTRAL_AFRICAN_REPUBLIC="CF";
     public static final String CHAD="TD";
     public static final String COMOROS="KM";
     public static final String CONGO="CG";
     public static final String COTE_DIVOIRE="CI";
	 public static final String DJIBOUTI="DJ";
     public static final String EGYPT="EG";
     public static final String EQUATORIAL_GUINEA="GQ";
     public static final String ERITREA="ER";
     public static final String ETHIOPIA="ET";
     public static final String GABON="GA";
     public static final String GAMBIA="GM";
     public static final String GHANA="GH";
     public static final String GUINEA="GN";
     public static final String GUINEA_BISSAU="GW";
     public static final String KENYA="KE";
     public static final String LESOTHO="LS";
     public static final String LIBERIA="LR";
     public static final String MADAGASCAR="MG";
     public static final String MALAWI="MW";
     public static final String MALI="ML";
     public static final String MAURITANIA="MR";
     public static final String MAYOTTE="YT";
     public static final String MOROCCO="MA";
     public static final String MOZAMBIQUE="MZ";
     public static final String NAMIBIA="NA";
     public static final String NIGER="NE";
     public static final String NIGERIA="NG";
     public static final String REUNION="RE";
     public static final String SAO_TOME_AND_PRINCIPE="ST";
     public static final String SENEGAL="SN";
     public static final String SIERRA_LEONE="SL";
     public static final String SOMALIA="SO";
     public static final String SOUTH_AFRICA="ZA";
     public static final String ST_HELENA="SH";
     public static final String SUDAN="SD";
     public static final String SWAZILAND="SZ";
     public static final String TANZANIA="TZ";
     public static final String TOGO="TG";
     public static final String TUNISIA="TN";
     public static final String UGANDA="UG";
     public static final String WESTERN_SAHARA="EH";
     /**
      * "ZR" keeps its own constant, but both lookups test it in the same branch as
      * DEMOCRATIC_REPUBLIC_OF_THE_CONGO. So "ZR" and "CD" give identical results: the name
      * "DEMOCRATIC REPUBLIC OF THE CONGO" and the numeric code "180".
      */
     public static final String ZAIRE="ZR";
     public static final String ZAMBIA="ZM";
     public static final String ZIMBABWE="ZW";

	// Asia

     public static final String ANTARCTICA= "AQ";
	 /**
	  * The region headings are layout only; ANTARCTICA, for one, sits under the Asia heading.
	  * Neither lookup reads the grouping, so moving a constant between groups changes no result.
	  */
	 public static final String AFGHANISTAN="AF";
	 public static final String BANGLADESH="BD";
     public static final String BHUTAN="BT";
     public static final String BRUNEI="BN";
     public static final String CAMBODIA="KH";
   	 public static final String CHINA = "CN";
   	 public static final String HONG_KONG= "HK";
   	 public static final String INDIA = "IN";
   	 public static final String INDONESIA="ID";
   	 public static final String JAPAN = "JP";
     public static final String KAZAKHSTAN="KZ";
     public static final String KYRGYZSTAN="KG";
     public static final String LAOS="LA";
   	 public static final String MACAU="MO";
   	 public static final String MALAYSIA="MY";
   	 public static final String MALDIVES="MV";
   	 public static final String MONGOLIA="MN";
   	 public static final String NEPAL="NP";
   	 public static final String PAKISTAN="PK";
   	 public static final String PHILIPPINES="PH";
   	 public static final String REPUBLIC_OF_KOREA="KR";
   	 public static final String RUSSIA="RU";
   	 public static final String SEYCHELLES="SC";
   	 public static final String SINGAPORE="SG";
   	 public static final String SRI_LANKA="LK";
   	 public static final String TAIWAN="TW";
   	 public static final String TAJIKISTAN="TJ";
   	 public static final String THAILAND="TH";
   	 public static final String TURKMENISTAN="TM";
   	 public static final String UZBEKISTAN="UZ";
   	 public static final String VIETNAM="VN";

	// Australasia

   	 public static final String AMERICAN_SAMOA="AS";
   	 public static final String AUSTRALIA="AU";
     public static final String FEDERATED_STATES_OF_MICRONESIA="FM";
   	 public static final String FIJI="FJ";
     public static final String FRENCH_POLYNESIA="PF";
   	 public static final String GUAM="GU";
   	 public static final String KIRIBATI="KI";
   	 public static final String MARSHALL_ISLANDS="MH";
   	 public static final String NAURU="NR";
   	 public static final String NEW_CALEDONIA="NC";
   	 public static final String NEW_ZEALAND="NZ";
   	 public static final String NORTHERN_MARIANA_ISLANDS="MP";
   	 public static final String PALAU="PW";
   	 public static final String PAPUA_NEW_GUINEA="PG";
   	 public static final String PITCAIRN="PN";
   	 public static final String SOLOMON_ISLANDS="SB";
   	 public static final String TONGA="TO";
   	 public static final String TUVALU="TV";
   	 public static final String VANUATU="VU";

   	// Caribbean

   	 public static final String ANGUILLA="AI";
   	 public static final String ANTIGUA_AND_BARBUDA="AG";
   	 public static final String ARUBA="AW";
   	 public static final String BAHAMAS="BS";
   	 public static final String BARBADOS="BB";
   	 public static final String BERMUDA="BM";
   	 public static final String CAYMAN_ISLANDS="KY";
   	 public static final String DOMINICA="DM";
   	 public static final String DOMINICAN_REPUBLIC="DO";
   	 public static final String GRENADA="GD";
   	 public static final String GUADELOUPE="GP";
   	 public static final String HAITI="HT";
   	 public static final String JAMAICA="JM";
   	 public static final String MARTINIQUE="MQ";
   	 public static final String NETHERLANDS_ANTILLES="AN";
   	 public static final String PUERTO_RICO="PR";
   	 public static final String ST_KITTS_AND_NEVIS="KN";
   	 public static final String ST_LUCIA="LC";
   	 public static final String ST_VINCENT_AND_THE_GRENADINES="VC";
   	 public static final String TRINIDAD_AND_TOBAGO="TT";
   	 public static final String TURKS_AND_CAICOS_ISLANDS="TC";
   	 public static final String VIRGIN_ISLANDS_BRITISH="VG";
   	 public static final String VIRGIN_ISLANDS_USA="VI";

    // Central America

   	 public static final String BELIZE="BZ";
	 public static final String COSTA_RICA="CR";
	 public static final String EL_SALVADOR="SV";
	 public static final String GUATEMALA="GT";
	 public static final String HONDURAS="HN";
	 public static final String NICARAGUA="NI";
	 public static final String PANAMA="PA";

    // Europe

	 public static final String ALBANIA="AL";
	 public static final String ANDORRA="AD";
	 public static final String ARMENIA="AM";
	 public static final String AUSTRIA="AT";
	 public static final String AZERBAIJAN="AZ";
	 public static final String BELARUS="BY";
	 public static final String BELGIUM="BE";
	 public static final String BULGARIA="BG";
	 public static final String CROATIA="HR";
	 public static final String CYPRUS="CY";
	 public static final String CZECH_REPUBLIC="CZ";
	 public static final String DENMARK="DK";
	 public static final String ESTONIA="EE";
	 public static final String FAROE_ISLANDS="FO";
	 public static final String FINLAND="FI";
	 public static final String FRANCE="FR";
	 public static final String GEORGIA="GE";
	 public static final String GERMANY="DE";
	 public static final String GIBRALTAR="GI";
	 public static final String GREECE="GR";
	 public static final String GREENLAND="GL";
	 public static final String HUNGARY="HU";
	 public static final String ICELAND="IS";
	 public static final String IRELAND="IE";
	 public static final String ITALY="IT";
	 public static final String LATVIA="LV";
	 public static final String LIECHTENSTEIN="LI";
	 public static final String LITHUANIA="LT";
	 public static final String LUXEMBOURG="LU";
	 public static final String MALTA="MT";
	 /**
	  * METROPOLITAN_FRANCE ("FX") is a separate code from FRANCE ("FR"). It gets its own name and
	  * its own numeric code, "249" against "250", so callers cannot treat the two as one country.
	  */
	 public static final String METROPOLITAN_FRANCE="FX";
	 public static final String MOLDOVA="MD";
	 public static final String NETHERLANDS="NL";
	 public static final String NORWAY="NO";
	 public static final String POLAND="PL";
	 public static final String PORTUGAL="PT";
	 public static final String ROMANIA="RO";
	 public static final String SLOVAKIA="SK";
	 public static final String SLOVENIA="SI";
	 public static final String SPAIN="ES";
	 public static final String SVALBARD_AND_JAN_MAYEN_ISLANDS="SJ";
	 public static final String SWEDEN="SE";
	 public static final String SWITZERLAND="CH";
	 public static final String REPUBLIC_OF_MACEDONIA="MK";
	 public static final String TURKEY="TR";
	 public static final String UKRAINE="UA";
	 /**
	  * The code letters need not match the field name. Here it is GB for UNITED_KINGDOM, as with
	  * DE for GERMANY and CH for SWITZERLAND. The lookups take the letters, never the field name.
	  */
	 public static final String UNITED_KINGDOM="GB";
	 public static final String VATICAN_CITY="VA";
	 public static final String YUGOSLAVIA="YU";

	// Middle East

	 public static final String ISRAEL="IL";
	 public static final String JORDAN="JO";
	 public static final String KUWAIT="KW";
	 public static final String LEBANON="LB";
	 public static final String OMAN="OM";
	 public static final String QATAR="QA";
	 public static final String SAUDI_ARABIA="SA";
	 public static final String SYRIA="SY";
	 public static final String UNITED_ARAB_EMIRATES="AE";
	 public static final String YEMEN="YE";

	 // North America

	 public static final String CANADA="CA";
	 public static final String MEXICO="MX";
	 public static final String UNITED_STATES="US";

	 // South America

	 public static final String ARGENTINA="AR";
	 public static final String BOLIVIA="BO";
	 public static final String BRAZIL="BR";
	 public static final String CHILE="CL";
	 public static final String COLOMBIA="CO";
	 public static final String EQUADOR="EC";
	 public static final String FALKLAND_ISLANDS="FK";
	 public static final String FRENCH_GUIANA="GF";
	 public static final String GUYANA="GY";
	 public static final String PARAGUAY="PY";
	 public static final String PERU="PE";
	 public static final String SURINAME="SR";
	 public static final String URUGUAY="UY";
	 public static final String VENEZUELA="VE";

	 // Others

	 public static final String BAHRAIN="BH";
	 public static final String BOUVET_ISLANDS="BV";
	 public static final String BRITISH_INDIAN_OCEAN_TERRITORY="IO";
	 public static final String CHRISTMAS_ISLANDS="CX";
	 public static final String COCOS_KEELING_ISLANDS="CC";
	 public static final String COOK_ISLAND="CK";
	 public static final String EAST_TIMOR="TP";
	 public static final String FRENCH_SOUTHERN_TERRITORIES="TF";
	 public static final String HEARD_AND_MCDONALD_ISLANDS="HM";
	 public static final String MAURITIUS="MU";
	 public static final String MONACO="MC";
	 public static final String MONTSERRAT="MS";
	 public static final String MYANMAR="MM";
	 public static final String NIUE="NU";
	 public static final String NORFOLK_ISLAND="NF";
	 public static final String SAMOA="WS";
	 public static final String SAN_MARINO="SM";
	 public static final String ST_PIERRE_AND_MIQUELON="PM";
	 public static final String TOKELAU="TK";
	 public static final String UNITED_STATES_MINOR_OUTLYING_ISLANDS="UM";
	 public static final String WALLIS_AND_FUTUNA_ISLANDS="WF";

	 /**
	  * The constants from here to the end follow the Others group with no heading of their own.
	  * Both lookup methods test them last, in this same declaration order, after every regional
	  * group.
	  */
	 public static final String ANGOLA="AO";
	 public static final String BOSNIA_AND_HERZEGOWINA="BA";
	 public static final String CUBA="CU";
	 public static final String ISLAMIC_REPUBLIC_OF_IRAN="IR";
	 public static final String IRAQ="IQ";
	 public static final String DEMOCRATIC_PEOPLES_REPUBLIC_OF_KOREA="KP";
	 public static final String LIBYAN_ARAB_JAMAHIRIYA="LY";
	 public static final String RWANDA="RW";
	 public static final String SOUTH_GEORGIA_AND_THE_SOUTH_SANDWICH_ISLANDS="GS";
	 /**
	  * "CD" differs from ZAIRE's "ZR", yet both lookups handle the two in one shared branch, so
	  * either code gives the same name and numeric code.
	  */
	 public static final String DEMOCRATIC_REPUBLIC_OF_THE_CONGO="CD";
	 public static final String OCCUPIED_PALESTINIAN_TERRITORY="PS";

	/**
	 * Returns the upper-case display name for an exact letter code, or null when the code is
	 * unknown. Matching is case- and whitespace-sensitive: "US" gives "UNITED STATES OF AMERICA",
	 * while "us" or "US " gives null. A null code throws NullPointerException at the intern() call
	 * before any comparison. For a code that matches nothing, every branch below is tested before
	 * null is returned.
	 */
	public static String getCountry(String code) {
		// intern() returns the pooled instance equal to code. Since every constant is a pooled
		// literal, an equal code becomes the very same reference as its constant, and the == tests
		// below then act as equals. Without this step, a string built at runtime, such as one read
		// from input, would never be == to a constant, and every lookup would return null. Each
		// code not yet in the pool is added to it by this call.
		String intCode = code.intern();
		// Example: a runtime string "DZ" interns to the same object as ALGERIA, so this first
		// branch returns "ALGERIA" and no later check runs. Because the first match returns, two
		// constants sharing a value would always resolve to whichever branch comes first.
		if(intCode==ALGERIA) return "ALGERIA";
		if(intCode==BENIN) return "BENIN";
		if(intCode==BOTSWANA) return "BOTSWANA";
		if(intCode==BURKINA_FASO) return "BURKINA FASO";
		if(intCode==BURUNDI) return "BURUNDI";
		if(intCode==CAMEROON) return "CAMEROON";
		if(intCode==CAPE_VERDE) return "CAPE VERDE";
		if(intCode==CENTRAL_AFRICAN_REPUBLIC) return "CENTRAL AFRICAN REPUBLIC";
		if(intCode==CHAD) return "CHAD";
		if(intCode==COMOROS) return "COMOROS";
		if(intCode==CONGO) return "CONGO";
		// Names are upper case, with spaces where the field names have underscores and no
		// punctuation, as in "COTE DIVOIRE". Callers that compare or display these names must
		// expect this form.
		if(intCode==COTE_DIVOIRE) return "COTE DIVOIRE";
		if(intCode==DJIBOUTI) return "DJIBOUTI";
		if(intCode==EGYPT) return "EGYPT";
		if(intCode==EQUATORIAL_GUINEA) return "EQUATORIAL GUINEA";
		if(intCode==ERITREA) return "ERITREA";
		if(intCode==ETHIOPIA) return "ETHIOPIA";
		if(intCode==GABON) return "GABON";
		if(intCode==GAMBIA) return "GAMBIA";
		if(intCode==GHANA) return "GHANA";
		if(intCode==GUINEA) return "GUINEA";
		if(intCode==GUINEA_BISSAU) return "GUINEA BISSAU";
		if(intCode==KENYA) return "KENYA";
		if(intCode==LESOTHO) return "LESOTHO";
		if(intCode==LIBERIA) return "LIBERIA";
		if(intCode==MADAGASCAR) return "MADAGASCAR";
		if(intCode==MALAWI) return "MALAWI";
		if(intCode==MALI) return "MALI";
		if(intCode==MAURITANIA) return "MAURITANIA";
		if(intCode==MAYOTTE) return "MAYOTTE";
		if(intCode==MOROCCO) return "MOROCCO";
		if(intCode==MOZAMBIQUE) return "MOZAMBIQUE";
		if(intCode==NAMIBIA) return "NAMIBIA";
		if(intCode==NIGER) return "NIGER";
		if(intCode==NIGERIA) return "NIGERIA";
		if(intCode==REUNION) return "REUNION";
		if(intCode==SAO_TOME_AND_PRINCIPE) return "SAO TOME AND PRINCIPE";
		if(intCode==SENEGAL) return "SENEGAL";
		if(intCode==SIERRA_LEONE) return "SIERRA LEONE";
		if(intCode==SOMALIA) return "SOMALIA";
		if(intCode==SOUTH_AFRICA) return "SOUTH AFRICA";
		if(intCode==ST_HELENA) return "ST HELENA";
		if(intCode==SUDAN) return "SUDAN";
		if(intCode==SWAZILAND) return "SWAZILAND";
		if(intCode==TANZANIA) return "TANZANIA";
		if(intCode==TOGO) return "TOGO";
		if(intCode==TUNISIA) return "TUNISIA";
		if(intCode==UGANDA) return "UGANDA";
		if(intCode==WESTERN_SAHARA) return "WESTERN SAHARA";
		// Both the old and the current Congo code share this one branch. That keeps getCountry
		// consistent with the matching combined branch in getNumericCountryCode.
		if((intCode==ZAIRE)||(intCode==DEMOCRATIC_REPUBLIC_OF_THE_CONGO)) return "DEMOCRATIC REPUBLIC OF THE CONGO";
		if(intCode==ZAMBIA) return "ZAMBIA";
		if(intCode==ZIMBABWE) return "ZIMBABWE";

		if(intCode==ANTARCTICA) return "ANTARCTICA";
		if(intCode==AFGHANISTAN) return "AFGHANISTAN";
		if(intCode==BANGLADESH) return "BANGLADESH";
		if(intCode==BHUTAN) return "BHUTAN";
		// A returned name need not equal its field name: BRUNEI yields "BRUNEI DARUSSALAM".
		// RUSSIA, VIETNAM, VATICAN_CITY and UNITED_STATES also return longer or different forms,
		// so names cannot be derived from the field names.
		if(intCode==BRUNEI) return "BRUNEI DARUSSALAM";
		if(intCode==CAMBODIA) return "CAMBODIA";
		if(intCode==CHINA) return "CHINA";
		if(intCode==HONG_KONG) return "HONG KONG";
		if(intCode==INDIA) return "INDIA";
		if(intCode==INDONESIA) return "INDONESIA";
		if(intCode==JAPAN) return "JAPAN";
		if(intCode==KAZAKHSTAN) return "KAZAKHSTAN";
		if(intCode==KYRGYZSTAN) return "KYRGYZSTAN";
		if(intCode==LAOS) return "LAOS";
		if(intCode==MACAU) return "MACAU";
		if(intCode==MALAYSIA) return "MALAYSIA";
		if(intCode==MALDIVES) return "MALDIVES";
		if(intCode==MONGOLIA) return "MONGOLIA";
		if(intCode==NEPAL) return "NEPAL";
		if(intCode==PAKISTAN) return "PAKISTAN";
		if(intCode==PHILIPPINES) return "PHILIPPINES";
		if(intCode==REPUBLIC_OF_KOREA) return "REPUBLIC OF KOREA";
		if(intCode==RUSSIA) return "RUSSIAN FEDERATION";
		if(intCode==SEYCHELLES) return "SEYCHELLES";
		if(intCode==SINGAPORE) return "SINGAPORE";
		if(intCode==SRI_LANKA) return "SRI LANKA";
		if(intCode==TAIWAN) return "TAIWAN";
		if(intCode==TAJIKISTAN) return "TAJIKISTAN";
		if(intCode==THAILAND) return "THAILAND";
		if(intCode==TURKMENISTAN) return "TURKMENISTAN";
		if(intCode==UZBEKISTAN) return "UZBEKISTAN";
		if(intCode==VIETNAM) return "VIET NAM";

		if(intCode==AMERICAN_SAMOA) return "AMERICAN SAMOA";
		if(intCode==AUSTRALIA) return "AUSTRALIA";
		if(intCode==FEDERATED_STATES_OF_MICRONESIA) return "FEDERATED STATES OF MICRONESIA";
		if(intCode==FIJI) return "FIJI";
		if(intCode==FRENCH_POLYNESIA) return "FRENCH POLYNESIA";
		if(intCode==GUAM) return "GUAM";
		if(intCode==KIRIBATI) return "KIRIBATI";
		if(intCode==MARSHALL_ISLANDS) return "MARSHALL ISLANDS";
		if(intCode==NAURU) return "NAURU";
		if(intCode==NEW_CALEDONIA) return "NEW CALEDONIA";
		if(intCode==NEW_ZEALAND) return "NEW ZEALAND";
		if(intCode==NORTHERN_MARIANA_ISLANDS) return "NORTHERN MARIANA ISLANDS";
		if(intCode==PALAU) return "PALAU";
		if(intCode==PAPUA_NEW_GUINEA) return "PAPUA NEW GUINEA";
		if(intCode==PITCAIRN) return "PITCAIRN";
		if(intCode==SOLOMON_ISLANDS) return "SOLOMON ISLANDS";
		if(intCode==TONGA) return "TONGA";
		if(intCode==TUVALU) return "TUVALU";
		if(intCode==VANUATU) return "VANUATU";

		if(intCode==ANGUILLA) return "ANGUILLA";
		if(intCode==ANTIGUA_AND_BARBUDA) return "ANTIGUA AND BARBUDA";
		if(intCode==ARUBA) return "ARUBA";
		if(intCode==BAHAMAS) return "BAHAMAS";
		if(intCode==BARBADOS) return "BARBADOS";
		if(intCode==BERMUDA) return "BERMUDA";
		if(intCode==CAYMAN_ISLANDS) return "CAYMAN ISLANDS";
		if(intCode==DOMINICA) return "DOMINICA";
		if(intCode==DOMINICAN_REPUBLIC) return "DOMINICAN REPUBLIC";
		if(intCode==GRENADA) return "GRENADA";
		if(intCode==GUADELOUPE) return "GUADELOUPE";
		if(intCode==HAITI) return "HAITI";
		if(intCode==JAMAICA) return "JAMAICA";
		if(intCode==MARTINIQUE) return "MARTINIQUE";
		if(intCode==NETHERLANDS_ANTILLES) return "NETHERLANDS ANTILLES";
		if(intCode==PUERTO_RICO) return "PUERTO RICO";
		if(intCode==ST_KITTS_AND_NEVIS) return "ST KITTS AND NEVIS";
		if(intCode==ST_LUCIA) return "ST LUCIA";
		if(intCode==ST_VINCENT_AND_THE_GRENADINES) return "ST VINCENT AND THE GRENADINES";
		if(intCode==TRINIDAD_AND_TOBAGO) return "TRINIDAD AND TOBAGO";
		if(intCode==TURKS_AND_CAICOS_ISLANDS) return "TURKS AND CAICOS ISLANDS";
		if(intCode==VIRGIN_ISLANDS_BRITISH) return "VIRGIN ISLANDS BRITISH";
		if(intCode==VIRGIN_ISLANDS_USA) return "VIRGIN ISLANDS USA";

		if(intCode==BELIZE) return "BELIZE";
		if(intCode==COSTA_RICA) return "COSTA RICA";
		if(intCode==EL_SALVADOR) return "EL SALVADOR";
		if(intCode==GUATEMALA) return "GUATEMALA";
		if(intCode==HONDURAS) return "HONDURAS";
		if(intCode==NICARAGUA) return "NICARAGUA";
		if(intCode==PANAMA) return "PANAMA";

		if(intCode==ALBANIA) return "ALBANIA";
		if(intCode==ANDORRA) return "ANDORRA";
		if(intCode==ARMENIA) return "ARMENIA";
		if(intCode==AUSTRIA) return "AUSTRIA";
		if(intCode==AZERBAIJAN) return "AZERBAIJAN";
		if(intCode==BELARUS) return "BELARUS";
		if(intCode==BELGIUM) return "BELGIUM";
		if(intCode==BULGARIA) return "BULGARIA";
		if(intCode==CROATIA) return "CROATIA";
		if(intCode==CYPRUS) return "CYPRUS";
		if(intCode==CZECH_REPUBLIC) return "CZECH REPUBLIC";
		if(intCode==DENMARK) return "DENMARK";
		if(intCode==ESTONIA) return "ESTONIA";
		if(intCode==FAROE_ISLANDS) return "FAROE ISLANDS";
		if(intCode==FINLAND) return "FINLAND";
		if(intCode==FRANCE) return "FRANCE";
		if(intCode==GEORGIA) return "GEORGIA";
		if(intCode==GERMANY) return "GERMANY";
		if(intCode==GIBRALTAR) return "GIBRALTAR";
		if(intCode==GREECE) return "GREECE";
		if(intCode==GREENLAND) return "GREENLAND";
		if(intCode==HUNGARY) return "HUNGARY";
		if(intCode==ICELAND) return "ICELAND";
		if(intCode==IRELAND) return "IRELAND";
		if(intCode==ITALY) return "ITALY";
		if(intCode==LATVIA) return "LATVIA";
		if(intCode==LIECHTENSTEIN) return "LIECHTENSTEIN";
		if(intCode==LITHUANIA) return "LITHUANIA";
		if(intCode==LUXEMBOURG) return "LUXEMBOURG";
		if(intCode==MALTA) return "MALTA";
		// FX gets a name of its own here rather than falling through to FRANCE. The two codes stay
		// distinct for callers that show names.
		if(intCode==METROPOLITAN_FRANCE) return "METROPOLITAN FRANCE";
		if(intCode==MOLDOVA) return "MOLDOVA";
		if(intCode==NETHERLANDS) return "NETHERLANDS";
		if(intCode==NORWAY) return "NORWAY";
		if(intCode==POLAND) return "POLAND";
		if(intCode==PORTUGAL) return "PORTUGAL";
		if(intCode==ROMANIA) return "ROMANIA";
		if(intCode==SLOVAKIA) return "SLOVAKIA";
		if(intCode==SLOVENIA) return "SLOVENIA";
		if(intCode==SPAIN) return "SPAIN";
		if(intCode==SVALBARD_AND_JAN_MAYEN_ISLANDS) return "SVALBARD AND JAN MAYEN ISLANDS";
		if(intCode==SWEDEN) return "SWEDEN";
		if(intCode==SWITZERLAND) return "SWITZERLAND";
		if(intCode==REPUBLIC_OF_MACEDONIA) return "REPUBLIC OF MACEDONIA";
		if(intCode==TURKEY) return "TURKEY";
		if(intCode==UKRAINE) return "UKRAINE";
		if(intCode==UNITED_KINGDOM) return "UNITED KINGDOM";
		if(intCode==VATICAN_CITY) return "VATICAN CITY STATE";
		if(intCode==YUGOSLAVIA) return "YUGOSLAVIA";

		if(intCode==ISRAEL) return "ISRAEL";
		if(intCode==JORDAN) return "JORDAN";
		if(intCode==KUWAIT) return "KUWAIT";
		if(intCode==LEBANON) return "LEBANON";
		if(intCode==OMAN) return "OMAN";
		if(intCode==QATAR) return "QATAR";
		if(intCode==SAUDI_ARABIA) return "SAUDI ARABIA";
		if(intCode==SYRIA) return "SYRIA";
		if(intCode==UNITED_ARAB_EMIRATES) return "UNITED ARAB EMIRATES";
		if(intCode==YEMEN) return "YEMEN";

		if(intCode==CANADA) return "CANADA";
		if(intCode==MEXICO) return "MEXICO";
		// The name here is longer than the field name: "US" yields "UNITED STATES OF AMERICA", not
		// "UNITED STATES".
		if(intCode==UNITED_STATES) return "UNITED STATES OF AMERICA";

		if(intCode==ARGENTINA) return "ARGENTINA";
		if(intCode==BOLIVIA) return "BOLIVIA";
		if(intCode==BRAZIL) return "BRAZIL";
		if(intCode==CHILE) return "CHILE";
		if(intCode==COLOMBIA) return "COLOMBIA";
		if(intCode==EQUADOR) return "EQUADOR";
		if(intCode==FALKLAND_ISLANDS) return "FALKLAND ISLANDS";
		if(intCode==FRENCH_GUIANA) return "FRENCH GUIANA";
		if(intCode==GUYANA) return "GUYANA";
		if(intCode==PARAGUAY) return "PARAGUAY";
		if(intCode==PERU) return "PERU";
		if(intCode==SURINAME) return "SURINAME";
		if(intCode==URUGUAY) return "URUGUAY";
		if(intCode==VENEZUELA) return "VENEZUELA";

		if(intCode==BAHRAIN) return "BAHRAIN";
		if(intCode==BOUVET_ISLANDS) return "BOUVET ISLANDS";
		if(intCode==BRITISH_INDIAN_OCEAN_TERRITORY) return "BRITISH INDIAN OCEAN TERRITORY";
		if(intCode==CHRISTMAS_ISLANDS) return "CHRISTMAS ISLANDS";
		if(intCode==COCOS_KEELING_ISLANDS) return "COCOS KEELING ISLANDS";
		if(intCode==COOK_ISLAND) return "COOK ISLAND";
		if(intCode==EAST_TIMOR) return "EAST TIMOR";
		if(intCode==FRENCH_SOUTHERN_TERRITORIES) return "FRENCH SOUTHERN TERRITORIES";
		if(intCode==HEARD_AND_MCDONALD_ISLANDS) return "HEARD AND MCDONALD ISLANDS";
		if(intCode==MAURITIUS) return "MAURITIUS";
		if(intCode==MONACO) return "MONACO";
		if(intCode==MONTSERRAT) return "MONTSERRAT";
		if(intCode==MYANMAR) return "MYANMAR";
		if(intCode==NIUE) return "NIUE";
		if(intCode==NORFOLK_ISLAND) return "NORFOLK ISLAND";
		if(intCode==SAMOA) return "SAMOA";
		if(intCode==SAN_MARINO) return "SAN MARINO";
		if(intCode==ST_PIERRE_AND_MIQUELON) return "ST PIERRE AND MIQUELON";
		if(intCode==TOKELAU) return "TOKELAU";
		if(intCode==UNITED_STATES_MINOR_OUTLYING_ISLANDS) return "UNITED STATES MINOR OUTLYING ISLANDS";
		if(intCode==WALLIS_AND_FUTUNA_ISLANDS) return "WALLIS AND FUTUNA ISLANDS";

		// This last block mirrors the trailing constants and their order. A code added at the end
		// of the declarations needs its branch here, before the final return.
		if(intCode==ANGOLA) return "ANGOLA";
		if(intCode==BOSNIA_AND_HERZEGOWINA) return "BOSNIA AND HERZEGOWNA";
		if(intCode==CUBA) return "CUBA";
		if(intCode==ISLAMIC_REPUBLIC_OF_IRAN) return "ISLAMIC REPUBLIC OF IRAN";
		if(intCode==IRAQ) return "IRAQ";
		if(intCode==DEMOCRATIC_PEOPLES_REPUBLIC_OF_KOREA) return "DEMOCRATIC PEOPLES REPUBLIC OF KOREA";
		if(intCode==LIBYAN_ARAB_JAMAHIRIYA) return "LIBYAN ARAB JAMAHIRIYA";
		if(intCode==RWANDA) return "RWANDA";
		if(intCode==SOUTH_GEORGIA_AND_THE_SOUTH_SANDWICH_ISLANDS) return "SOUTH GEORGIA AND THE SOUTH SANDWICH ISLANDS";
		if(intCode==OCCUPIED_PALESTINIAN_TERRITORY) return "OCCUPIED PALESTINIAN TERRITORY";
		// This line is reached only when no branch matched, for example with lower-case or padded
		// input or an unlisted code. A null return is the only unknown-code signal, and
		// isValidCountryCode relies on it.
		return null;
	}

	/**
	 * Returns the three-digit numeric code for a letter code, as a String, or null when the code
	 * is unknown. It uses the same interning and the same top-to-bottom reference scan as
	 * getCountry, so the same exact-case rule applies. A null code throws NullPointerException at
	 * intern(). The result is a String so that leading zeros survive: ALGERIA yields "012", where
	 * an int would hold only 12.
	 */
	public static String getNumericCountryCode(String code)
    {
        // Interning turns an equal runtime string into the same object as its constant, just as in
        // getCountry. Without it, the == tests below would fail for any code that did not come
        // from these constants.
        String intCode = code.intern();
        // Example: "DZ" matches here and returns "012", always exactly three characters. Callers
        // that store or compare these codes as text must keep the zero padding.
        if(intCode==ALGERIA) return "012";
        if(intCode==BENIN) return "204";
        if(intCode==BOTSWANA) return "072";
        if(intCode==BURKINA_FASO) return "854";
        if(intCode==BURUNDI) return "108";
        if(intCode==CAMEROON) return "120";
        if(intCode==CAPE_VERDE) return "132";
        if(intCode==CENTRAL_AFRICAN_REPUBLIC) return "140";
        if(intCode==CHAD) return "148";
        if(intCode==COMOROS) return "174";
        if(intCode==CONGO) return "178";
        if(intCode==COTE_DIVOIRE) return "384";
        if(intCode==DJIBOUTI) return "262";
        if(intCode==EGYPT) return "818";
        if(intCode==EQUATORIAL_GUINEA) return "226";
        if(intCode==ERITREA) return "232";
        if(intCode==ETHIOPIA) return "231";
        if(intCode==GABON) return "266";
        if(intCode==GAMBIA) return "270";
        if(intCode==GHANA) return "288";
        if(intCode==GUINEA) return "324";
        if(intCode==GUINEA_BISSAU) return "624";
        if(intCode==KENYA) return "404";
        if(intCode==LESOTHO) return "426";
        if(intCode==LIBERIA) return "430";
        if(intCode==MADAGASCAR) return "450";
        if(intCode==MALAWI) return "454";
        if(intCode==MALI) return "466";
        if(intCode==MAURITANIA) return "478";
        if(intCode==MAYOTTE) return "175";
        if(intCode==MOROCCO) return "504";
        if(intCode==MOZAMBIQUE) return "508";
        if(intCode==NAMIBIA) return "516";
        if(intCode==NIGER) return "562";
        if(intCode==NIGERIA) return "566";
        if(intCode==REUNION) return "638";
        if(intCode==SAO_TOME_AND_PRINCIPE) return "678";
        if(intCode==SENEGAL) return "686";
        if(intCode==SIERRA_LEONE) return "694";
        if(intCode==SOMALIA) return "706";
        if(intCode==SOUTH_AFRICA) return "710";
        if(intCode==ST_HELENA) return "654";
        if(intCode==SUDAN) return "736";
        if(intCode==SWAZILAND) return "748";
        if(intCode==TANZANIA) return "834";
        if(intCode==TOGO) return "768";
        if(intCode==TUNISIA) return "788";
        if(intCode==UGANDA) return "800";
        if(intCode==WESTERN_SAHARA) return "732";
        // Same combined branch as in getCountry: "ZR" and "CD" both return "180".
        if((intCode==ZAIRE)||(intCode==DEMOCRATIC_REPUBLIC_OF_THE_CONGO)) return "180";
        if(intCode==ZAMBIA) return "894";
        if(intCode==ZIMBABWE) return "716";

        if(intCode==ANTARCTICA) return "010";
        // "004" parses to the int 4 with Integer.parseInt. Turning it back into this form needs
        // three-digit zero padding, for example String.format("%03d", 4), which gives "004".
        if(intCode==AFGHANISTAN) return "004";
        if(intCode==BANGLADESH) return "050";
        if(intCode==BHUTAN) return "064";
        if(intCode==BRUNEI) return "096";
        if(intCode==CAMBODIA) return "116";
        if(intCode==CHINA) return "156";
        if(intCode==HONG_KONG) return "344";
        if(intCode==INDIA) return "356";
        if(intCode==INDONESIA) return "360";
        if(intCode==JAPAN) return "392";
        if(intCode==KAZAKHSTAN) return "398";
        if(intCode==KYRGYZSTAN) return "417";
        if(intCode==LAOS) return "418";
        if(intCode==MACAU) return "446";
        if(intCode==MALAYSIA) return "458";
        if(intCode==MALDIVES) return "462";
        if(intCode==MONGOLIA) return "496";
        if(intCode==NEPAL) return "524";
        if(intCode==PAKISTAN) return "586";
        if(intCode==PHILIPPINES) return "608";
        if(intCode==REPUBLIC_OF_KOREA) return "410";
        if(intCode==RUSSIA) return "643";
        if(intCode==SEYCHELLES) return "690";
        if(intCode==SINGAPORE) return "702";
        if(intCode==SRI_LANKA) return "144";
        if(intCode==TAIWAN) return "158";
        if(intCode==TAJIKISTAN) return "762";
        if(intCode==THAILAND) return "764";
        if(intCode==TURKMENISTAN) return "795";
        if(intCode==UZBEKISTAN) return "860";
        if(intCode==VIETNAM) return "704";

        if(intCode==AMERICAN_SAMOA) return "016";
        if(intCode==AUSTRALIA) return "036";
        if(intCode==FEDERATED_STATES_OF_MICRONESIA) return "583";
        if(intCode==FIJI) return "242";
        if(intCode==FRENCH_POLYNESIA) return "258";
        if(intCode==GUAM) return "316";
        if(intCode==KIRIBATI) return "296";
        if(intCode==MARSHALL_ISLANDS) return "584";
        if(intCode==NAURU) return "520";
        if(intCode==NEW_CALEDONIA) return "540";
        if(intCode==NEW_ZEALAND) return "554";
        if(intCode==NORTHERN_MARIANA_ISLANDS) return "580";
        if(intCode==PALAU) return "585";
        if(intCode==PAPUA_NEW_GUINEA) return "598";
        if(intCode==PITCAIRN) return "612";
        if(intCode==SOLOMON_ISLANDS) return "090";
        if(intCode==TONGA) return "776";
        if(intCode==TUVALU) return "798";
        if(intCode==VANUATU) return "548";

        if(intCode==ANGUILLA) return "660";
        if(intCode==ANTIGUA_AND_BARBUDA) return "028";
        if(intCode==ARUBA) return "533";
        if(intCode==BAHAMAS) return "044";
        if(intCode==BARBADOS) return "052";
        if(intCode==BERMUDA) return "060";
        if(intCode==CAYMAN_ISLANDS) return "136";
        if(intCode==DOMINICA) return "212";
        if(intCode==DOMINICAN_REPUBLIC) return "214";
        if(intCode==GRENADA) return "308";
        if(intCode==GUADELOUPE) return "312";
        if(intCode==HAITI) return "332";
        if(intCode==JAMAICA) return "388";
        if(intCode==MARTINIQUE) return "474";
        if(intCode==NETHERLANDS_ANTILLES) return "530";
        if(intCode==PUERTO_RICO) return "630";
        if(intCode==ST_KITTS_AND_NEVIS) return "659";
        if(intCode==ST_LUCIA) return "662";
        if(intCode==ST_VINCENT_AND_THE_GRENADINES) return "670";
        if(intCode==TRINIDAD_AND_TOBAGO) return "780";
        if(intCode==TURKS_AND_CAICOS_ISLANDS) return "796";
        if(intCode==VIRGIN_ISLANDS_BRITISH) return "092";
        if(intCode==VIRGIN_ISLANDS_USA) return "850";

        if(intCode==BELIZE) return "084";
        if(intCode==COSTA_RICA) return "188";
        if(intCode==EL_SALVADOR) return "222";
        if(intCode==GUATEMALA) return "320";
        if(intCode==HONDURAS) return "340";
        if(intCode==NICARAGUA) return "558";
        if(intCode==PANAMA) return "591";

        if(intCode==ALBANIA) return "008";
        if(intCode==ANDORRA) return "020";
        if(intCode==ARMENIA) return "051";
        if(intCode==AUSTRIA) return "040";
        if(intCode==AZERBAIJAN) return "031";
        if(intCode==BELARUS) return "112";
        if(intCode==BELGIUM) return "056";
        if(intCode==BULGARIA) return "100";
        if(intCode==CROATIA) return "191";
        if(intCode==CYPRUS) return "196";
        if(intCode==CZECH_REPUBLIC) return "203";
        if(intCode==DENMARK) return "208";
        if(intCode==ESTONIA) return "233";
        if(intCode==FAROE_ISLANDS) return "234";
        if(intCode==FINLAND) return "246";
        if(intCode==FRANCE) return "250";
        if(intCode==GEORGIA) return "268";
        if(intCode==GERMANY) return "276";
        if(intCode==GIBRALTAR) return "292";
        if(intCode==GREECE) return "300";
        if(intCode==GREENLAND) return "304";
        if(intCode==HUNGARY) return "348";
        if(intCode==ICELAND) return "352";
        if(intCode==IRELAND) return "372";
        if(intCode==ITALY) return "380";
        if(intCode==LATVIA) return "428";
        if(intCode==LIECHTENSTEIN) return "438";
        if(intCode==LITHUANIA) return "440";
        if(intCode==LUXEMBOURG) return "442";
        if(intCode==MALTA) return "470";
        // METROPOLITAN_FRANCE returns "249", while FRANCE above returns "250". So the two letter
        // codes also stay distinct in numeric form.
        if(intCode==METROPOLITAN_FRANCE) return "249";
        if(intCode==MOLDOVA) return "498";
        if(intCode==NETHERLANDS) return "528";
        if(intCode==NORWAY) return "578";
        if(intCode==POLAND) return "616";
        if(intCode==PORTUGAL) return "620";
        if(intCode==ROMANIA) return "642";
        if(intCode==SLOVAKIA) return "703";
        if(intCode==SLOVENIA) return "705";
        if(intCode==SPAIN) return "724";
        if(intCode==SVALBARD_AND_JAN_MAYEN_ISLANDS) return "744";
        if(intCode==SWEDEN) return "752";
        if(intCode==SWITZERLAND) return "756";
        if(intCode==REPUBLIC_OF_MACEDONIA) return "807";
        if(intCode==TURKEY) return "792";
        if(intCode==UKRAINE) return "804";
        if(intCode==UNITED_KINGDOM) return "826";
        if(intCode==VATICAN_CITY) return "336";
        if(intCode==YUGOSLAVIA) return "891";

        if(intCode==ISRAEL) return "376";
        if(intCode==JORDAN) return "400";
        if(intCode==KUWAIT) return "414";
        if(intCode==LEBANON) return "422";
        if(intCode==OMAN) return "512";
        if(intCode==QATAR) return "634";
        if(intCode==SAUDI_ARABIA) return "682";
        if(intCode==SYRIA) return "760";
        if(intCode==UNITED_ARAB_EMIRATES) return "784";
        if(intCode==YEMEN) return "887";

        if(intCode==CANADA) return "124";
        if(intCode==MEXICO) return "484";
        if(intCode==UNITED_STATES) return "840";

        if(intCode==ARGENTINA) return "032";
        if(intCode==BOLIVIA) return "068";
        if(intCode==BRAZIL) return "076";
        if(intCode==CHILE) return "152";
        if(intCode==COLOMBIA) return "170";
        if(intCode==EQUADOR) return "218";
        if(intCode==FALKLAND_ISLANDS) return "238";
        if(intCode==FRENCH_GUIANA) return "254";
        if(intCode==GUYANA) return "328";
        if(intCode==PARAGUAY) return "600";
        if(intCode==PERU) return "604";
        if(intCode==SURINAME) return "740";
        if(intCode==URUGUAY) return "858";
        if(intCode==VENEZUELA) return "862";

        if(intCode==BAHRAIN) return "048";
        if(intCode==BOUVET_ISLANDS) return "074";
        if(intCode==BRITISH_INDIAN_OCEAN_TERRITORY) return "086";
        if(intCode==CHRISTMAS_ISLANDS) return "162";
        if(intCode==COCOS_KEELING_ISLANDS) return "166";
        if(intCode==COOK_ISLAND) return "184";
        if(intCode==EAST_TIMOR) return "626";
        if(intCode==FRENCH_SOUTHERN_TERRITORIES) return "260";
        if(intCode==HEARD_AND_MCDONALD_ISLANDS) return "334";
        if(intCode==MAURITIUS) return "480";
        if(intCode==MONACO) return "492";
        if(intCode==MONTSERRAT) return "500";
        if(intCode==MYANMAR) return "104";
        if(intCode==NIUE) return "570";
        if(intCode==NORFOLK_ISLAND) return "574";
        if(intCode==SAMOA) return "882";
        if(intCode==SAN_MARINO) return "674";
        if(intCode==ST_PIERRE_AND_MIQUELON) return "666";
        if(intCode==TOKELAU) return "772";
        if(intCode==UNITED_STATES_MINOR_OUTLYING_ISLANDS) return "581";
        if(intCode==WALLIS_AND_FUTUNA_ISLANDS) return "876";

        if(intCode==ANGOLA) return "024";
        if(intCode==BOSNIA_AND_HERZEGOWINA) return "070";
        if(intCode==CUBA) return "192";
        if(intCode==ISLAMIC_REPUBLIC_OF_IRAN) return "364";
        if(intCode==IRAQ) return "368";
        if(intCode==DEMOCRATIC_PEOPLES_REPUBLIC_OF_KOREA) return "408";
        if(intCode==LIBYAN_ARAB_JAMAHIRIYA) return "434";
        if(intCode==RWANDA) return "646";
        if(intCode==SOUTH_GEORGIA_AND_THE_SOUTH_SANDWICH_ISLANDS) return "239";
        if(intCode==OCCUPIED_PALESTINIAN_TERRITORY) return "275";
        // Null means no constant matched. This method has no separate validity check, so callers
        // must null-check the result before parsing or storing it.
        return null;
    }

	/**
	 * Returns true exactly when getCountry returns a name: "US" gives true, while "us" or an
	 * unlisted code gives false. A null argument throws NullPointerException from getCountry's
	 * intern() call instead of returning false. Validity follows getCountry's branches only. A
	 * code handled by getNumericCountryCode but missing from getCountry would be reported invalid.
	 */
	public static boolean isValidCountryCode(final String countryCode) {
		// Each call runs a full getCountry lookup, including the intern() call. For an unknown
		// code, every branch in getCountry is tested before the null comparison here.
		return getCountry(countryCode) != null;
	}

}
