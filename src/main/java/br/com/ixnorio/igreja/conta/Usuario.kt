/*
 * Holds a user's account data as an immutable data class. Its getters derive values from the
 * stored fields: they split the phone string into a country code and a number, and count the
 * children list.
 */
package br.com.ixnorio.igreja.conta

import br.com.ixnorio.igreja.congregacao.Congregacao
import java.util.Date

/**
 * As a data class, equals, hashCode and copy use only these constructor properties, so the derived
 * getters below are never compared.
 */
data class Usuario(
        val nome: String,
        val sobrenome: String?,
        val email: String,
        val telefone: String?,
        val tipo: String,
        val flagAtivo: Boolean,
        val dataNascimento: Date? = null,
        val senha: String?,
        val imageName: String? = null,
        val id: Int = 0,
        val qtdeCompartilhamentosVisualizados: Int = 0,
        val dataAniversarioCasamento: Date? = null,
        val estadoCivil: ObjetoSpinner? = null,
        val ocupacao: ObjetoSpinner? = null,
        val sexo: String? = "",
        val flagReceberVisita: Boolean? = false,
        val flagReceberProgramacaoIgreja: Boolean? = false,
        val criancas: List<FilhoUsuario>? = null,
        val enderecos: List<EnderecoUsuario>? = null,
        val documentos: List<Documento>? = null,
        val congregacao: Congregacao? = null,
        val responsabilidade: ResponseResponsabilidade? = null,
        val dataBatismo: Date? = null,
        val flagAtivarCarteirinha: Boolean? = false
            ){
        // Código do país: primeiro trecho do telefone, quando começa com "+"
        var phoneCountryCode = ""
                get() {
                        // Splits on single spaces; for "+55 11 9999" the first piece "+55" loses
                        // its plus signs, giving "55"; without a plus the code is empty.
                        var list = telefone?.split(" ")
                        return if (list != null && list.isNotEmpty() && list[0].contains("+"))
                                list[0].replace("+", "")
                        else
                                ""
                }
        // Número: trechos do telefone após o primeiro, concatenados
        var phoneNumber = ""
                get(){
                        var list = telefone?.split(" ")
                        return if (list != null && list.isNotEmpty())
                                // split always returns at least one piece, so any non-null phone
                                // lands here and loses its first piece: "+55 11 9999" gives
                                // "119999", and a phone without spaces gives "".
                                list.takeLast(list.size-1).joinToString("")
                        else if (telefone != null) telefone else ""
                }

        /**
         * A null list counts as zero children.
         */
        val qtdeFilhos : Int get() = criancas?.size ?: 0
}
