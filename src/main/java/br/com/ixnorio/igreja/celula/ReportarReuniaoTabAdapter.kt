/*
 * Feeds a ViewPager2 with fragments added one by one through addFragment and hands back the stored
 * instances by position.
 */
package br.com.ixnorio.igreja.celula

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ReportarReuniaoTabAdapter(fm: FragmentManager?, lifecycle: Lifecycle)
    : FragmentStateAdapter(fm!!, lifecycle) {

    private val fragmentList = ArrayList<Fragment>()

    /**
     * Returns the stored instance rather than a new one, and positions follow the order of the
     * addFragment calls.
     */
    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getItemCount(): Int {
        return fragmentList.size
    }

    fun addFragment(fragment: Fragment) {
        fragmentList.add(fragment)
    }
}
