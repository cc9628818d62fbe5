/*
 * Receives search requests both when it is created and when an existing instance is handed a new
 * intent, and prints the query of ACTION_SEARCH intents to standard output.
 */
package br.com.ixnorio.igreja.utils

import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import android.os.Bundle

class SearchResultsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        handleIntent(intent)
    }

    /**
     * Intents with any other action are ignored.
     */
    private fun handleIntent(intent: Intent) {
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            println("minha query ta aqui " + query)
        }
    }

    override fun onSearchRequested(): Boolean {
        return super.onSearchRequested()
    }
}
