/*
 * Gson wrapper for the church's modules list, which may be null.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.igreja.Modulo

data class ResponseModulos(
    val modulos: List<Modulo>?
)
