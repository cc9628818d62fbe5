/*
 * Gson wrapper for a cell list, which is null when the field is missing.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.celula.Celula

data class ResponseCelulas(
    val celulas: List<Celula>?
)
