/*
 * Payment method record holding an id, a description and a code. It is Serializable, so it fits in
 * Intent or Bundle extras.
 */
package br.com.ixnorio.igreja.eventos

import java.io.Serializable

data class MetodoPagamento(
    val id: Int,
    val descricao: String,
    val codigo: String
) : Serializable
