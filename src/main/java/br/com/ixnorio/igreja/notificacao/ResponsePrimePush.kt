/*
 * Holds a push-service reply whose fields may all be null. toString renders it as JSON through
 * Gson.
 */
package br.com.ixnorio.igreja.notificacao

import com.google.gson.Gson

data class ResponsePrimePush(
    val token: String?,
    val message: String?,
    val status: Boolean?
) {
    override fun toString(): String = Gson().toJson(this)
}
