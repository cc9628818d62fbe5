/*
 * Shows a chat page in a WebView, loaded from a URL or from inline HTML passed to the factory
 * methods and kept in the fragment arguments. Once the view exists, the WebView is set up and the
 * chat button opens a dialog with two ways in. Typing a name reloads the page with a username
 * parameter and fires the update callback. Logging in starts a login screen and, unless it is
 * cancelled, reloads the page with token and user parameters. Both paths hide the chat button and
 * load through atualizaChat, while the page client only toggles the progress indicator and logs
 * events.
 */
package br.com.ixnorio.igreja.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.fragment.app.Fragment

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.conta.LoginActivity

import kotlinx.android.synthetic.main.dialog_ao_vivo_chat.view.*
import kotlinx.android.synthetic.main.fragment_web_view_chat.view.*

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class WebViewFragmentChat : Fragment(), AnkoLogger {
    /**
     * Set by getInstance and restored in onCreate; when non-empty it wins over html. Both chat
     * paths append parameters with &, so it is expected to already carry a query string.
     */
    var url = ""
    private var html = ""
    /**
     * Request code that pairs the login launch in btnChat with the branch in onActivityResult.
     */
    val CODE_RESULT = 188
    /**
     * Runs after a name is accepted in the dialog; it is not kept in the arguments, so a fragment
     * rebuilt by the system falls back to the empty lambda.
     */
    var callbackDadosAtualizados: (() -> Unit) = {}

    companion object {
        fun getInstance(url: String, callbackDadosAtualizados: (() -> Unit)): WebViewFragmentChat {
            val webViewFragment = WebViewFragmentChat()
            webViewFragment.url = url
            webViewFragment.arguments = Bundle().apply { putString("url", url) }
            webViewFragment.callbackDadosAtualizados = callbackDadosAtualizados
            return webViewFragment
        }

        fun getInstanceHtml(html: String): WebViewFragmentChat {
            val webViewFragment = WebViewFragmentChat()
            webViewFragment.html = html
            webViewFragment.arguments = Bundle().apply { putString("html", html) }
            return webViewFragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system recreates gets its page back from the arguments.
        url = arguments?.getString("url") ?: url
        html = arguments?.getString("html") ?: html
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls touch the inflated layout, which is why they wait for onViewCreated.
        initWebView()
        btnChat()
    }

    private fun initWebView() {
        view!!.webview.settings.javaScriptEnabled = true
        view!!.webview.settings.domStorageEnabled = true
        view!!.webview.webViewClient = webViewClient
        // A url takes precedence over html; with both empty the WebView stays blank.
        if (url.isNotEmpty()) {
            view!!.webview.loadUrl(url)
        } else if (html.isNotEmpty()) {
            view!!.webview.loadData(html, "text/html", "UTF-8")
        }

    }

    val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            info("onPageFinished")
            // The progress indicator lives in the fragment's view, not the WebView parameter; the
            // safe calls skip it once that view is gone.
            this@WebViewFragmentChat.view?.progress?.visibility = GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            info("onPageStarted")
            this@WebViewFragmentChat.view?.progress?.visibility = VISIBLE
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
            info("onLoadResource")
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            this@WebViewFragmentChat.info("onReceivedError deprecated $errorCode $description")
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            info("onReceivedError $error")
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
            info("onReceivedHttpError $errorResponse")
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // super keeps the default WebViewClient handling of the certificate error, which
            // cancels the load; this override only adds the log line.
            super.onReceivedSslError(view, handler, error)
            info("onReceivedSslError ${error?.primaryError}")
        }
    }

    private fun btnChat() {
        view!!.btn_chat_web.setOnClickListener {


            val dialogBuilder = AlertDialog.Builder(activity)
            val inflater = layoutInflater
            val dialogMens = inflater.inflate(R.layout.dialog_ao_vivo_chat, null)
            dialogBuilder.setView(dialogMens)
            val nome = dialogMens.nome_ao_vivo_chat
            dialogMens.close_dialog_chat.setOnClickListener {
                // dialogMensagem is read only when the click happens, after it is assigned below,
                // so the lateinit is set by then.
                dialogMensagem.dismiss()
            }
            dialogBuilder.setOnCancelListener {
                dialogMensagem.dismiss()
            }
            dialogMens.btn_chat_nome.setOnClickListener {
                // An empty name only shows a toast and leaves the dialog open.
                if (nome.text.toString().isEmpty()) {
                    context?.let {
                        Toast.makeText(it, getString(R.string.aovivo_chat_nome_empty), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Example: url "…/chat?room=1" and name "Ana Maria" give
                    // "…/chat?room=1&username=Ana%20Maria"; Uri.encode stops spaces or & in the
                    // name from breaking the query.
                    atualizaChat("$url&username=${Uri.encode(nome.text.toString())}")
                    dialogMensagem.dismiss()
                    this.callbackDadosAtualizados()
                    view!!.btn_chat_web.visibility = GONE
                }
            }
            // Login result comes back in onActivityResult with CODE_RESULT
            dialogMens.btn_chat_login.setOnClickListener {
                dialogMensagem.dismiss()
                startActivityForResult(Intent(activity, LoginActivity::class.java), CODE_RESULT)
            }

            // The dialog is created only after every listener is wired, and each tap on the chat
            // button builds a new dialog that replaces the previous reference.
            dialogMensagem = dialogBuilder.create()
            dialogMensagem.setCancelable(true)
            dialogMensagem.show()


        }
    }

    private lateinit var dialogMensagem: AlertDialog
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            CODE_RESULT -> {
                // Any result other than cancelled counts as a completed login, including custom
                // result codes.
                if (resultCode != Activity.RESULT_CANCELED) {
                    view!!.btn_chat_web.visibility = GONE
                    // The token and user id are read after the login screen returns and are
                    // appended with &, like the username path.
                    val urlNow = "$url&token=${activity?.let { Prefs(it).token }}&user=${activity?.let { Prefs(it).usuario }!!.id}"
                    atualizaChat(urlNow)

                }
            }
        }
    }

    /**
     * Sets up the WebView the same way initWebView does before loading. The parameter shadows the
     * url field, so the field stays unchanged, and html is used only when the passed url is empty.
     */
    fun atualizaChat(url: String) {
        with(view!!) {

            webview.settings.javaScriptEnabled = true
            webview.settings.domStorageEnabled = true
            webview.webViewClient = webViewClient
            if (url.isNotEmpty()) {
                webview.loadUrl(url)
            } else if (html.isNotEmpty()) {
                webview.loadData(html, "text/html", "UTF-8")
            }
        }

    }
}
