/*
 * Fetches the file on a background thread through doAsync, then hands the File, or null, to
 * mostrarPdf through uiThread. mostrarPdf runs on the main thread, which it needs because it
 * touches progress, msgFail and paginas. Any failure in either step leads to the same fail
 * message.
 */
package br.com.ixnorio.igreja.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.ImageView

import br.com.ixnorio.igreja.R

import java.io.File

import kotlinx.android.synthetic.main.activity_pdf_viewer.*

import okhttp3.OkHttpClient
import okhttp3.Request

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Downloads the PDF of the extra "url" into the cache and shows its pages one under the other,
 * rendered by PdfRenderer. A failed download or render shows msgFail.
 */
class PdfViewerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        initDarkToolbar(toolbar, intent.getStringExtra("title"))

        // A missing extra gives "", which makes the request builder throw; the catch in baixarPdf
        // then returns null.
        val url = intent.getStringExtra("url") ?: ""
        progress.visibility = View.VISIBLE
        doAsync {
            val arquivo = baixarPdf(url)
            uiThread { it.mostrarPdf(arquivo) }
        }
    }

    private fun baixarPdf(url: String): File? {
        return try {
            // execute blocks until the server responds, which is why this runs inside doAsync.
            val response = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
            val body = response.body()
            // A non-2xx response, or one with no body, is closed and treated as a failed download.
            if (!response.isSuccessful || body == null) {
                response.close()
                null
            } else {
                // The fixed name in cacheDir means each download overwrites the previous one.
                val arquivo = File(cacheDir, "arquivo.pdf")
                // use closes both streams, even when the copy throws.
                body.byteStream().use { input -> arquivo.outputStream().use { input.copyTo(it) } }
                arquivo
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun mostrarPdf(arquivo: File?) {
        progress.visibility = View.GONE
        if (arquivo == null) {
            msgFail.visibility = View.VISIBLE
            return
        }
        try {
            val renderer = PdfRenderer(ParcelFileDescriptor.open(arquivo, ParcelFileDescriptor.MODE_READ_ONLY))
            // Each page is drawn at the screen's width, keeping its proportions, on white.
            val largura = resources.displayMetrics.widthPixels
            for (i in 0 until renderer.pageCount) {
                val pagina = renderer.openPage(i)
                // The height keeps the page's proportions in integer arithmetic. Example: 1080
                // wide and a 612×792 page give 1080*792/612 = 1397.
                val bitmap = Bitmap.createBitmap(largura, largura * pagina.height / pagina.width, Bitmap.Config.ARGB_8888)
                // The bitmap starts out transparent, so it is filled white before the page is
                // drawn on it.
                bitmap.eraseColor(Color.WHITE)
                pagina.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                // PdfRenderer allows one open page at a time, so each page is closed before the
                // next is opened.
                pagina.close()

                val imageView = ImageView(this)
                imageView.adjustViewBounds = true
                imageView.setImageBitmap(bitmap)
                paginas.addView(imageView)
            }
            renderer.close()
        } catch (e: Exception) {
            e.printStackTrace()
            msgFail.visibility = View.VISIBLE
        }
    }
}
