/*
 * Holds one social project's id, name, optional details and an optional list of captioned images.
 */
package br.com.ixnorio.igreja.projetos

data class ProjetoSocial(val id: Int,
                         val nome: String,
                         val detalhes: String?,
                         val imagens: List<ImagemProjeto>?){

    data class ImagemProjeto(val imageName: String?, val descricao: String?)

}
