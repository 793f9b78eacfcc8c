/*
 * Serves two fixed detail pages: position 0 is a comment list for the moment in momentId, and
 * every other position is a text page.
 */
package com.miritix.headline.community.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.miritix.headline.base.AppContextHolder
import com.miritix.headline.community.fragment.comment.CommentListFragment
import com.miritix.headline.community.fragment.page.TextPageFragment

class DetailsVpAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {
    var momentId:String? = null
    var titleResIds: Array<Int?> = arrayOf()
    /**
     * momentId must be set before the first page is created, or the force-unwrap throws.
     */
    override fun getItem(position: Int): Fragment {
        return when(position){
            0 -> CommentListFragment.getInstance(momentId!!)
            else ->
                TextPageFragment.newInstance()
        }
    }

    /**
     * titleResIds starts empty, so it needs two non-null IDs before any title is requested.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return AppContextHolder.context.resources.getString(titleResIds[position]!!)
    }

    override fun getCount(): Int {
       return 2
    }

}
