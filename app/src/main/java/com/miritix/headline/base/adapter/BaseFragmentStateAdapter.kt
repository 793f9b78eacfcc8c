/*
 * Pages through the public fragments list, which callers fill; the state adapter may destroy
 * off-screen pages, while the list keeps every instance.
 */
package com.miritix.headline.base.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

open class BaseFragmentStateAdapter(fm : FragmentManager) : FragmentStatePagerAdapter(fm) {

    val fragments = ArrayList<Fragment>()

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
