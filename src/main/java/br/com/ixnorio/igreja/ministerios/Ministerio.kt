/*
 * Holds one ministry's fields plus its optional events and social projects; it implements
 * Serializable, so an instance can be serialized as a whole.
 */
package br.com.ixnorio.igreja.ministerios

import br.com.ixnorio.igreja.eventos.Evento
import br.com.ixnorio.igreja.projetos.ProjetoSocial

import java.io.Serializable

data class Ministerio(
    val id : Int,
    val nome : String,
    val detalhes : String?,
    val responsavel : String?,
    val email : String?,
    val telefone : String?,
    val active : Boolean,
    val userName : String,
    val imageName : String?,
    val eventos : List<Evento>?,
    val projetosSociais : List<ProjetoSocial>?
) : Serializable
