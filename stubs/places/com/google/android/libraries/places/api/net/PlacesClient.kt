// Stand-in for Google Places' old autocomplete API (com.google.android.libraries.places.api.net:
// PlacesClient, FindAutocompletePredictionsRequest, FindAutocompletePredictionsResponse), whose
// served versions lack this API. findAutocompletePredictions computes its answer from the query
// against a list of real Brazilian cities shipped here: names that start with the query (accents
// and case ignored) first, then names with a word starting with it, then names containing it,
// larger cities first within each group; at most 5, as the service gives. The result is a play-services Task, delivered on the main thread.
package com.google.android.libraries.places.api.net

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.model.TypeFilter
import java.text.Normalizer
import java.util.Locale

class FindAutocompletePredictionsRequest private constructor(
    val query: String,
    val typeFilter: TypeFilter?,
    val sessionToken: AutocompleteSessionToken?,
    val locationBias: RectangularBounds?
) {
    class Builder internal constructor() {
        private var query: String = ""
        private var typeFilter: TypeFilter? = null
        private var sessionToken: AutocompleteSessionToken? = null
        private var locationBias: RectangularBounds? = null

        fun setQuery(query: String?) = apply { this.query = query ?: "" }
        fun setTypeFilter(typeFilter: TypeFilter?) = apply { this.typeFilter = typeFilter }
        fun setSessionToken(sessionToken: AutocompleteSessionToken?) = apply { this.sessionToken = sessionToken }
        fun setLocationBias(locationBias: RectangularBounds?) = apply { this.locationBias = locationBias }
        fun build() = FindAutocompletePredictionsRequest(query, typeFilter, sessionToken, locationBias)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class FindAutocompletePredictionsResponse(val autocompletePredictions: List<AutocompletePrediction>)

class PlacesClient internal constructor(private val context: Context) {

    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> =
        Tasks.forResult(FindAutocompletePredictionsResponse(predict(request.query)))

    private fun predict(query: String): List<AutocompletePrediction> {
        val q = fold(query.substringBefore(',').trim())
        if (q.isEmpty()) return emptyList()
        return CITIES.mapNotNull { (name, uf) ->
            val folded = fold(name)
            val rank = when {
                folded.startsWith(q) -> 0
                folded.split(' ', '-').any { it.startsWith(q) } -> 1
                folded.contains(q) -> 2
                else -> return@mapNotNull null
            }
            // Folding keeps one character per character, so the match index holds in the name.
            rank to AutocompletePrediction(placeId(name, uf), name, "$uf, Brasil", folded.indexOf(q), q.length)
        }
            .sortedBy { it.first }
            .take(5)
            .map { it.second }
    }

    private fun placeId(name: String, uf: String) = "br-${uf.toLowerCase(Locale.ROOT)}-" + fold(name).replace(' ', '-')

    private fun fold(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD).replace(COMBINING_MARKS, "").toLowerCase(Locale.ROOT)

    private companion object {
        val COMBINING_MARKS = Regex("\\p{Mn}+")

        /** Brazilian cities, the state capitals and other large municipalities, roughly largest first, with their state. */
        val CITIES = listOf(
            "São Paulo" to "SP", "Rio de Janeiro" to "RJ", "Brasília" to "DF", "Salvador" to "BA",
            "Fortaleza" to "CE", "Belo Horizonte" to "MG", "Manaus" to "AM", "Curitiba" to "PR",
            "Recife" to "PE", "Goiânia" to "GO", "Belém" to "PA", "Porto Alegre" to "RS",
            "Guarulhos" to "SP", "Campinas" to "SP", "São Luís" to "MA", "São Gonçalo" to "RJ",
            "Maceió" to "AL", "Duque de Caxias" to "RJ", "Campo Grande" to "MS", "Natal" to "RN",
            "Teresina" to "PI", "São Bernardo do Campo" to "SP", "Nova Iguaçu" to "RJ",
            "João Pessoa" to "PB", "Santo André" to "SP", "São José dos Campos" to "SP",
            "Jaboatão dos Guararapes" to "PE", "Osasco" to "SP", "Ribeirão Preto" to "SP",
            "Uberlândia" to "MG", "Sorocaba" to "SP", "Contagem" to "MG", "Aracaju" to "SE",
            "Feira de Santana" to "BA", "Cuiabá" to "MT", "Joinville" to "SC", "Aparecida de Goiânia" to "GO",
            "Londrina" to "PR", "Juiz de Fora" to "MG", "Ananindeua" to "PA", "Porto Velho" to "RO",
            "Serra" to "ES", "Niterói" to "RJ", "Caxias do Sul" to "RS", "Macapá" to "AP",
            "Florianópolis" to "SC", "Vila Velha" to "ES", "Mauá" to "SP", "São João de Meriti" to "RJ",
            "São José do Rio Preto" to "SP", "Santos" to "SP", "Mogi das Cruzes" to "SP",
            "Betim" to "MG", "Diadema" to "SP", "Campina Grande" to "PB", "Jundiaí" to "SP",
            "Maringá" to "PR", "Montes Claros" to "MG", "Piracicaba" to "SP", "Carapicuíba" to "SP",
            "Olinda" to "PE", "Cariacica" to "ES", "Rio Branco" to "AC", "Anápolis" to "GO",
            "Bauru" to "SP", "Vitória" to "ES", "Caucaia" to "CE", "Itaquaquecetuba" to "SP",
            "São Vicente" to "SP", "Caruaru" to "PE", "Vitória da Conquista" to "BA",
            "Franca" to "SP", "Pelotas" to "RS", "Ponta Grossa" to "PR", "Blumenau" to "SC",
            "Canoas" to "RS", "Boa Vista" to "RR", "Palmas" to "TO", "Petrolina" to "PE",
            "Paulista" to "PE", "Uberaba" to "MG", "Cascavel" to "PR", "Guarujá" to "SP",
            "Praia Grande" to "SP", "Taubaté" to "SP", "Limeira" to "SP", "Petrópolis" to "RJ",
            "Santarém" to "PA", "Camaçari" to "BA", "Suzano" to "SP", "Mossoró" to "RN",
            "Governador Valadares" to "MG", "Gravataí" to "RS", "Volta Redonda" to "RJ",
            "Ipatinga" to "MG", "Foz do Iguaçu" to "PR", "Santa Maria" to "RS", "Chapecó" to "SC",
            "Campos dos Goytacazes" to "RJ", "Guaratinguetá" to "SP", "Guarapuava" to "PR",
            "Juazeiro do Norte" to "CE", "Imperatriz" to "MA", "Marabá" to "PA", "Sobral" to "CE",
            "Itabuna" to "BA", "Ilhéus" to "BA", "Dourados" to "MS", "Rondonópolis" to "MT",
            "Parnamirim" to "RN", "Arapiraca" to "AL", "Parauapebas" to "PA", "Macaé" to "RJ",
            "Cabo Frio" to "RJ", "Angra dos Reis" to "RJ", "Nova Friburgo" to "RJ", "Teresópolis" to "RJ",
            "Barueri" to "SP", "Cotia" to "SP", "Atibaia" to "SP", "Bragança Paulista" to "SP",
            "Americana" to "SP", "Araraquara" to "SP", "São Carlos" to "SP", "Presidente Prudente" to "SP",
            "Marília" to "SP", "Araçatuba" to "SP", "Itajaí" to "SC", "Balneário Camboriú" to "SC",
            "Criciúma" to "SC", "Lages" to "SC", "Novo Hamburgo" to "RS", "São Leopoldo" to "RS",
            "Passo Fundo" to "RS", "Sete Lagoas" to "MG", "Divinópolis" to "MG", "Poços de Caldas" to "MG",
            "Varginha" to "MG", "Patos de Minas" to "MG", "Teófilo Otoni" to "MG", "Garanhuns" to "PE",
            "Crato" to "CE", "Parnaíba" to "PI", "Caxias" to "MA", "Timon" to "MA", "Lauro de Freitas" to "BA",
            "Juazeiro" to "BA", "Barreiras" to "BA", "Castanhal" to "PA", "Rio Verde" to "GO",
            "Luziânia" to "GO", "Sinop" to "MT", "Várzea Grande" to "MT", "Três Lagoas" to "MS",
            "Ji-Paraná" to "RO", "Araguaína" to "TO", "Linhares" to "ES", "Cachoeiro de Itapemirim" to "ES"
        )
    }
}
