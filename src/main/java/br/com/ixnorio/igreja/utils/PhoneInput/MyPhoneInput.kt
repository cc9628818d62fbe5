package br.com.ixnorio.igreja.utils.PhoneInput

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

import net.rimoto.intlphoneinput.Country

import java.util.Locale

/**
 * Phone field with a country picker: the spinner (flags, through MyCountrySpinnerAdapter) chooses
 * the country whose rules libphonenumber uses to read, check and format the number typed in the
 * text field.
 */
class MyPhoneInput(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val phoneUtil = PhoneNumberUtil.getInstance()
    private val spinner = Spinner(context)
    private val editText = EditText(context)
    private val adapter = MyCountrySpinnerAdapter(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // Every region libphonenumber knows, by name in the device language
        adapter.addAll(phoneUtil.supportedRegions.map { Country(it) }.sortedBy { it.name })
        spinner.adapter = adapter
        addView(spinner, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        editText.inputType = InputType.TYPE_CLASS_PHONE
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    private val selectedCountry: Country?
        get() = spinner.selectedItem as Country?

    /**
     * The typed number read with the chosen country's rules; null when it is empty or not a valid
     * number there.
     */
    val phoneNumber: Phonenumber.PhoneNumber?
        get() = try {
            val number = phoneUtil.parse(editText.text.toString(), selectedCountry?.iso?.toUpperCase())
            if (phoneUtil.isValidNumber(number)) number else null
        } catch (e: Exception) {
            null
        }

    /**
     * Chooses the country by its ISO code (the device's country when it is null or unknown) and
     * shows that country's example number as the hint.
     */
    fun setEmptyDefault(iso: String?) {
        if (!selecionaPais(iso)) {
            selecionaPais(Locale.getDefault().country)
        }
        val exemplo = phoneUtil.getExampleNumberForType(selectedCountry?.iso?.toUpperCase(), PhoneNumberUtil.PhoneNumberType.MOBILE)
        editText.hint = if (exemplo != null) phoneUtil.format(exemplo, PhoneNumberUtil.PhoneNumberFormat.NATIONAL) else ""
    }

    /**
     * Chooses the country by its ISO code (an empty code keeps the current one) and shows the
     * number, formatted for that country when libphonenumber can read it.
     */
    fun setNumberCodeCountry(number: String?, iso: String) {
        selecionaPais(iso)
        val texto = number ?: ""
        editText.setText(try {
            phoneUtil.format(phoneUtil.parse(texto, selectedCountry?.iso?.toUpperCase()), PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
        } catch (e: Exception) {
            texto
        })
    }

    private fun selecionaPais(iso: String?): Boolean {
        if (iso.isNullOrEmpty()) return false
        for (i in 0 until adapter.count) {
            if (adapter.getItem(i)?.iso.equals(iso, ignoreCase = true)) {
                spinner.setSelection(i)
                return true
            }
        }
        return false
    }
}
