/*
 * Shows the member's card full screen: a QR code of the card's hash next to the member's photo and
 * personal data. On creation the card is hidden and a progress dialog is shown while the card view
 * model fetches the cards. A non-empty list fills the views from the first card and the user view
 * model, then reveals the card. A null or empty list shows a toast and closes the screen; the
 * dialog is dismissed on both paths.
 */
package br.com.ixnorio.igreja.carteirinhamembro

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Mask
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.textToCarteirinha

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

import java.text.SimpleDateFormat
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_carteirinha_membro.*

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.info

class CarteirinhaMembroActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carteirinha_membro)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.carteirinha_titulo))
        ocultarBarraStatus()

        initCarteirinhaAtiva()
    }

    private fun ocultarBarraStatus() {
        // Passing FLAG_FULLSCREEN as both the value and the mask turns on only that flag, which
        // hides the status bar for this window.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    private fun initCarteirinhaAtiva() {
        // The card stays hidden until a card arrives, so the unfilled layout is not seen behind
        // the dialog.
        carteirinhaCardMember.visibility = View.GONE
        val dialog = indeterminateProgressDialog(R.string.cartetirinha_loading)
        carteirinhaMembroViewModel.getCarteirinhaMembro { carteirinha ->
            info { "carteirinha $carteirinha" }
            // Null means the request failed or had no body, and an empty list means the member has
            // no card; both close the screen.
            if (carteirinha != null && carteirinha.isNotEmpty()) {
                setInfoCarteirinhaMembro(carteirinha[0].hash)
                dialog.dismiss()
                carteirinhaCardMember.visibility = View.VISIBLE
            } else {
                Toast.makeText(this, R.string.carteirinha_error, Toast.LENGTH_SHORT).show()
                dialog.dismiss()
                finish()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setInfoCarteirinhaMembro(hash: String) {
        // This throws if no user is loaded, because the card cannot be filled without one.
        val usuario = usuarioViewModel.usuario!!
        val infoIgreja = Prefs(this).infoIgreja
        val usuarioResponsavel = infoIgreja?.usuarioResponsavel

        gerarQrCode(hash)

        // The congregation views are made visible only for members who have a congregation;
        // otherwise they keep their state from the layout.
        when (usuario.congregacao != null) {
            true -> {
                congregacao_label.visibility = View.VISIBLE
                congregacao_carteirinha.visibility = View.VISIBLE
                congregacao_carteirinha.text = usuario.congregacao?.nome
            }
            false -> {}
        }

        Glide.with(this)
            .load(usuario.imageName)
            .apply(RequestOptions.circleCropTransform())
            .placeholder(R.drawable.ic_perfil)
            .into(foto)

        var dataBatismo: String = ""
        val nomeCompleto = usuario.nome+" "+usuario.sobrenome
        nome_carteirinha.text = nomeCompleto.textToCarteirinha()
        telefone_carteirinha.text = usuario.phoneNumber.textToCarteirinha()
        // Either case of m or f picks the localized label; any other value, including null, shows
        // a dash.
        when (usuario.sexo) {
            "m", "M" -> {
                sexo_carteirinha.text = resources.getText(R.string.cadastro_hint_membro_masculino)
            }
            "f", "F" -> {
                sexo_carteirinha.text = resources.getText(R.string.cadastro_hint_membro_feminino)
            }
            else -> {
                sexo_carteirinha.text = "-"
            }
        }
        cargo_carteirinha.text = usuario.responsabilidade?.nome.textToCarteirinha()

        // Without a responsible name only the responsible label is hidden; the phone is set only
        // when a number is also present.
        if (usuarioResponsavel?.nome != null) {
            resposalvel_carteirinha.text = usuarioResponsavel?.nome.textToCarteirinha()
            if (usuarioResponsavel?.telefone != null) {
                telefone_resposalvel_carteirinha.text = Mask.unmask(usuarioResponsavel?.telefone?.let { splitTelefone(it) })
            }
        } else {
            responsavel_label.visibility = View.GONE
        }

        estado_civil_carteirinha.text = usuario.estadoCivil?.descricao.textToCarteirinha()

        // The CPF row is shown only when some document has type "CPF", and the first such
        // document's number is used.
        if (usuario.documentos?.any { it.documentoTipo == "CPF" } == true) {
            cpf_carteirinha.text = usuario.documentos?.firstOrNull { it.documentoTipo == "CPF" }?.numero.toString()
        } else {
            cpf_label.visibility = View.GONE
            cpf_carteirinha.visibility = View.GONE
        }

        // Any formatting error is printed and yields an empty string. Using UTC keeps the printed
        // day from shifting with the device time zone.
        val dataNascimento: String = try {
            val sdf = SimpleDateFormat("dd/MM/yyyy").apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            sdf.format(usuario.dataNascimento)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

        try {
            val sdf = SimpleDateFormat("dd/MM/yyyy").apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            dataBatismo = sdf.format(usuario.dataBatismo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        nascimento_carteirinha.text = dataNascimento.textToCarteirinha()
        batismo_carteirinha.text = dataBatismo.textToCarteirinha()
    }

    private fun gerarQrCode(hashQrcode: String) {
        val width = 512
        val height = 512
        val writer = QRCodeWriter()
        // The hash is encoded at a requested 512 by 512, and the bitmap below is sized from the
        // matrix that is returned.
        val bitMatrix = writer.encode(hashQrcode, BarcodeFormat.QR_CODE, width, height)

        // RGB_565 stores no alpha, which a black-and-white image does not need. The loop calls
        // setPixel once per pixel, which is 262,144 times for 512 by 512.
        val bitmap = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.RGB_565)
        for (x in 0 until bitMatrix.width) {
            for (y in 0 until bitMatrix.height) {
                // Set modules become opaque black, others opaque white.
                bitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
            }
        }
        findViewById<ImageView>(R.id.qr_code_carteirinha_membro).setImageBitmap(bitmap)
    }

    // Drops the first space-separated part of the phone number (e.g. the area code prefix)
    private fun splitTelefone(telefone: String): String {
        val listSplitTelefone = telefone.split(" ")
        return if(listSplitTelefone.isNotEmpty()) {
             // takeLast(size - 1) keeps every part but the first and joins them with no separator,
             // so "(11) 98765 4321" becomes "987654321" and a number without a space becomes an
             // empty string.
             listSplitTelefone.takeLast(listSplitTelefone.size - 1).joinToString("")
        }else "-"
    }
}
