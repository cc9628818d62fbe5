package br.com.ixnorio.igreja.cultos

import br.com.ixnorio.igreja.utils.ImagemModel

import java.util.Date

/**
 * A service with a fixed date, or a recurring one (flagRecorrente) held on the weekdays of
 * recorrencias. recorrenciaShow is the recurrence a listed copy stands for.
 */
data class Culto(
        val id: Int,
        val titulo: String?,
        val data: Date?,
        val image: ImagemModel?,
        val flagAoVivo: Boolean,
        val flagRecorrente: Boolean,
        val recorrencias: List<Recorrencia>?
) {
    var recorrenciaShow: Recorrencia? = null
}
