/*
 * Checks three extensions under Robolectric: CPF check-digit validation, the shape of an e-mail
 * address, and price formatting in the currency of the church info saved in Prefs.
 */
package br.com.ixnorio.igreja.utils

import androidx.test.core.app.ApplicationProvider
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ExtensionsTest {

    @Test
    fun cpfCheckDigits() {
        assertTrue("11144477735".isValidCPF())
        // Changing only the last check digit is enough to make the number invalid.
        assertFalse("11144477736".isValidCPF())
        // Only the bare 11 digits are read; the formatted form and null are not valid.
        assertFalse("111.444.777-35".isValidCPF())
        assertFalse((null as String?).isValidCPF())
    }

    @Test
    fun emailForm() {
        assertTrue("maria@igreja.example".isEmail())
        // A domain with no dot is rejected, and so is a string with no at sign.
        assertFalse("maria@igreja".isEmail())
        assertFalse("maria.igreja.example".isEmail())
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    fun priceInTheChurchCurrency() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        java.util.Locale.setDefault(java.util.Locale("pt", "BR"))
        // The currency comes from the saved church info, so it is set before prettyPrice runs.
        Prefs(context).infoIgreja = Gson().fromJson("""{"id":10,"moeda":"BRL"}""", IgrejaInfo::class.java)
        // The formatter may put a no-break space after the symbol, so it becomes a plain space
        // before comparing; a null price prints as zero.
        assertEquals("R$ 12,50", 12.5f.prettyPrice(context).replace('\u00a0', ' '))
        assertEquals("R$ 0,00", (null as Float?).prettyPrice(context).replace('\u00a0', ' '))
    }
}
