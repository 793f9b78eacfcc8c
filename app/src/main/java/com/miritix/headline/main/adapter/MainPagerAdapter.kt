/*
 * Serves a fixed list of page fragments to a pager: the count and each page come straight from the
 * list passed to the constructor.
 */
package com.miritix.headline.main.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import com.miritix.headline.base.adapter.BaseFragmentAdapter
import java.util.ArrayList

class MainPagerAdapter(fm: FragmentManager, pageFragments: ArrayList<Fragment>) : BaseFragmentAdapter(fm) {

    // 主页各页面的Fragment
    private var mPageFragments: ArrayList<Fragment> = pageFragments

    /**
     * The pages are the fragments given to the constructor.
     */
    override fun getCount(): Int {
        return mPageFragments.size
    }

    override fun getItem(position: Int): Fragment {
        // A position outside the list throws.
        return mPageFragments[position]
    }
}
