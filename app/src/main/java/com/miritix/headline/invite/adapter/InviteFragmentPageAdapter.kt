/*
 * Feeds a two-page invite pager: page 0 shows InviteInfoFragment under the share-invite title, and
 * page 1 shows InviteFragment under the input-code title.
 */
package com.miritix.headline.invite.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.miritix.headline.R
import com.miritix.headline.base.AppContextHolder
import com.miritix.headline.invite.fragment.InviteFragment
import com.miritix.headline.invite.fragment.InviteInfoFragment

class InviteFragmentPageAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm) {
    /**
     * Titles come from the application-wide context, so this adapter needs no Context of its own;
     * positions beyond 1 get no title.
     */
    override fun getPageTitle(position: Int) = when(position){
        0 -> AppContextHolder.context.getString(R.string.invite_share_invite_friends)
        1 -> AppContextHolder.context.getString(R.string.invite_input_code)
        else -> null
    }

    /**
     * Positions outside 0 and 1 throw; getCount keeps them out of range.
     */
    override fun getItem(position: Int): Fragment = when(position){
        0 -> InviteInfoFragment()
        1 -> InviteFragment()
        else -> throw IndexOutOfBoundsException("page $position")
    }

    override fun getCount(): Int {
        return 2
    }
}
