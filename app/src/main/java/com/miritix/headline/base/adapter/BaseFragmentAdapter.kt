/*
 * Pages through a fragment list given to the protected constructor; the list must be non-null, or
 * getItem and getCount throw.
 */
package com.miritix.headline.base.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Fragment adapter基类
 */
open class BaseFragmentAdapter protected constructor(fm: FragmentManager, fragments: ArrayList<Fragment>? = null) : FragmentPagerAdapter(fm) {

    private var fragments: ArrayList<Fragment>? = fragments


    override fun getItem(position: Int): Fragment {
        return fragments!![position]
    }

    override fun getCount(): Int {
        return fragments!!.size
    }
}
