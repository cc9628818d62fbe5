/*
 * Serializable wrapper that carries a list of Devocional objects as one value.
 */
package br.com.ixnorio.igreja.devocional

import java.io.Serializable

data class Devocionais(
    val devocionais: List<Devocional>
) : Serializable
