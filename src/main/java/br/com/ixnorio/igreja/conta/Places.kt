/*
 * Gson model of one place in an address lookup response, mapping keys that contain spaces onto
 * fields.
 */
package br.com.ixnorio.igreja.conta

import com.google.gson.annotations.SerializedName

data class Places(
        @SerializedName("place name")
        val placeName: String,
        val longitude: String,
        val state: String,
        @SerializedName("state abbreviation")
        val uf: String
)
