/*
 * Pairs an id with a name; as a plain class, equality compares references.
 */
package br.com.ixnorio.igreja.conta

class ResponseResponsabilidade(
    val id: Int,
    val nome: String

){
    /**
     * The string form is the name alone, without the id.
     */
    override fun toString(): String {
        return nome
    }
}
