/*
 * Is open so that subclasses inherit this onCreate whole.
 */
package br.com.ixnorio.igreja.utils

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import br.com.ixnorio.igreja.R

import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * Shows the page of the extra "url" under a toolbar titled with the extra "title".
 */
open class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        initDarkToolbar(toolbar, intent.getStringExtra("title"))

        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        // A set WebViewClient keeps link navigation inside this webview. Progress shows on each
        // page start and hides on each finish, redirects included.
        webview.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progress.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progress.visibility = View.GONE
            }
        }
        // A missing extra loads "".
        webview.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
