/*
 * Fills an alert builder with two photo source choices, read from string resources, and routes the
 * chosen one to the activity's camera or gallery method.
 */
package br.com.ixnorio.igreja.conta

import android.content.DialogInterface
import br.com.ixnorio.igreja.R
import org.jetbrains.anko.AlertBuilder

class EscolherFotoOpcoes(private val activity: CadastroActivity) :
    (AlertBuilder<out DialogInterface>) -> Unit {


    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        // List order fixes the indices: 0 is camera, 1 is gallery, and any other index is ignored.
        builder.items(
            listOf(
                activity.getString(R.string.foto_opcao_camera),
                activity.getString(R.string.foto_opcao_galeria)
            )
        ) { _, i ->
            when (i) {
                0 -> activity.escolherFotoCamera()
                1 -> activity.escolherFotoGaleria()
            }
        }
    }
}
