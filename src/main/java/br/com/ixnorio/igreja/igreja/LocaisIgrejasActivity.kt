/*
 * Shows a menu screen with two choices. The Brazil button opens the in-app church location search.
 * The abroad button opens WebViewActivity with a page address and title taken from string
 * resources and passed under the keys "url" and "title".
 */
package br.com.ixnorio.igreja.igreja

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.WebViewActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar
import org.jetbrains.anko.startActivity

class LocaisIgrejasActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_locais_igrejas)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.locais_titulo))

        findViewById<Button>(R.id.btnBrasil).setOnClickListener {
            startActivity<LocaisPesquisaActivity>()
        }

        findViewById<Button>(R.id.btnExterior).setOnClickListener {
            startActivity<WebViewActivity>(
                "url" to getString(R.string.locais_exterior_url),
                "title" to getString(R.string.locais_exterior_titulo)
            )
        }
    }
}
