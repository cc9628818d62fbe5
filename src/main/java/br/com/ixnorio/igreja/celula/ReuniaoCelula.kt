package br.com.ixnorio.igreja.celula

import br.com.ixnorio.igreja.utils.CategoriaTag

import java.io.Serializable
import java.util.Date

/**
 * A cell meeting: a scheduled one (diaDaSemana, horarioInicio) in Celula.reunioes, or a meeting
 * record (reuniao-registro) with its study, host, presence list and visitors.
 */
data class ReuniaoCelula(
    val id: Int,
    val diaDaSemana: Int?,
    val data: Date?,
    val horarioInicio: Date?,
    val horarioTermino: Date?,
    val estado: String?,
    val flagAconteceu: Boolean?,
    val motivo: String?,
    val estudo: Estudo?,
    val descricaoTemaLivre: String?,
    val flagHouveOferta: Boolean?,
    val oferta: String?,
    val notaAvaliacao: Int?,
    val acontecimento: String?,
    val anfitriao: Anfitriao?,
    val local: String?,
    val listaPresenca: List<ReuniaoPresenca>?,
    val listaVisitantes: List<ReuniaoVisitante>?
) : Serializable {

    data class Estudo(
        val id: Int?,
        val descricao: String?,
        val conteudo: String?,
        val categorias: List<CategoriaTag>?,
        val arquivos: List<Arquivo>?
    ) : Serializable

    data class Arquivo(
        val id: Int?,
        val nome: String?,
        val url: String?
    ) : Serializable

    data class Anfitriao(
        val id: Int?,
        val nome: String?,
        val sobrenome: String?
    ) : Serializable

    /**
     * One row of the presence list; exactly one of participante, lider and coLider is set.
     */
    data class ReuniaoPresenca(
        val id: Int?,
        var flagPresente: Boolean?,
        val participante: Participantes?,
        val lider: Participantes?,
        val coLider: Participantes?
    ) : Serializable

    data class ReuniaoVisitante(
        val id: Int?,
        val usuario: UsuarioParticipante?
    ) : Serializable
}
