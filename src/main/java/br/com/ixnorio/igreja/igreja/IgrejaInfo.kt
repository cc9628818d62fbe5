/*
 * Immutable value object describing one church's public profile: contact details, images, social
 * links, streaming channel, payment gateway settings, map coordinates, terms and the responsible
 * user.
 */
package br.com.ixnorio.igreja.igreja

/**
 * Only id and flagPermitirDoacao are non-nullable, so callers must handle any other field being
 * absent; flagPermitirDoacao is an Int rather than a Boolean, and because it is not the last
 * parameter its default of 0 only applies when later arguments are passed by name.
 */
data class IgrejaInfo(val id: Int,
                      val nome: String?,
                      val descricao: String?,
                      val endereco: String?,
                      val telefone: String?,
                      val imagens: List<String>?,
                      val facebook: String?,
                      val instagram: String?,
                      val servicoStreaming: String?,
                      val idCanalStreaming: String?,
                      val idYouTubeChannel: String?,
                      val moeda: String?,
                      val pais: String?,
                      val urlStreaming: String?,
                      val urlGatewayPagamentoExterno: String?,
                      val urlBibliaExterna: String?,
                      val flagPermitirDoacao:Int = 0,
                      val latitude: Float?,
                      val longitude: Float?,
                      val historia: String?,
                      val site: String?,
                      val urlAppleStore: String?,
                      val urlGooglePlay: String?,
                      val urlVideoYoutube: String?,
                      val idGatewayPagamento: Int?,
                      val codigoPlano: String?,
                      val termos: Map<String, String>?,
                      val codigo: String?,
                      val usuarioResponsavel: UsuarioResponsavel?)
