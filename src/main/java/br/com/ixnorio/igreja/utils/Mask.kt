package br.com.ixnorio.igreja.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Formats the digits typed into editText with the mask, where each '#' takes one digit and every
 * other character is put between them ("###.###.###-##", "##/##/####", "#### #### #### ####").
 */
class Mask(private val mask: String, private val editText: EditText?) : TextWatcher {

    private var isUpdating = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (isUpdating) return
        val masked = mask(mask, s?.toString())
        if (masked == s?.toString()) return
        isUpdating = true
        editText?.setText(masked)
        editText?.setSelection(masked.length)
        isUpdating = false
    }

    override fun afterTextChanged(s: Editable?) {}

    companion object {

        /** The text without the mask's separators. */
        fun unmask(s: String?): String = s?.replace(Regex("[.\\-/()\\s:]"), "") ?: ""

        /** The characters of value (separators dropped) laid into the mask; extra ones are cut. */
        fun mask(mask: String, value: String?): String {
            val str = unmask(value)
            val result = StringBuilder()
            var i = 0
            for (m in mask) {
                if (i >= str.length) break
                if (m == '#') {
                    result.append(str[i])
                    i++
                } else {
                    result.append(m)
                }
            }
            return result.toString()
        }
    }
}
