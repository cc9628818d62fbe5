package br.com.ixnorio.igreja.oracoes

/**
 * A prayer request of the wall. idUsuario is its author; orando lists who prays, totalOrando counts
 * them, and mensagens holds the messages left on it.
 */
data class Oracao(
    val id: Int,
    val idUsuario: Int,
    val nome: String,
    val motivo: String?,
    val mensagem: String?,
    val imageName: String?,
    val totalOrando: Int,
    val orando: List<Orando>,
    val mensagens: MutableList<Mensagem>
)
