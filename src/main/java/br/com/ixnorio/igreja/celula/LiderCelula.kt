/*
 * Holds a leader's id, name parts, phone, email and image; Java serialization also requires
 * ImagemModel to be serializable.
 */
package br.com.ixnorio.igreja.celula

import br.com.ixnorio.igreja.utils.ImagemModel

import java.io.Serializable

data class LiderCelula(
  val id: Int,
  val nome: String?,
  val sobrenome: String?,
  val telefone: String?,
  val email: String?,
  val image: ImagemModel?
): Serializable
