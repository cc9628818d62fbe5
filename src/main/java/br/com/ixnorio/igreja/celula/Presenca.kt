/*
 * Holds three nullable integers, participante, lider and colider, with data-class equality and
 * copy.
 */
package br.com.ixnorio.igreja.celula

data class Presenca(
  val participante: Int?,
  val lider: Int?,
  val colider: Int?
)
