/*
 * Holds one devotional as returned by the API. It is Serializable so it can travel as an intent
 * extra, which requires its referenced types to be serializable too.
 */
package br.com.ixnorio.igreja.devocional

import br.com.ixnorio.igreja.utils.CategoriaTag
import br.com.ixnorio.igreja.utils.ImagemModel
import java.io.Serializable

data class Devocional(
    val id: Int,
    val descricao: String?,
    val conteudo: String?,
    val categorias: List<CategoriaTag>?,
    val image: ImagemModel?,
    val arquivos: List<ArquivoDevocional>?,
    val dataCadastro: String,
    val dataUltimaAlteracao: String?
) : Serializable
