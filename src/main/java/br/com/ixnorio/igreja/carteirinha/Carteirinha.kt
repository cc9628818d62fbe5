package br.com.ixnorio.igreja.carteirinha

import java.io.Serializable

/**
 * A member's card as the member-card service returns it. Serializable so it can go in the
 * "carteirinha" extra; Prefs keeps it as JSON. Any field may be missing and is shown as "-".
 */
data class Carteirinha(
    val nome: String?,
    val matricula: String?,
    val cargo: String?,
    val dataBatismo: String?,
    val identidade: String?,
    val cpf: String?,
    val nomeMae: String?,
    val nomePai: String?,
    val congregacao: String?,
    val dataValidade: String?,
    val urlFoto: String?
) : Serializable
