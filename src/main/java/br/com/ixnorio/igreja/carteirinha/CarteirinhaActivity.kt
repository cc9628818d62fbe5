/*
 * Shows one membership card that arrives in the launching intent under the "carteirinha" key.
 * onCreate sets the layout and the toolbar, then reads the extra. If the extra is present, each
 * field goes into its TextView through textToCarteirinha and the photo is loaded with Glide. If it
 * is missing, an error toast is shown and the screen closes.
 */
package br.com.ixnorio.igreja.carteirinha

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.textToCarteirinha
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import android.widget.ImageView

class CarteirinhaActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before any findViewById call here or in the methods below, or
        // those lookups find no views.
        setContentView(R.layout.activity_carteirinha)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.carteirinha_titulo))

        getCarteirinhaExtra()
    }

    private fun getCarteirinhaExtra() {
        if (intent.hasExtra("carteirinha")) {
            // The cast expects a Carteirinha under this key, which is how LoginCarteirinhaActivity
            // sends it.
            val carteirinha = intent.getSerializableExtra("carteirinha") as Carteirinha
            setInfoCarteirinha(carteirinha)
        } else {
            Toast.makeText(this, R.string.carteirinha_error, Toast.LENGTH_SHORT).show()
            // Nothing can be shown without a card, so the screen closes right after the toast.
            finish()
        }
    }

    private fun setInfoCarteirinha(carteirinha: Carteirinha) {
        findViewById<TextView>(R.id.nome).text = carteirinha.nome.textToCarteirinha()
        findViewById<TextView>(R.id.matricula).text = carteirinha.matricula.textToCarteirinha()
        findViewById<TextView>(R.id.cargo).text = carteirinha.cargo.textToCarteirinha()
        findViewById<TextView>(R.id.dataBatismo).text = carteirinha.dataBatismo.textToCarteirinha()
        findViewById<TextView>(R.id.identidade).text = carteirinha.identidade.textToCarteirinha()
        findViewById<TextView>(R.id.cpf).text = carteirinha.cpf.textToCarteirinha()
        findViewById<TextView>(R.id.nomeMae).text = carteirinha.nomeMae.textToCarteirinha()
        findViewById<TextView>(R.id.nomePai).text = carteirinha.nomePai.textToCarteirinha()
        findViewById<TextView>(R.id.congregacao).text = carteirinha.congregacao.textToCarteirinha()
        findViewById<TextView>(R.id.validade).text = carteirinha.dataValidade.textToCarteirinha()

        // Glide is tied to this activity's lifecycle, crops the image to fill the view, and shows
        // ic_perfil until urlFoto has loaded.
        Glide.with(this).load(carteirinha.urlFoto)
            .apply(RequestOptions.bitmapTransform(CenterCrop()))
            .placeholder(R.drawable.ic_perfil)
            .into(findViewById<ImageView>(R.id.foto))
    }

}
