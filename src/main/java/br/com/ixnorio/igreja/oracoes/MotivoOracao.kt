/*
 * Pairs an id with a description; string conversion yields only descricao, never the id.
 */
package br.com.ixnorio.igreja.oracoes

data class MotivoOracao(
    val id: Int,
    val descricao: String
) {
    override fun toString(): String {
        return descricao
    }
}
