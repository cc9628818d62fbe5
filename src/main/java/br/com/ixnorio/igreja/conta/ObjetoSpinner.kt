/*
 * Id and descricao pair whose toString returns only descricao.
 */
package br.com.ixnorio.igreja.conta

data class ObjetoSpinner (
    val id: String,
    val descricao: String
) {
    override fun toString(): String {
        return descricao
    }

}
