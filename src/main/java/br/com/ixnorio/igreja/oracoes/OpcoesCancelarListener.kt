package br.com.ixnorio.igreja.oracoes

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Cancel of a prayer's options sheet: only closes the sheet.
 */
internal class OpcoesCancelarListener(private val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
