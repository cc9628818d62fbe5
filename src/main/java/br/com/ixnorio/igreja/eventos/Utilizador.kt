/*
 * Holds a single mutable name.
 */
package br.com.ixnorio.igreja.eventos

data class Utilizador(var nome: String)
