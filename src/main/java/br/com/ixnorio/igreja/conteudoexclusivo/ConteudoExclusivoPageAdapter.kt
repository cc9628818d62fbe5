/*
 * Serves ViewPager2 pages from fragments added in order through addFragment, with position mapping
 * directly to list index.
 */
package br.com.ixnorio.igreja.conteudoexclusivo

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * A null FragmentManager throws NullPointerException here because of the non-null assertion.
 */
class ConteudoExclusivoPageAdapter(fm: FragmentManager?, lifecycle: Lifecycle) :
    FragmentStateAdapter(fm!!, lifecycle) {

    private val fragmentList = mutableListOf<Fragment>()

    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getItemCount(): Int {
        return fragmentList.count()
    }

    fun addFragment(fragment: Fragment) {
        fragmentList.add(fragment)
    }
}
