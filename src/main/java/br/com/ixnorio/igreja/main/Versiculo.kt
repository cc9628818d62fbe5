/*
 * A verse with an id and its text; date is mutable and starts at 0.
 */
package br.com.ixnorio.igreja.main

data class Versiculo(val id: Int, val descricao: String){
    var date: Long = 0
}
