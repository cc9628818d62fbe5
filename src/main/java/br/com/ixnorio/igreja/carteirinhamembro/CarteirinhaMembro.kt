/*
 * One member card: its id, the hash shown as a QR code, and an active flag.
 */
package br.com.ixnorio.igreja.carteirinhamembro

import java.io.Serializable

data class CarteirinhaMembro(
    var id: Int,
    var hash: String,
    var flagAtivo: Boolean
):Serializable
