/*
 * Extension helpers shared by the app's screens: toolbar setup, field validation, formatting of
 * days, phone numbers, dates and prices, and pick-from-a-list behaviour for input fields. They
 * keep no shared state; each reads only its receiver, its arguments and the given Context.
 * diaDaSemana produces the 0 to 6 day numbers that the mapIntToDia functions turn into day names.
 */
package br.com.ixnorio.igreja.utils

import android.content.Context
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.R
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import org.jetbrains.anko.alert
import org.jetbrains.anko.childrenRecursiveSequence

/**
 * Upper-cases the title and makes the toolbar's up arrow run onBackPressed, so it acts like the
 * system back button.
 */
fun AppCompatActivity.initToolbar(toolbar: Toolbar, titulo: String = "") {
    setSupportActionBar(toolbar)
    supportActionBar?.title = titulo.toUpperCase()
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    toolbar.setNavigationOnClickListener { onBackPressed() }
}

/**
 * Same as initToolbar, but a null title becomes an empty one and the title text is set to white.
 */
fun AppCompatActivity.initDarkToolbar(toolbar: Toolbar, titulo: String? = "") {
    setSupportActionBar(toolbar)
    supportActionBar?.title = titulo?.toUpperCase() ?: ""
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    toolbar.setNavigationOnClickListener { onBackPressed() }
    toolbar.setTitleTextColor(resources.getColor(R.color.white))
}

fun String.isEmail() : Boolean {
    return this.matches(".+@.+\\..+".toRegex())
}

/**
 * Only an 11-character string can pass; a punctuated form such as "111.444.777-35" fails on
 * length, and a non-digit character makes toInt throw NumberFormatException.
 */
fun String?.isValidCPF(): Boolean {
    val peso = intArrayOf(11, 10, 9, 8, 7, 6, 5, 4, 3, 2)

    var digito1 : Int
    var digito2 : Int

    when {
        this == null -> {
            return false
        }
        this.length == 11 -> {
            digito1 = calcularDigito(this.substring(0, 9), peso)
            // The second check digit is computed over the first nine digits plus the first check
            // digit, so it depends on digito1.
            digito2 = calcularDigito(this.substring(0, 9) + digito1, peso)
            return (this == this.substring(0, 9) + digito1.toString() + digito2.toString())
        }
        else -> {
            return false
        }
    }
}

// CPF check digit: weighted sum modulo 11
private fun calcularDigito(str: String, peso: IntArray): Int {
    var soma = 0
    for (indice in str.length - 1 downTo 0) {
        val digito = str.substring(indice, indice + 1).toInt()
        // Aligns the digits with the end of peso: nine digits get weights 10 to 2, and ten digits
        // get 11 to 2. For 111444777 the sum is 162; 162 % 11 = 8, so the digit is 3. With
        // "1114447773" the sum is 204, giving 5, so 11144477735 is valid.
        soma += digito * peso[peso.size - str.length + indice]
    }

    var resto = 11 - soma % 11

    // Remainders 0 and 1 would give 11 or 10, and both become 0.
    return if (resto > 9) 0 else resto

}

fun Int?.mapIntToDia(context: Context): String {
    when (this) {
        0 -> return context.getString(R.string.domingo)
        1 -> return context.getString(R.string.segunda)
        2 -> return context.getString(R.string.terca)
        3 -> return context.getString(R.string.quarta)
        4 -> return context.getString(R.string.quinta)
        5 -> return context.getString(R.string.sexta)
        6 -> return context.getString(R.string.sabado)
        else -> return ""
    }
}

/**
 * Same 0 to 6 keys as mapIntToDia, but with plural day names; null or any other value gives "".
 */
fun Int?.mapIntToDiaRecorrente(context: Context): String {
    when (this) {
        0 -> return context.getString(R.string.domingos)
        1 -> return context.getString(R.string.segundas)
        2 -> return context.getString(R.string.tercas)
        3 -> return context.getString(R.string.quartas)
        4 -> return context.getString(R.string.quintas)
        5 -> return context.getString(R.string.sextas)
        6 -> return context.getString(R.string.sabados)
        else -> return ""
    }
}

fun Int?.mapIntToDiaShort(context: Context): String {
    return try {
        val dia = this.mapIntToDia(context)
        // A day name shorter than three characters, or the "" returned for an unknown day, makes
        // substring throw, and the catch turns that into "".
        dia.substring(0, 3)
    } catch (e: Exception){
        ""
    }
}

fun Phonenumber.PhoneNumber.getNumeroFormatado(): String {
    val codePais = countryCode.toString()
    // Puts "+", the country code and a space before the national format, then strips parentheses
    // and hyphens; the spaces in the national format stay.
    return "+" + codePais + " " + PhoneNumberUtil.getInstance().format(this, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
                            .replace("[()-]".toRegex(), "")
}

fun Date.getPrettyPastTime(context: Context) : String {
    val sdf = SimpleDateFormat("dd/MM/yyyy/HH:mm")
    // The pattern always yields four parts (day, month, year, HH:mm), and the size check below
    // guards the indexing.
    var splitedDate = sdf.format(this).split("/")

    val cal = Calendar.getInstance()
    cal.time = this

    val today = Calendar.getInstance()
    // Both calendars are moved to midnight, so delta counts calendar days, not elapsed hours:
    // 23:50 yesterday seen at 00:10 today gives days = 1.
    cal[Calendar.HOUR_OF_DAY] = 0
    cal[Calendar.MINUTE] = 0
    cal[Calendar.SECOND] = 0
    cal[Calendar.MILLISECOND] = 0

    today[Calendar.HOUR_OF_DAY] = 0
    today[Calendar.MINUTE] = 0
    today[Calendar.SECOND] = 0
    today[Calendar.MILLISECOND] = 0

    val delta = today.timeInMillis - cal.timeInMillis

    // Rounded, so a day of 23 or 25 hours across a daylight-saving change still counts as one.
    val days = Math.round(delta / (1000.0*60*60*24))

    Log.d("Date", "today ${today.time} / date ${cal.time}")
    Log.d("Date", "${days} days")

    return if (splitedDate.size != 4) {
        ""
    }
    else {
        when {
            days <= 0 -> context.getString(R.string.evento_sep_time).capitalize() +  " " + splitedDate[3]
            days <= 1 -> context.getString(R.string.ontem) + " " + context.getString(R.string.evento_sep_time) + " " + splitedDate[3]
            else -> context.getString(R.string.data, splitedDate[0], splitedDate[1], splitedDate[2]) + " " + context.getString(R.string.evento_sep_time) + " " + splitedDate[3]
        }
    }
}

fun Float?.prettyPrice(context: Context) : String {
    val format = NumberFormat.getCurrencyInstance(Locale.getDefault())
    // The currency comes from the code saved in Prefs, and grouping and symbol placement follow
    // the device locale.
    format.currency = Currency.getInstance(Prefs(context).infoIgreja?.moeda)
    // A null price is shown as a zero amount in the same currency.
    if (this == null) {
        return format.format(0.0f)
    } else {
        return format.format(this)
    }
}

fun String?.textToCarteirinha(): String {
    // A whitespace-only string is not empty, so it is returned unchanged, not replaced by "-".
    if (this == null || this.isEmpty()){
        return "-"
    }
    else {
        return this
    }
}

/**
 * Both a tap and gaining focus open the list. Picking an item calls callback with it, and picking
 * or cancelling hides the soft keyboard.
 */
fun <T> EditText.addOpcoes(opcoes: List<T>, callback: (T) -> Unit) {

    fun showOpcoes() {
        context.alert {
            items(opcoes) { _, item, _ ->
                callback(item)
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this@addOpcoes.windowToken, 0)
            }
            onCancelled {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this@addOpcoes.windowToken, 0)
            }
        }
        .show()
    }

    setOnClickListener { showOpcoes() }

    setOnFocusChangeListener { _, b ->
        if (b) showOpcoes()
    }

}

fun <T> TextInputLayout.addOpcoes(opcoes: List<T>, callback: (T) -> Unit) {
    fun showOpcoes() {
        context.alert {
            items(opcoes) { _, item, _ ->
                callback(item)
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this@addOpcoes.windowToken, 0)
            }
            onCancelled {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this@addOpcoes.windowToken, 0)
            }
        }
                .show()
    }

    setOnClickListener { showOpcoes() }
    // The listeners are also set on every EditText nested in the layout, so touching or focusing
    // the inner field opens the same list.
    childrenRecursiveSequence().forEach {
        if (it is EditText) {
            it.setOnClickListener { showOpcoes() }
            it.setOnFocusChangeListener { _, b ->
                if (b) showOpcoes()
            }
        }
    }
}

fun TextInputLayout.removeOpcoes() {
    // Sets listeners that call this empty function on the same views addOpcoes sets them on,
    // replacing those listeners so that nothing opens.
    fun showOpcoes(){}

    setOnClickListener { showOpcoes() }
    childrenRecursiveSequence().forEach {
        if (it is EditText) {
            it.setOnClickListener { showOpcoes() }
            it.setOnFocusChangeListener { _, b ->
                if (b) showOpcoes()
            }
        }
    }
}

fun Date.diaDaSemana(): Int {
    // In UTC, the zone the services' hours are shown in, so the weekday matches the hour.
    val gc = GregorianCalendar(TimeZone.getTimeZone("UTC"))
    gc.time = this
    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the 0 to 6 keys
    // used by mapIntToDia.
    return gc.get(Calendar.DAY_OF_WEEK) - 1
}
