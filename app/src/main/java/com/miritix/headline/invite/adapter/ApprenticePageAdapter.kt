/*
 * Supplies the two apprentice pages: position 0 builds ApprenticeFragment, and any other position
 * (in practice 1, since getCount is 2) builds UnqualifiedFragment.
 */
package com.miritix.headline.invite.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.miritix.headline.invite.fragment.ApprenticeFragment
import com.miritix.headline.invite.fragment.UnqualifiedFragment

class ApprenticePageAdapter(fm: FragmentManager): FragmentPagerAdapter(fm){
    override fun getItem(position: Int): Fragment = when(position){
        0 -> ApprenticeFragment()
        else -> UnqualifiedFragment()
    }

    override fun getCount() =
            2
}
