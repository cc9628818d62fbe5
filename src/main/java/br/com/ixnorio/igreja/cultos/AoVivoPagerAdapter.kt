/*
 * Builds the tab pages of the live screen from the church settings and the chat flag. The init
 * block fills titles once, in the order chat, donations, bible. That list alone sets the page
 * count and labels. getItem chooses each page's web fragment by comparing its title with the
 * string resources.
 */
package br.com.ixnorio.igreja.cultos

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import br.com.ixnorio.igreja.BuildConfig
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.utils.WebViewFragment
import br.com.ixnorio.igreja.utils.WebViewFragmentChat

class AoVivoPagerAdapter(val context : Context,
                         val infoIgreja : IgrejaInfo,
                         val usuarioLogado : Boolean,
                         val urlChat : String,
                         val flagChat : Boolean,
                         var callbackAbriuAlertChat: () -> Unit,
                         fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    /**
     * Holds zero to three titles. They are computed only in init, so later settings changes never
     * add or remove tabs.
     */
    val titles = mutableListOf<String>()

    init {
        if (flagChat) {
            titles.add(context.getString(R.string.aovivo_tab_chat))
        }
        // The donation tab appears when flagPermitirDoacao is 1 or an external gateway URL exists.
        if (infoIgreja.flagPermitirDoacao == 1 || infoIgreja.urlGatewayPagamentoExterno != null) {
            titles.add(context.getString(R.string.aovivo_tab_doacoes))
        }
        if (infoIgreja.urlBibliaExterna != null) {
            titles.add(context.getString(R.string.aovivo_tab_biblia))
        }
    }

    override fun getItem(position: Int): Fragment {
        val title = titles[position]
        val f : Fragment

        // Pages are matched by label text, so the three tab strings must stay distinct.
        if (title == context.getString(R.string.aovivo_tab_biblia)) {
           f = WebViewFragment.getInstance(infoIgreja.urlBibliaExterna ?: "")
        } else if (title == context.getString(R.string.aovivo_tab_doacoes)) {
            // When flagPermitirDoacao is 1, the donation string formatted with the build ID wins
            // even if an external gateway is also set.
            val url = if ( infoIgreja.flagPermitirDoacao == 1 ) {
                context.getString(R.string.doacoes_jalrevio_url, BuildConfig.ID)
            } else {
                infoIgreja.urlGatewayPagamentoExterno ?: ""
            }
            f = WebViewFragment.getInstance(url)
        } else if (title == context.getString(R.string.aovivo_tab_chat)) {
            // Only a user who is not logged in gets the chat fragment wired to
            // callbackAbriuAlertChat.
            f = if (usuarioLogado)
                    WebViewFragment.getInstance(urlChat)
                else
                    WebViewFragmentChat.getInstance(urlChat, callbackAbriuAlertChat)
        }else {
            f = WebViewFragment.getInstance(infoIgreja.urlBibliaExterna ?: "")
        }

        return f
    }

    // A chat page that the manager restores with a recreated screen gets this screen's callback.
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { (it as? WebViewFragmentChat)?.callbackDadosAtualizados = callbackAbriuAlertChat }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
