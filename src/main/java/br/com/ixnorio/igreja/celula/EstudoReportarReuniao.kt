/*
 * Holds an id and a description; toString returns the description and throws when it is null.
 */
package br.com.ixnorio.igreja.celula

data class EstudoReportarReuniao(
  val id: Int?,
  val descricao: String?
) {

  override fun toString(): String {
    return descricao!!
  }
}
