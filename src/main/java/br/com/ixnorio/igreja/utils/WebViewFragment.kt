/*
 * getInstance puts the url both in the field and in the arguments, and onCreate reads it back from
 * the arguments. onViewCreated then calls initWebView, which sets up the webview and loads the
 * page, and the client's callbacks toggle the progress view.
 */
package br.com.ixnorio.igreja.utils

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import br.com.ixnorio.igreja.R

import kotlinx.android.synthetic.main.fragment_web_view.view.*

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * A page in a WebView (JavaScript and DOM storage on), with a progress view while it loads.
 */
class WebViewFragment : Fragment(), AnkoLogger {
    /**
     * Stays "" unless getInstance sets it, and an empty value means no page is loaded.
     */
    var url = ""

    companion object {
        fun getInstance(url: String): WebViewFragment {
            val webViewFragment = WebViewFragment()
            webViewFragment.url = url
            webViewFragment.arguments = Bundle().apply { putString("url", url) }
            return webViewFragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system recreates gets its page back from the arguments.
        url = arguments?.getString("url") ?: url
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebView()
    }

    private fun initWebView() {
        // view!! holds because initWebView is called only from onViewCreated, once the view
        // exists.
        view!!.webview.settings.javaScriptEnabled = true
        view!!.webview.settings.domStorageEnabled = true
        view!!.webview.webViewClient = webViewClient
        // With an empty url the webview stays blank and progress keeps whatever state the layout
        // gives it.
        if (url.isNotEmpty()) {
            view!!.webview.loadUrl(url)
        }
    }

    /**
     * Built when the fragment is constructed, so it exists before initWebView assigns it.
     */
    val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            info("onPageFinished")
            this@WebViewFragment.view?.progress?.visibility = GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            info("onPageStarted")
            this@WebViewFragment.view?.progress?.visibility = VISIBLE
        }
    }
}
