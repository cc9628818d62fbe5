/*
 * Supplies Country items to a spinner: the closed spinner shows only a flag image, while the open
 * list shows rows with flag, name and dial code. Both views find the flag drawable from the
 * country's lowercase ISO code. Drop-down rows keep their child views in a holder stored on the
 * row tag, so a recycled row skips the findViewById lookups.
 */
package br.com.ixnorio.igreja.utils.PhoneInput

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import br.com.ixnorio.igreja.R

import net.rimoto.intlphoneinput.Country

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip

/**
 * this is country adapter for the spinner widget that show user countries.
 * this adapter generate the selected flag view and the drop-down rows.
 */

class MyCountrySpinnerAdapter : AnkoLogger, ArrayAdapter<Country> {
  private val mLayoutInflater: LayoutInflater

  /**
   * Passes 0 as the layout resource because getView and getDropDownView build their own views
   * instead of letting ArrayAdapter inflate one.
   */
  constructor(context: Context) : super(context, 0) {

    mLayoutInflater = LayoutInflater.from(context)

  }

  override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
    var row: View?
    val holder: ViewHolder
    if (convertView == null) {
      row = mLayoutInflater.inflate(R.layout.item_country, null)

      holder = ViewHolder()
      holder.mImageView = row!!.findViewById<ImageView>(R.id.countryImage)
      holder.mNameView = row.findViewById<TextView>(R.id.countryName)
      holder.mDialCode = row.findViewById<TextView>(R.id.countryCode)

      row.tag = holder
    } else {
      row = convertView
      // Recycled rows come from the branch above, which stored the holder in the tag.
      holder = convertView.tag as ViewHolder
    }

    val country = getItem(position)

    if (holder.mImageView != null) {
      holder.mImageView!!.setImageResource(getFlagResource(country!!))
    }
    holder.mNameView?.text = country?.name
    if (holder.mDialCode != null) {
      // Puts a plus sign before the dial code, so a dial code of 55 shows as +55.
      holder.mDialCode!!.text = String.format("+%s", country?.dialCode)
    }

    return row!!
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val country: Country?
    val imageView: ImageView
    country = getItem(position)
    if (convertView == null) {
      imageView = ImageView(context)
      // A 30dp square with 5dp padding on each side leaves a 20dp area for the flag.
      imageView.layoutParams = ViewGroup.LayoutParams(
              context.dip(30),
              context.dip(30))
      imageView.setPadding(
              context.dip(5),
              context.dip(5),
              context.dip(5),
              context.dip(5))
    } else {
      imageView = convertView as ImageView
    }
    imageView.setImageResource(getFlagResource(country!!))

    return imageView
  }

  private fun getFlagResource(country: Country): Int {
    // Builds a name such as country_br from iso BR and looks it up among the app's drawables;
    // getIdentifier returns 0 when nothing matches.
    return context.resources.getIdentifier(
            "country_" + country.iso.toLowerCase(),
            "drawable",
            context.packageName)
  }

  private class ViewHolder {
    var mImageView: ImageView? = null
    var mNameView: TextView? = null
    var mDialCode: TextView? = null
  }
}
