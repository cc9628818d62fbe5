/*
 * instantiateItem creates an ImageView for each position, starts the Glide load of that url and
 * returns the view itself as the page key. isViewFromObject and destroyItem rely on that key being
 * the view.
 */
package br.com.ixnorio.igreja.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide

/**
 * Pages of a ViewPager showing one image per url, center-cropped.
 */
class SlidingImageAdapter(private val context: Context, private val imagens: List<String>) : PagerAdapter() {

    override fun getCount(): Int = imagens.size

    /**
     * Because the key is the view, identity is enough to match a page to its view.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(context).load(imagens[position]).into(imageView)
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast holds because instantiateItem always returns the ImageView.
        container.removeView(`object` as View)
    }
}
