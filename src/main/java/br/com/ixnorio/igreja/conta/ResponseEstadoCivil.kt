/*
 * Wraps a list of ObjetoSpinner items under estadosCivis; the list itself stays mutable.
 */
package br.com.ixnorio.igreja.conta

data class ResponseEstadoCivil(
        val estadosCivis: MutableList<ObjetoSpinner>
)
