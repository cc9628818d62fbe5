/*
 * Carries one CPF value; toString returns it as Gson JSON.
 */
package br.com.ixnorio.igreja.conta

import com.google.gson.Gson

data class DocumentoEnviar(val CPF: String) {
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
