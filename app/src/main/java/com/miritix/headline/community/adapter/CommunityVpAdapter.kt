/*
 * Pages through a caller-supplied list of fragments and titles each tab from a parallel array of
 * string resource IDs; until setData runs, the pager has no pages.
 */
package com.miritix.headline.community.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.miritix.headline.base.AppContextHolder

class CommunityVpAdapter(private val fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {
    var fragments: ArrayList<Fragment>? = null
    var titleResIds: Array<Int?>? = null

    /**
     * The spread copies the title IDs into a new nullable array; the fragment list is stored by
     * reference.
     */
    fun setData(fragments: ArrayList<Fragment>, titleResIds: Array<Int>) {
        this.fragments = fragments
        this.titleResIds = arrayOf<Int?>(*titleResIds)
    }

    override fun getItem(position: Int): Fragment? {
        if (fragments == null) {
            return null
        }
        return fragments!![position]
    }

    override fun getCount(): Int {
        return fragments?.size ?: 0
    }

    /**
     * Returns an empty string before setData, null when the entry at this position is null, and
     * otherwise the resolved string.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        if (titleResIds == null) {
            return ""
        }
        return titleResIds?.get(position)?.let {
            AppContextHolder.context.resources.getString(it)
        }
    }

}
