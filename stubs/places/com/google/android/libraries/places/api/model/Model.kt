// Stand-in for Google Places' old autocomplete API (com.google.android.libraries.places.api.model:
// AutocompleteSessionToken, RectangularBounds, TypeFilter, AutocompletePrediction), whose served
// versions lack this API. Written from the app's call sites.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle
import com.google.android.gms.maps.model.LatLng
import java.util.UUID

/** Groups the requests of one autocomplete session. */
class AutocompleteSessionToken private constructor(private val id: String) {
    override fun toString() = id

    companion object {
        @JvmStatic
        fun newInstance() = AutocompleteSessionToken(UUID.randomUUID().toString())
    }
}

/** A latitude/longitude rectangle. */
class RectangularBounds private constructor(val southwest: LatLng, val northeast: LatLng) {
    companion object {
        @JvmStatic
        fun newInstance(southwest: LatLng, northeast: LatLng) = RectangularBounds(southwest, northeast)
    }
}

/** The kind of place predictions are limited to. */
enum class TypeFilter { ADDRESS, CITIES, ESTABLISHMENT, GEOCODE, REGIONS }

/**
 * One prediction: a primary text (the place), a secondary text (where it is) and the full text.
 * The text getters style the part that matched the query with [CharacterStyle] when one is given.
 */
class AutocompletePrediction(
    val placeId: String,
    private val primaryText: String,
    private val secondaryText: String,
    private val matchStart: Int,
    private val matchLength: Int
) {
    private val fullText: String
        get() = "$primaryText, $secondaryText"

    fun getPrimaryText(matchStyle: CharacterStyle?): SpannableString = styled(primaryText, matchStyle)

    fun getSecondaryText(matchStyle: CharacterStyle?): SpannableString = SpannableString(secondaryText)

    fun getFullText(matchStyle: CharacterStyle?): SpannableString = styled(fullText, matchStyle)

    private fun styled(text: String, matchStyle: CharacterStyle?): SpannableString {
        val spannable = SpannableString(text)
        if (matchStyle != null && matchLength > 0 && matchStart + matchLength <= primaryText.length) {
            spannable.setSpan(CharacterStyle.wrap(matchStyle), matchStart, matchStart + matchLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    override fun toString() = fullText
}
