/*
 * Carries one news item; both Jackson and Gson map the JSON key "usuario" to userName, and
 * Serializable lets the whole object travel as an Intent extra.
 */
package br.com.ixnorio.igreja.noticias

import br.com.ixnorio.igreja.utils.ImagemModel

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Noticia(
    val id: Int,
    val descricao: String,
    val conteudo: String,
    val imagemPrincipal: String?,
    val flagAtivo:Boolean,
    @JsonProperty
    (
        "usuario"
    ) @SerializedName("usuario") val userName: String,
    val imagens: MutableList<ImagemModel>?,
    val dataCadastro: String,
    val resumo: String?
):Serializable
