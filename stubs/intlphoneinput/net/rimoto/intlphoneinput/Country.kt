// Stand-in for net.rimoto.intlphoneinput.Country (the country entry of IntlPhoneInput), which no
// registry here serves. Written from utils/PhoneInput's use of name, iso and dialCode. Given only
// an ISO code, the name comes from the device locale and the dial code from libphonenumber.
package net.rimoto.intlphoneinput

import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

class Country(
    /** ISO 3166-1 alpha-2 code, e.g. "BR". */
    val iso: String,
    /** The country's name, e.g. "Brasil". */
    val name: String = Locale("", iso).displayCountry,
    /** The international dialling code without "+", e.g. 55; 0 when the code is unknown. */
    val dialCode: Int = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase(Locale.ROOT))
) {
    override fun equals(other: Any?) = other is Country && other.iso.equals(iso, ignoreCase = true)

    override fun hashCode() = iso.toUpperCase(Locale.ROOT).hashCode()

    override fun toString() = name
}
