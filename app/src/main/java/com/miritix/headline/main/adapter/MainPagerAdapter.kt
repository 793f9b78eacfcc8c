package com.miritix.headline.main.adapter

import android.support.v4.app.Fragment
import com.miritix.headline.base.adapter.BaseFragmentAdapter
import java.util.ArrayList

class MainPagerAdapter : BaseFragmentAdapter() {

    // 主页各页面的Fragment
    private lateinit var mPageFragments: ArrayList<Fragment>

    /**
     * mPageFragments is lateinit, so calling getCount or getItem before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    override fun getCount(): Int {
        return mPageFragments.size
    }

    override fun getItem(position: Int): Fragment {
        return mPageFragments[position]
    }
}
