/*
 * Builds the video-moments community page along the same path as the recommended page. newInstance
 * puts the tab id in the arguments bundle, and loadArguments copies it into tabId before the base
 * setup. loadData then requests video moments from the presenter and calls initAutoPlay and
 * setChildAttachListener.
 */
package com.miritix.headline.community.fragment.page

import android.os.Bundle
import cn.jzvd.Jzvd
import com.miritix.headline.community.comment.CommunityPagePresenter
import com.miritix.headline.community.fragment.CommunityPageFragment
import com.miritix.headline.community.moments.MomentListView

class VideoPageFragment : CommunityPageFragment(), MomentListView {

    override fun loadArguments() {
        // tabId is assigned before super.loadArguments() runs, so the base method sees the value
        // read from the bundle.
        tabId = arguments?.get("KEY_TAB_ID") as Int
        super.loadArguments()
    }

    override fun loadData() {
        (presenter as CommunityPagePresenter?)?.loadVideoMoments()
        initAutoPlay()
        setChildAttachListener()
    }

    override fun onPause() {
        super.onPause()
        // Calls Jzvd.goOnPlayOnPause() whenever the page pauses, right after the base onPause.
        Jzvd.goOnPlayOnPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Creator {
        fun newInstance(tabId: Int): CommunityPageFragment {
            val fragment = VideoPageFragment()
            val bundle = Bundle()
            bundle.putInt("KEY_TAB_ID", tabId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
