/*
 * Lets the user pick a city by typing into a text field and choosing from autocomplete predictions
 * from the Places SDK. Each prediction's full text is shown in a list, and a click returns that
 * text as the "cidade" extra with RESULT_OK. onCreate must run initPlacesApi before
 * initCidadeListener, because the watcher's searches need placesClient and token. The watcher and
 * both search listeners share the one adapter: each sets its opcoes list and then calls
 * notifyDataSetChanged.
 */
package br.com.ixnorio.igreja.oracoes

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.initToolbar
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import kotlinx.android.synthetic.main.activity_cidade_escolha.*

class CidadeEscolhaActivity: BaseActivity() {

    // Created once in initPlacesApi and passed with every search from this screen, so all
    // keystrokes belong to one autocomplete session.
    private var token: AutocompleteSessionToken? = null
    // Stays null until initPlacesApi runs; the safe call in buscaCidade then skips the search and
    // neither listener fires.
    private var placesClient: PlacesClient? = null
    private var adapter: CidadeEscolhaAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cidade_escolha)
        initToolbar(toolbar)

        initPlacesApi()
        initCidadeListener()
    }

    private fun initPlacesApi() {
        Places.initialize(applicationContext, Constants.KEY_MAPS)
        placesClient = Places.createClient(this)

         token = AutocompleteSessionToken.newInstance()

        val bounds = RectangularBounds.newInstance(
            LatLng(-33.880490, 151.184363),
            LatLng(-33.858754, 151.229596))
    }

    private fun initCidadeListener() {
        recyclerCidades.layoutManager = LinearLayoutManager(this)
        // The click callback writes the chosen text into the activity's own launching intent and
        // hands that same intent back as the result.
        adapter = CidadeEscolhaAdapter(this, emptyList()) { cidade ->
            closeKeyboard()
            intent.putExtra("cidade", cidade)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        recyclerCidades.adapter = adapter

        // Here cidade is the text field from the layout, not the lambda parameter above.
        cidade.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Empty text clears the list. One or two characters leave the previous results on
            // screen. From three characters on, every keystroke starts a new search: typing "Rio"
            // starts one and "Rio " another. Responses arrive asynchronously, so the last one to
            // arrive fills the list.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s.isNullOrEmpty()) {
                    adapter?.apply {
                        opcoes = emptyList()
                    }
                    adapter?.notifyDataSetChanged()
                } else if(s.length >= 3) {
                    buscaCidade(s.toString())
                }
            }
        })
    }

    private fun buscaCidade(query: String) {
        // TypeFilter.CITIES limits predictions to cities, and the shared token groups the request
        // with the earlier ones.
        val request = FindAutocompletePredictionsRequest.builder()
            .setTypeFilter(TypeFilter.CITIES)
            .setSessionToken(token)
            .setQuery(query)
            .build()

        placesClient?.findAutocompletePredictions(request)?.addOnSuccessListener { response ->
            adapter?.apply {
                // getFullText(null) applies no style span, so toString yields the plain prediction
                // text that the list shows and that a click returns.
                opcoes = response.autocompletePredictions.map { it.getFullText(null).toString() }
            }
            adapter?.notifyDataSetChanged()

            for (prediction in response.autocompletePredictions) {
                // Logging is gated on isLoggable, so the string concatenation is skipped unless
                // INFO is enabled for loggerTag.
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, (("placeId " + prediction.placeId) + " / " +
                            prediction.getPrimaryText(null).toString()) + " / " +
                            prediction.getSecondaryText(null).toString() + " / " + prediction.getFullText(null).toString() + " / ")
                }
            }
        }?.addOnFailureListener { exception ->
            exception.printStackTrace()
            if (exception is ApiException) {
            }
            // A failed search shows its error and leaves no results of an earlier query.
            adapter?.apply {
                opcoes = emptyList()
            }
            adapter?.notifyDataSetChanged()
            // Inside this listener, this is the activity, which serves as the Toast's context.
            Toast.makeText(this, getString(R.string.noticia_erro), Toast.LENGTH_SHORT).show()
        }
    }


}
