/*
 * Runs on the UI thread after the menu request: it closes the loading dialog, keeps each active
 * item only if the church data it needs exists, and passes the result to initItensMenu. Some items
 * are not added to the grid at all. Donations go to a dedicated view in the blurred and light
 * layouts, and radio starts the streaming service in radio layouts. A null or empty menu leads to
 * the retry dialog instead.
 */
package br.com.ixnorio.igreja.main

import android.app.ProgressDialog
import android.util.Log
import android.view.View

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_BIBLIA
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_DOACOES
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_FACEBOOK
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_INSTAGRAM
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_RADIO
import br.com.ixnorio.igreja.utils.Constants.Companion.PLANO_LIGHT

import kotlinx.android.synthetic.main.activity_main_scroll.*
import kotlinx.android.synthetic.main.activity_main_scroll.view.*

class MenuFilterRunnable(
    private val activity: MainScrollActivity, private val dialogIgreja: ProgressDialog,
    private val info: IgrejaInfo, private val itensMenu: List<ItemMenu>?
) : Runnable {

    override fun run() {
        val loggerTag = activity.loggerTag
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "initInfoIgreja2 $itensMenu")
        }

        // Dismissed before any branch, so the dialog closes even when the retry dialog follows.
        dialogIgreja.dismiss()

        if (itensMenu != null && itensMenu.isNotEmpty()) {
            val itensFiltered = mutableListOf<ItemMenu>()
            for (menu in itensMenu) {
                var mostrar = false
                // Inactive items are always left out, whatever their code.
                if(menu.flagAtivo) {
                    println("aquiaurl " + menu.url)
                    when {

                        // Social and Bible items need the matching link in IgrejaInfo; a null link
                        // hides them.
                        menu.codigo == MENU_FACEBOOK -> {
                            if (info.facebook != null) mostrar = true
                        }

                        menu.codigo == MENU_INSTAGRAM -> {
                            if (info.instagram != null)  mostrar = true
                        }

                        menu.codigo == MENU_BIBLIA -> {
                            if (info.urlBibliaExterna != null) mostrar = true
                        }

                        // In the blurred and light layouts the donation item is shown as its own
                        // view, so it is kept out of the grid; in every other layout it goes into
                        // the grid.
                        menu.codigo == MENU_DOACOES -> {
                            if (activity.mostrarItensBlurred) {
                                activity.menuDoacao.setOnClickListener { activity.menuItemClicked(menu) }
                            } else if (info.codigoPlano == PLANO_LIGHT) {
                                activity.menuDoacao.visibility = View.VISIBLE
                                activity.menuDoacao.tituloDoacoes.text =
                                    activity.localeTitle(menu)

                                activity.menuDoacao.setOnClickListener {
                                    activity.menuItemClicked(menu)
                                }
                            }

                            if (!activity.mostrarItensBlurred && info.codigoPlano != PLANO_LIGHT) mostrar = true
                        }

                        menu.codigo == MENU_RADIO -> {
                            // A URL from the app resources takes priority; the menu's own URL is
                            // used only when that string is empty. If both are empty the item is
                            // dropped.
                            var urlRadio = activity.getString(R.string.url_radio)
                            if (urlRadio.isEmpty()) {
                                urlRadio = menu.url ?: ""
                            }

                            if (urlRadio.isNotEmpty()) {
                                // Radio layouts start the stream at the top of the screen instead
                                // of adding a grid item.
                                if(activity.mostrarRadio) {
                                    activity.initRadio(urlRadio)
                                } else {
                                    mostrar = true
                                }
                            }
                        }

                        else -> mostrar = true
                    }
                }

                if (mostrar) {
                    itensFiltered.add(menu)
                }
            }

            activity.initItensMenu(itensFiltered)
        } else {
            activity.showDialogConexaoInit()
        }
    }
}
