/*
 * Forwards a tap on the card button to ContaActivity.btnCarteirinhaClicked.
 */
package br.com.ixnorio.igreja.conta

import android.view.View

internal class BtnCarteirinhaClickListener(private val activity: ContaActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.btnCarteirinhaClicked()
    }
}
