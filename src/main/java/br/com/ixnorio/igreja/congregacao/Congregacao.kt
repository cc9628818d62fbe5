/*
 * Holds a congregation's fields; toString returns only nome, so printing one shows just its name.
 */
package br.com.ixnorio.igreja.congregacao

import br.com.ixnorio.igreja.utils.ImagemModel

data class Congregacao(
    val id: Int,
    val nome: String,
    val endereco: String?,
    val responsavel: String?,
    val image: ImagemModel?
) {
    override fun toString(): String {
        return nome
    }
}
