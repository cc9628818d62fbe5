package br.com.ixnorio.igreja.oracoes

import android.view.View

import br.com.ixnorio.igreja.R

import com.google.android.material.bottomsheet.BottomSheetDialog

import org.jetbrains.anko.indeterminateProgressDialog

/**
 * Delete of a prayer's options sheet: closes the sheet, deletes the prayer on the server behind a
 * non-cancelable progress dialog, then reloads the wall.
 */
internal class OpcoesExcluirListener(
    private val activity: OracoesActivity,
    private val oracao: Oracao,
    private val dialog: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        val progress = activity.indeterminateProgressDialog(activity.getString(R.string.oracoes_carregando), init = OpcoesProgressNotCancelable)
        activity.oracaoViewModel.apagarOracao(oracao.id) {
            progress.dismiss()
            activity.initOracoes()
        }
    }
}
