/*
 * Shows a screen with a toolbar and two tappable text views, one opening a web page in a browser
 * and the other starting an email, with both targets read from string resources.
 */
package br.com.ixnorio.igreja.conta

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initToolbar
import org.jetbrains.anko.browse
import org.jetbrains.anko.email

class SobreActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sobre_desenvolvedor)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initToolbar(toolbar)

        val site:TextView = findViewById(R.id.siteDesenvolvedor)
        site.setOnClickListener {
            // The prefix gives the resource value the scheme that browse needs to form a URL.
            browse("http://" + getString(R.string.sobre_desenvolvedor_site))
        }

        val email:TextView = findViewById(R.id.emailDesenvolvedor)
        email.setOnClickListener {
            // Subject and body are passed empty, so only the recipient is filled in.
            email(getString(R.string.sobre_desenvolvedor_email),"","")
        }

    }

}
