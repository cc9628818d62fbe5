/*
 * Holds the card data for a payment, with holder details grouped into a nested Portador value.
 */
package br.com.ixnorio.igreja.pagamento

class CartaoPagamento(
    val token: String,
    val cvv: String,
    val validade: String,
    val codigoPostal: String,
    val usuarioCartao: Boolean,
    nome: String,
    dataNascimento: String,
    cpf: String? = null
) {
    /**
     * Built once, from the plain constructor parameters, when the card is created.
     */
    val portador = Portador(
        nome,
        dataNascimento,
        cpf
    )

    data class Portador(
        val nome: String,
        val dataNascimento: String,
        val cpf: String? = null
    )
}
