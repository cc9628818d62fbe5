// Stand-in for Google Places' old autocomplete API (com.google.android.libraries.places.api.net:
// PlacesClient, FindAutocompletePredictionsRequest, FindAutocompletePredictionsResponse), whose
// served versions lack this API. findAutocompletePredictions computes its answer from the query
// against a list of real cities shipped here, those of the countries other than Brazil that the new
// prayer request offers (Brazil's cities come from the app's own asset), each prediction with its
// country as the secondary text: names that start with the query (accents and case ignored) first,
// then names with a word starting with it, then names containing it, in the list's order within
// each group; at most 5, as the service gives. The result is a play-services Task, delivered on the main thread.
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

    /**
     * The Task is already complete when returned and never fails, unlike the real client, whose
     * task completes after a network round trip and can fail.
     */
    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> =
        Tasks.forResult(FindAutocompletePredictionsResponse(predict(request.query)))

    private fun predict(query: String): List<AutocompletePrediction> {
        // Only the text before the first comma is matched, so "Lisboa, Portugal" is searched as
        // "lisboa". The service instead reads the whole query.
        val q = fold(query.substringBefore(',').trim())
        if (q.isEmpty()) return emptyList()
        return CITIES.mapNotNull { (name, country) ->
            val folded = fold(name)
            val rank = when {
                folded.startsWith(q) -> 0
                folded.split(' ', '-').any { it.startsWith(q) } -> 1
                folded.contains(q) -> 2
                else -> return@mapNotNull null
            }
            // Folding keeps one character per character, so the match index holds in the name.
            rank to AutocompletePrediction(placeId(name, country), name, country, folded.indexOf(q), q.length)
        }
            .sortedBy { it.first }
            .take(5)
            .map { it.second }
    }

    /**
     * The ids are built from the names, unlike the service's opaque place ids. For example, "Nova
     * York" in "Estados Unidos" gives "estados-unidos-nova-york". Prefixing the country keeps the
     * two Valência entries apart.
     */
    private fun placeId(name: String, country: String) = (fold(country) + "-" + fold(name)).replace(' ', '-')

    private fun fold(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD).replace(COMBINING_MARKS, "").toLowerCase(Locale.ROOT)

    private companion object {
        val COMBINING_MARKS = Regex("\\p{Mn}+")

        /**
         * Cities of the countries that the new prayer request offers besides Brazil (assets/countries.json),
         * by country, the largest of each first, each with its country as the app names it.
         */
        val CITIES = listOf(
            "Berlim" to "Alemanha", "Hamburgo" to "Alemanha", "Munique" to "Alemanha",
            "Colônia" to "Alemanha", "Frankfurt" to "Alemanha", "Stuttgart" to "Alemanha",
            "Luanda" to "Angola", "Huambo" to "Angola", "Lobito" to "Angola", "Benguela" to "Angola",
            "Lubango" to "Angola", "Buenos Aires" to "Argentina", "Córdoba" to "Argentina",
            "Rosário" to "Argentina", "Mendoza" to "Argentina", "La Plata" to "Argentina",
            "Mar del Plata" to "Argentina", "San Miguel de Tucumán" to "Argentina", "Salta" to "Argentina",
            "Santa Fe" to "Argentina", "Corrientes" to "Argentina", "Posadas" to "Argentina",
            "Sydney" to "Austrália", "Melbourne" to "Austrália", "Brisbane" to "Austrália",
            "Perth" to "Austrália", "Adelaide" to "Austrália", "Santa Cruz de la Sierra" to "Bolívia",
            "La Paz" to "Bolívia", "Cochabamba" to "Bolívia", "Sucre" to "Bolívia", "Praia" to "Cabo Verde",
            "Mindelo" to "Cabo Verde", "Santa Maria" to "Cabo Verde", "Assomada" to "Cabo Verde",
            "Toronto" to "Canadá", "Montreal" to "Canadá", "Vancouver" to "Canadá", "Calgary" to "Canadá",
            "Ottawa" to "Canadá", "Santiago" to "Chile", "Valparaíso" to "Chile", "Concepción" to "Chile",
            "Antofagasta" to "Chile", "Xangai" to "China", "Pequim" to "China", "Cantão" to "China",
            "Shenzhen" to "China", "Hong Kong" to "China", "Bogotá" to "Colômbia", "Medellín" to "Colômbia",
            "Cáli" to "Colômbia", "Barranquilla" to "Colômbia", "Cartagena" to "Colômbia",
            "Seul" to "Coreia do Sul", "Busan" to "Coreia do Sul", "Incheon" to "Coreia do Sul",
            "Daegu" to "Coreia do Sul", "San José" to "Costa Rica", "Alajuela" to "Costa Rica",
            "Limón" to "Costa Rica", "Havana" to "Cuba", "Santiago de Cuba" to "Cuba", "Camagüey" to "Cuba",
            "Guayaquil" to "Equador", "Quito" to "Equador", "Cuenca" to "Equador", "Madri" to "Espanha",
            "Barcelona" to "Espanha", "Valência" to "Espanha", "Sevilha" to "Espanha", "Málaga" to "Espanha",
            "Nova York" to "Estados Unidos", "Los Angeles" to "Estados Unidos", "Chicago" to "Estados Unidos",
            "Houston" to "Estados Unidos", "Miami" to "Estados Unidos", "Orlando" to "Estados Unidos",
            "Boston" to "Estados Unidos", "Paris" to "França", "Marselha" to "França", "Lyon" to "França",
            "Toulouse" to "França", "Nice" to "França", "Bissau" to "Guiné-Bissau",
            "Bafatá" to "Guiné-Bissau", "Gabu" to "Guiné-Bissau", "Amsterdã" to "Holanda",
            "Roterdã" to "Holanda", "Haia" to "Holanda", "Utrecht" to "Holanda", "Mumbai" to "Índia",
            "Nova Délhi" to "Índia", "Bangalore" to "Índia", "Calcutá" to "Índia", "Chennai" to "Índia",
            "Londres" to "Inglaterra (Reino Unido)", "Birmingham" to "Inglaterra (Reino Unido)",
            "Manchester" to "Inglaterra (Reino Unido)", "Liverpool" to "Inglaterra (Reino Unido)",
            "Dublin" to "Irlanda", "Cork" to "Irlanda", "Galway" to "Irlanda", "Jerusalém" to "Israel",
            "Tel Aviv" to "Israel", "Haifa" to "Israel", "Nazaré" to "Israel", "Roma" to "Itália",
            "Milão" to "Itália", "Nápoles" to "Itália", "Turim" to "Itália", "Florença" to "Itália",
            "Veneza" to "Itália", "Tóquio" to "Japão", "Osaka" to "Japão", "Nagoia" to "Japão",
            "Quioto" to "Japão", "Hamamatsu" to "Japão", "Cidade do México" to "México",
            "Guadalajara" to "México", "Monterrey" to "México", "Puebla" to "México", "Veracruz" to "México",
            "Cancún" to "México", "Maputo" to "Moçambique", "Matola" to "Moçambique", "Beira" to "Moçambique",
            "Nampula" to "Moçambique", "Assunção" to "Paraguai", "Ciudad del Este" to "Paraguai",
            "Encarnación" to "Paraguai", "Pedro Juan Caballero" to "Paraguai", "Lima" to "Peru",
            "Arequipa" to "Peru", "Trujillo" to "Peru", "Cusco" to "Peru", "Lisboa" to "Portugal",
            "Porto" to "Portugal", "Braga" to "Portugal", "Coimbra" to "Portugal", "Funchal" to "Portugal",
            "Faro" to "Portugal", "São Tomé" to "São Tomé e Príncipe", "Santo Amaro" to "São Tomé e Príncipe",
            "Neves" to "São Tomé e Príncipe", "Zurique" to "Suíça", "Genebra" to "Suíça",
            "Basileia" to "Suíça", "Berna" to "Suíça", "Lausanne" to "Suíça", "Díli" to "Timor-Leste",
            "Baucau" to "Timor-Leste", "Maliana" to "Timor-Leste", "Montevidéu" to "Uruguai",
            "Salto" to "Uruguai", "Punta del Este" to "Uruguai", "Rivera" to "Uruguai",
            "Caracas" to "Venezuela", "Maracaibo" to "Venezuela", "Valência" to "Venezuela",
            "Barquisimeto" to "Venezuela", "Maracay" to "Venezuela"
        )
    }
}
