/*
 * Holds one exclusive content item with its publication window, type, video, HTML or link source,
 * live chat settings and attached files.
 */
package br.com.ixnorio.igreja.conteudoexclusivo

import java.io.Serializable
import java.util.Date

/**
 * Serializable, so it can travel in an Intent or Bundle, provided its field values serialize too.
 */
data class ConteudoExclusivo(
    val id: Int,
    val titulo: String?,
    val descricao: String?,
    val dataInicioPublicacao: Date?,
    val dataFimPublicacao: Date?,
    val tipoConteudo: TipoConteudo?,
    val plataformaVideo: String?,
    val codigoExterno: String?,
    val codigoHtml: String?,
    val linkExterno: String?,
    val dataLive: Date?,
    val flagLiveChat: Boolean,
    val salaChat: String?,
    val arquivos: List<Arquivos>?
):Serializable
