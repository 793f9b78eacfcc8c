/*
 * Builds the recommended-moments community page. The tab id travels through the arguments bundle
 * into tabId. loadData requests recommended moments and then sets up autoplay and the child attach
 * listener, and onPause also calls Jzvd.
 */
package com.miritix.headline.community.fragment.page

import android.os.Bundle
import cn.jzvd.Jzvd
import com.miritix.headline.community.comment.CommunityPagePresenter
import com.miritix.headline.community.fragment.CommunityPageFragment

class RecommendPageFragment : CommunityPageFragment() {

    override fun loadArguments() {
        tabId = arguments?.get("KEY_TAB_ID") as Int
        super.loadArguments()
    }

    override fun loadData() {
        (presenter as CommunityPagePresenter?)?.loadRecommendMoments()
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
            val fragment = RecommendPageFragment()
            val bundle = Bundle()
            bundle.putInt("KEY_TAB_ID", tabId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
