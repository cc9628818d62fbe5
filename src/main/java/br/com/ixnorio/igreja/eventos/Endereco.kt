/*
 * Holds a serializable address and formats it for display. toString joins every non-null part,
 * while enderecoCurto gives a short form whose first part depends on the church's country stored
 * in Prefs.
 */
package br.com.ixnorio.igreja.eventos

import android.content.Context

import br.com.ixnorio.igreja.utils.Prefs

import java.io.Serializable

class Endereco(val id: Int,
               val logradouro: String?,
               val numero: String?,
               val complemento: String?,
               val bairro: String?,
               val cidade: String?,
               val estado: String?,
               val pais: Pais?,
               val codigoPostal: String?,
               val latitude: Double?,
               val longitude: Double?):
    Serializable
{
    override fun toString(): String {
        // listOfNotNull drops the null parts and joinToString separates the rest with ", ", so an
        // address with only logradouro "Rua A" and cidade "Recife" prints "Rua A, Recife".
        return listOfNotNull(
            logradouro,
            numero,
            complemento,
            bairro,
            cidade,
            estado,
            pais?.nome
        ).joinToString()
    }

    fun infoEnderecoTag(context: Context): String? {
        val infoIgreja = Prefs(context).infoIgreja
        // A null infoIgreja makes this comparison false, so any country other than "US", or an
        // unknown one, shows bairro.
        return if (infoIgreja?.pais == "US") {
            codigoPostal
        } else { bairro }
    }

    // Each null part is skipped, so a US church with no codigoPostal gets just city and country.
    fun enderecoCurto(context: Context): String =
        listOfNotNull(
            infoEnderecoTag(context),
            cidade,
            pais?.nome
        ).joinToString()

    data class Pais(
        val id: Int,
        val nome: String,
        val codigo: String): Serializable
}
