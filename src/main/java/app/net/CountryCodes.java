/*
 * Supplies a fixed list of display strings, each an international dial code followed by a country
 * or territory name, and pulls the dial code back out of one such string. The list lives in one
 * public static ArrayList that getCountryCodes fills on the first call that finds it empty and
 * then returns as is, so every caller and every instance works on the same list object.
 * extractDialCode relies on the layout those strings share: the code runs from the '+' up to the
 * first space.
 */
package app.net;

import java.util.ArrayList;

/**
 * Holds no instance state: the list is static, yet extractDialCode is an instance method, so a
 * caller needs an object of this class only to call that one method.
 */
public class CountryCodes {

    /**
     * Starts empty and is public and mutable, so any code can read, add to, sort or clear it
     * directly instead of going through getCountryCodes; whatever it does is seen by every later
     * caller, because there is one list per loaded class.
     */
    public static final ArrayList<String> COUNTRY_CODES = new ArrayList<String>();

    /**
     * On the first call the list is empty, so the 241 add calls below run in the order written and
     * the same list object is returned; indexes follow that order, so index 0 is Andorra and index
     * 240 is Zimbabwe as long as no caller has changed the list.
     */
    public static ArrayList<String> getCountryCodes() {
        // Entries are not in alphabetical order of name, so a sorted display must sort them
        // itself. Dial codes repeat: "+1" covers many entries, and "+7", "+44", "+61", "+262",
        // "+358", "+590" and "+672" each occur more than once. A dial code alone therefore cannot
        // select a single entry; keep the whole string or its index.
        // The list is filled once; later calls hand back the same entries.
        if (!COUNTRY_CODES.isEmpty()) {
            return COUNTRY_CODES;
        }
        // Each entry is '+', the digits of the code, a run of spaces, then the name. The run of
        // spaces varies in length from entry to entry, so the name does not start at a fixed index
        // and has to be found by skipping spaces, while the code always ends at the first space,
        // which is what extractDialCode relies on.
        COUNTRY_CODES.add("+376     Andorra");
        COUNTRY_CODES.add("+971     United Arab Emirates (UAE)");
        COUNTRY_CODES.add("+93       Afghanistan");
        COUNTRY_CODES.add("+1         Antigua and Barbuda");
        COUNTRY_CODES.add("+1         Anguilla");
        COUNTRY_CODES.add("+355     Albania");
        COUNTRY_CODES.add("+374     Armenia");
        COUNTRY_CODES.add("+244     Angola");
        COUNTRY_CODES.add("+672     Antarctica");
        COUNTRY_CODES.add("+54       Argentina");
        COUNTRY_CODES.add("+1         American Samoa");
        COUNTRY_CODES.add("+43       Austria");
        COUNTRY_CODES.add("+61       Australia");
        COUNTRY_CODES.add("+297     Aruba");
        // This name and a few later ones (Saint Barthélemy, Côte D'ivoire, Curaçao, Réunion)
        // contain non-ASCII letters, so the source must be compiled with the encoding it is saved
        // in or these names come out garbled, and their length in chars differs from their length
        // in UTF-8 bytes.
        COUNTRY_CODES.add("+358     Åland Islands");
        COUNTRY_CODES.add("+994     Azerbaijan");
        COUNTRY_CODES.add("+387     Bosnia And Herzegovina");
        COUNTRY_CODES.add("+1         Barbados");
        COUNTRY_CODES.add("+880     Bangladesh");
        COUNTRY_CODES.add("+32       Belgium");
        COUNTRY_CODES.add("+226     Burkina Faso");
        COUNTRY_CODES.add("+359     Bulgaria");
        COUNTRY_CODES.add("+973     Bahrain");
        COUNTRY_CODES.add("+257     Burundi");
        COUNTRY_CODES.add("+229     Benin");
        COUNTRY_CODES.add("+590     Saint Barthélemy");
        COUNTRY_CODES.add("+1         Bermuda");
        COUNTRY_CODES.add("+673     Brunei Darussalam");
        // Names may contain commas, parentheses, apostrophes and an ampersand, as here and in
        // entries such as Côte D'ivoire and Trinidad & Tobago, so joining entries with any of
        // those characters and splitting them again does not give back the original strings.
        COUNTRY_CODES.add("+591     Bolivia, Plurinational State Of");
        COUNTRY_CODES.add("+55       Brazil");
        COUNTRY_CODES.add("+1         Bahamas");
        COUNTRY_CODES.add("+975     Bhutan");
        COUNTRY_CODES.add("+267     Botswana");
        COUNTRY_CODES.add("+375     Belarus");
        COUNTRY_CODES.add("+501     Belize");
        COUNTRY_CODES.add("+1         Canada");
        COUNTRY_CODES.add("+61       Cocos (keeling) Islands");
        COUNTRY_CODES.add("+243     Congo, The Democratic Republic Of The");
        COUNTRY_CODES.add("+236     Central African Republic");
        COUNTRY_CODES.add("+242     Congo");
        COUNTRY_CODES.add("+41       Switzerland");
        COUNTRY_CODES.add("+225     Côte D'ivoire");
        COUNTRY_CODES.add("+682     Cook Islands");
        COUNTRY_CODES.add("+56       Chile");
        COUNTRY_CODES.add("+237     Cameroon");
        COUNTRY_CODES.add("+86       China");
        COUNTRY_CODES.add("+57       Colombia");
        COUNTRY_CODES.add("+506     Costa Rica");
        COUNTRY_CODES.add("+53       Cuba");
        COUNTRY_CODES.add("+238     Cape Verde");
        COUNTRY_CODES.add("+599     Curaçao");
        COUNTRY_CODES.add("+61       Christmas Island");
        COUNTRY_CODES.add("+357     Cyprus");
        COUNTRY_CODES.add("+420     Czech Republic");
        COUNTRY_CODES.add("+49       Germany");
        COUNTRY_CODES.add("+253     Djibouti");
        COUNTRY_CODES.add("+45       Denmark");
        COUNTRY_CODES.add("+1         Dominica");
        COUNTRY_CODES.add("+1         Dominican Republic");
        COUNTRY_CODES.add("+213     Algeria");
        COUNTRY_CODES.add("+593     Ecuador");
        COUNTRY_CODES.add("+372     Estonia");
        COUNTRY_CODES.add("+20       Egypt");
        COUNTRY_CODES.add("+291     Eritrea");
        COUNTRY_CODES.add("+34       Spain");
        COUNTRY_CODES.add("+251     Ethiopia");
        COUNTRY_CODES.add("+358     Finland");
        COUNTRY_CODES.add("+679     Fiji");
        COUNTRY_CODES.add("+500     Falkland Islands (malvinas)");
        COUNTRY_CODES.add("+691     Micronesia, Federated States Of");
        COUNTRY_CODES.add("+298     Faroe Islands");
        COUNTRY_CODES.add("+33       France");
        COUNTRY_CODES.add("+241     Gabon");
        COUNTRY_CODES.add("+44       United Kingdom");
        COUNTRY_CODES.add("+1         Grenada");
        COUNTRY_CODES.add("+995     Georgia");
        COUNTRY_CODES.add("+594     French Guyana");
        COUNTRY_CODES.add("+233     Ghana");
        COUNTRY_CODES.add("+350     Gibraltar");
        COUNTRY_CODES.add("+299     Greenland");
        COUNTRY_CODES.add("+220     Gambia");
        COUNTRY_CODES.add("+224     Guinea");
        COUNTRY_CODES.add("+590     Guadeloupe");
        COUNTRY_CODES.add("+240     Equatorial Guinea");
        COUNTRY_CODES.add("+30       Greece");
        COUNTRY_CODES.add("+502     Guatemala");
        COUNTRY_CODES.add("+1         Guam");
        COUNTRY_CODES.add("+245     Guinea-bissau");
        COUNTRY_CODES.add("+592     Guyana");
        COUNTRY_CODES.add("+852     Hong Kong");
        COUNTRY_CODES.add("+504     Honduras");
        COUNTRY_CODES.add("+385     Croatia");
        COUNTRY_CODES.add("+509     Haiti");
        COUNTRY_CODES.add("+36       Hungary");
        COUNTRY_CODES.add("+62       Indonesia");
        COUNTRY_CODES.add("+353     Ireland");
        COUNTRY_CODES.add("+972     Israel");
        COUNTRY_CODES.add("+44       Isle Of Man");
        COUNTRY_CODES.add("+354     Iceland");
        COUNTRY_CODES.add("+91       India");
        COUNTRY_CODES.add("+246     British Indian Ocean Territory");
        COUNTRY_CODES.add("+964     Iraq");
        COUNTRY_CODES.add("+98       Iran, Islamic Republic Of");
        COUNTRY_CODES.add("+39       Italy");
        COUNTRY_CODES.add("+44       Jersey ");
        COUNTRY_CODES.add("+1         Jamaica");
        COUNTRY_CODES.add("+962     Jordan");
        COUNTRY_CODES.add("+81       Japan");
        COUNTRY_CODES.add("+254     Kenya");
        COUNTRY_CODES.add("+996     Kyrgyzstan");
        COUNTRY_CODES.add("+855     Cambodia");
        COUNTRY_CODES.add("+686     Kiribati");
        COUNTRY_CODES.add("+269     Comoros");
        COUNTRY_CODES.add("+1         Saint Kitts and Nevis");
        COUNTRY_CODES.add("+850     North Korea");
        COUNTRY_CODES.add("+82       South Korea");
        COUNTRY_CODES.add("+965     Kuwait");
        COUNTRY_CODES.add("+1         Cayman Islands");
        COUNTRY_CODES.add("+7         Kazakhstan");
        COUNTRY_CODES.add("+856     Lao People's Democratic Republic");
        COUNTRY_CODES.add("+961     Lebanon");
        COUNTRY_CODES.add("+1         Saint Lucia");
        COUNTRY_CODES.add("+423     Liechtenstein");
        COUNTRY_CODES.add("+94       Sri Lanka");
        COUNTRY_CODES.add("+231     Liberia");
        COUNTRY_CODES.add("+266     Lesotho");
        COUNTRY_CODES.add("+370     Lithuania");
        COUNTRY_CODES.add("+352     Luxembourg");
        COUNTRY_CODES.add("+371     Latvia");
        COUNTRY_CODES.add("+218     Libya");
        COUNTRY_CODES.add("+212     Morocco");
        COUNTRY_CODES.add("+377     Monaco");
        COUNTRY_CODES.add("+373     Moldova, Republic Of");
        COUNTRY_CODES.add("+382     Montenegro");
        COUNTRY_CODES.add("+590     Saint Martin");
        COUNTRY_CODES.add("+261     Madagascar");
        COUNTRY_CODES.add("+692     Marshall Islands");
        COUNTRY_CODES.add("+389     Macedonia (FYROM)");
        COUNTRY_CODES.add("+223     Mali");
        COUNTRY_CODES.add("+95       Myanmar");
        COUNTRY_CODES.add("+976     Mongolia");
        COUNTRY_CODES.add("+853     Macau");
        COUNTRY_CODES.add("+1         Northern Mariana Islands");
        COUNTRY_CODES.add("+596     Martinique");
        COUNTRY_CODES.add("+222     Mauritania");
        COUNTRY_CODES.add("+1         Montserrat");
        COUNTRY_CODES.add("+356     Malta");
        COUNTRY_CODES.add("+230     Mauritius");
        COUNTRY_CODES.add("+960     Maldives");
        COUNTRY_CODES.add("+265     Malawi");
        COUNTRY_CODES.add("+52       Mexico");
        COUNTRY_CODES.add("+60       Malaysia");
        COUNTRY_CODES.add("+258     Mozambique");
        COUNTRY_CODES.add("+264     Namibia");
        COUNTRY_CODES.add("+687     New Caledonia");
        COUNTRY_CODES.add("+227     Niger");
        COUNTRY_CODES.add("+672     Norfolk Islands");
        COUNTRY_CODES.add("+234     Nigeria");
        COUNTRY_CODES.add("+505     Nicaragua");
        COUNTRY_CODES.add("+31       Netherlands");
        COUNTRY_CODES.add("+47       Norway");
        COUNTRY_CODES.add("+977     Nepal");
        COUNTRY_CODES.add("+674     Nauru");
        COUNTRY_CODES.add("+683     Niue");
        COUNTRY_CODES.add("+64       New Zealand");
        COUNTRY_CODES.add("+968     Oman");
        COUNTRY_CODES.add("+507     Panama");
        COUNTRY_CODES.add("+51       Peru");
        COUNTRY_CODES.add("+689     French Polynesia");
        COUNTRY_CODES.add("+675     Papua New Guinea");
        COUNTRY_CODES.add("+63       Philippines");
        COUNTRY_CODES.add("+92       Pakistan");
        COUNTRY_CODES.add("+48       Poland");
        COUNTRY_CODES.add("+508     Saint Pierre And Miquelon");
        COUNTRY_CODES.add("+870     Pitcairn Islands");
        COUNTRY_CODES.add("+1         Puerto Rico");
        COUNTRY_CODES.add("+970     Palestine");
        COUNTRY_CODES.add("+351     Portugal");
        COUNTRY_CODES.add("+680     Palau");
        COUNTRY_CODES.add("+595     Paraguay");
        COUNTRY_CODES.add("+974     Qatar");
        COUNTRY_CODES.add("+262     Réunion");
        COUNTRY_CODES.add("+40       Romania");
        COUNTRY_CODES.add("+381     Serbia");
        COUNTRY_CODES.add("+7         Russian Federation");
        COUNTRY_CODES.add("+250     Rwanda");
        COUNTRY_CODES.add("+966     Saudi Arabia");
        COUNTRY_CODES.add("+677     Solomon Islands");
        COUNTRY_CODES.add("+248     Seychelles");
        COUNTRY_CODES.add("+249     Sudan");
        COUNTRY_CODES.add("+46       Sweden");
        COUNTRY_CODES.add("+65       Singapore");
        COUNTRY_CODES.add("+290     Saint Helena, Ascension And Tristan Da Cunha");
        COUNTRY_CODES.add("+386     Slovenia");
        COUNTRY_CODES.add("+421     Slovakia");
        COUNTRY_CODES.add("+232     Sierra Leone");
        COUNTRY_CODES.add("+378     San Marino");
        COUNTRY_CODES.add("+221     Senegal");
        COUNTRY_CODES.add("+252     Somalia");
        COUNTRY_CODES.add("+597     Suriname");
        COUNTRY_CODES.add("+211     South Sudan");
        COUNTRY_CODES.add("+239     Sao Tome And Principe");
        COUNTRY_CODES.add("+503     El Salvador");
        COUNTRY_CODES.add("+1       Sint Maarten");
        COUNTRY_CODES.add("+963     Syrian Arab Republic");
        COUNTRY_CODES.add("+268     Swaziland");
        COUNTRY_CODES.add("+1         Turks and Caicos Islands");
        COUNTRY_CODES.add("+235     Chad");
        COUNTRY_CODES.add("+228     Togo");
        COUNTRY_CODES.add("+66       Thailand");
        COUNTRY_CODES.add("+992     Tajikistan");
        COUNTRY_CODES.add("+690     Tokelau");
        COUNTRY_CODES.add("+670     Timor-leste");
        COUNTRY_CODES.add("+993     Turkmenistan");
        COUNTRY_CODES.add("+216     Tunisia");
        COUNTRY_CODES.add("+676     Tonga");
        COUNTRY_CODES.add("+90       Turkey");
        COUNTRY_CODES.add("+1         Trinidad & Tobago");
        COUNTRY_CODES.add("+688     Tuvalu");
        COUNTRY_CODES.add("+886     Taiwan");
        COUNTRY_CODES.add("+255     Tanzania, United Republic Of");
        COUNTRY_CODES.add("+380     Ukraine");
        COUNTRY_CODES.add("+256     Uganda");
        COUNTRY_CODES.add("+1         United States");
        COUNTRY_CODES.add("+598     Uruguay");
        COUNTRY_CODES.add("+998     Uzbekistan");
        COUNTRY_CODES.add("+379     Holy See (vatican City State)");
        COUNTRY_CODES.add("+1         Saint Vincent & The Grenadines");
        COUNTRY_CODES.add("+58       Venezuela, Bolivarian Republic Of");
        COUNTRY_CODES.add("+1         British Virgin Islands");
        COUNTRY_CODES.add("+1         US Virgin Islands");
        COUNTRY_CODES.add("+84       Vietnam");
        COUNTRY_CODES.add("+678     Vanuatu");
        COUNTRY_CODES.add("+681     Wallis And Futuna");
        COUNTRY_CODES.add("+685     Samoa");
        COUNTRY_CODES.add("+383     Kosovo");
        COUNTRY_CODES.add("+967     Yemen");
        COUNTRY_CODES.add("+262     Mayotte");
        COUNTRY_CODES.add("+27       South Africa");
        COUNTRY_CODES.add("+260     Zambia");
        // Last entry. Appending new entries after it leaves every existing index unchanged;
        // inserting one earlier shifts the index of every entry after it, which matters to
        // anything that keeps an index instead of the whole string.
        COUNTRY_CODES.add("+263     Zimbabwe");

        // The shared list itself is returned, not a copy, so sorting or editing the result in
        // place changes what every later caller gets; sort a copy when only one view needs a
        // different order.
        return COUNTRY_CODES;
    }

    /**
     * Returns everything before the first space, '+' included. For "+376     Andorra" indexOf
     * finds the space at 4 and substring(0, 4) gives "+376"; for any "+1" entry it gives "+1",
     * which does not identify one country. A string with no space makes indexOf return -1 and
     * substring(0, -1) throw StringIndexOutOfBoundsException, a null argument throws
     * NullPointerException, and a leading space yields an empty string.
     */
    public String extractDialCode(String countryString) {
        return countryString.substring(0, countryString.indexOf(' '));
    }

}
