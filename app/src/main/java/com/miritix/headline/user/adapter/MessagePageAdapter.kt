/*
 * Supplies the two pages of the system-message screen: position 0 gets a MessageFragment and every
 * other position an AnnouncementFragment. getCount fixes the pager at two pages, and each getItem
 * call builds a new fragment.
 */
package com.miritix.headline.user.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.miritix.headline.user.fragment.AnnouncementFragment
import com.miritix.headline.user.fragment.MessageFragment

/**
 * description: 系统消息页面
 */

class MessagePageAdapter(manager: FragmentManager?) : FragmentPagerAdapter(manager) {
    override fun getItem(position: Int): Fragment {
        val fragment: Fragment
        if (position == 0) {
            fragment = MessageFragment()
        } else {
            fragment = AnnouncementFragment()
        }
        return fragment
    }

    override fun getCount() =  2
}
