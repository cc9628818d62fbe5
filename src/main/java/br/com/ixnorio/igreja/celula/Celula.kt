/*
 * Holds one cell group as a serializable record whose fields may all be null, and derives a short
 * address label from its first address using the church country stored in Prefs.
 */
package br.com.ixnorio.igreja.celula

import android.content.Context

import br.com.ixnorio.igreja.eventos.Endereco
import br.com.ixnorio.igreja.utils.CategoriaTag
import br.com.ixnorio.igreja.utils.ImagemModel
import br.com.ixnorio.igreja.utils.Prefs

import java.io.Serializable

data class Celula(
    val id: Int?,
    val nome: String?,
    val descricao: String?,
    val faixaEtariaMinima: Int?,
    val faixaEtariaMaxima: Int?,
    val categorias: List<CategoriaTag>?,
    val enderecos: List<Endereco>?,
    val reunioes: List<ReuniaoCelula>?,
    val lider: LiderCelula?,
    val coLider: LiderCelula?,
    val flagExibirTelefoneLider: Boolean?,
    val flagExibirEndereco: Boolean?,
    val image: ImagemModel?,
    val participantesAtivos: List<Participantes>?
) : Serializable {
    // Address tag: postal code for US churches, neighbourhood otherwise
    fun infoEnderecoTag(context: Context): String? {
        // A null or empty address list gives null; otherwise only the first address is used, even
        // when there are several.
        if (this.enderecos.isNullOrEmpty().not()) {
            val endereco = this.enderecos?.get(0)
            // Prefs is read on every call, and a missing church info or country is not "US", so
            // that case falls through to the neighbourhood, just as "BR" would.
            val pais = Prefs(context).infoIgreja?.pais

            return if (pais == "US") {
                endereco?.codigoPostal
            } else {
                endereco?.bairro
            }
        }
        return null
    }
}
