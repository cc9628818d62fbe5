/*
 * Wraps a list of ObjetoSpinnerPais items under paises; the list itself stays mutable.
 */
package br.com.ixnorio.igreja.conta

data class ResponsePais(
        val paises: MutableList<ObjetoSpinnerPais>
)
