// Stand-in for BlurImage (com.jackandphantom.blurimage.BlurImage), which no registry here serves.
// Does a real blur: the bitmap is scaled down to a quarter, box-blurred (a horizontal and a
// vertical pass, twice) with a radius from the intensity, and set on the ImageView, either at
// once or from a background thread when Async(true).
package com.jackandphantom.blurimage

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import kotlin.concurrent.thread

class BlurImage private constructor(private val context: Context) {
    private var source: Bitmap? = null
    private var intensity = 10f
    private var async = false

    fun load(bitmap: Bitmap): BlurImage = apply { source = bitmap }

    /** The blur radius, in pixels of the scaled-down image (1 to 25). */
    fun intensity(intensity: Float): BlurImage = apply { this.intensity = intensity }

    /** Whether the blur runs on a background thread. */
    fun Async(async: Boolean): BlurImage = apply { this.async = async }

    fun into(imageView: ImageView) {
        val bitmap = source ?: return
        if (async) {
            thread(name = "BlurImage") {
                val blurred = blur(bitmap)
                imageView.post { imageView.setImageBitmap(blurred) }
            }
        } else {
            imageView.setImageBitmap(blur(bitmap))
        }
    }

    private fun blur(bitmap: Bitmap): Bitmap {
        val width = maxOf(1, bitmap.width / 4)
        val height = maxOf(1, bitmap.height / 4)
        val small = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true)
        val radius = intensity.toInt().coerceIn(1, 25)
        val pixels = IntArray(width * height)
        small.getPixels(pixels, 0, width, 0, 0, width, height)
        val buffer = IntArray(pixels.size)
        repeat(2) {
            boxBlur(pixels, buffer, width, height, radius, horizontal = true)
            boxBlur(buffer, pixels, width, height, radius, horizontal = false)
        }
        small.setPixels(pixels, 0, width, 0, 0, width, height)
        return small
    }

    /** Averages each pixel with its [radius] neighbours along one axis, edges clamped. */
    private fun boxBlur(src: IntArray, dst: IntArray, width: Int, height: Int, radius: Int, horizontal: Boolean) {
        val lines = if (horizontal) height else width
        val length = if (horizontal) width else height
        val window = 2 * radius + 1
        for (line in 0 until lines) {
            fun index(i: Int): Int {
                val c = i.coerceIn(0, length - 1)
                return if (horizontal) line * width + c else c * width + line
            }
            var a = 0; var r = 0; var g = 0; var b = 0
            for (i in -radius..radius) {
                val p = src[index(i)]
                a += p ushr 24; r += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF
            }
            for (i in 0 until length) {
                dst[index(i)] = ((a / window) shl 24) or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
                val out = src[index(i - radius)]
                val inc = src[index(i + radius + 1)]
                a += (inc ushr 24) - (out ushr 24)
                r += ((inc shr 16) and 0xFF) - ((out shr 16) and 0xFF)
                g += ((inc shr 8) and 0xFF) - ((out shr 8) and 0xFF)
                b += (inc and 0xFF) - (out and 0xFF)
            }
        }
    }

    companion object {
        @JvmStatic
        fun with(context: Context): BlurImage = BlurImage(context)
    }
}
