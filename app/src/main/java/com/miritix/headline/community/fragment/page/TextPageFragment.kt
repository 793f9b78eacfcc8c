/*
 * Builds the text-moments community page. Unlike the other pages, its factory takes no argument
 * and always stores tab id 4, which loadArguments then reads back into tabId.
 */
package com.miritix.headline.community.fragment.page

import android.os.Bundle
import com.miritix.headline.community.comment.CommunityPagePresenter
import com.miritix.headline.community.fragment.CommunityPageFragment
import com.miritix.headline.community.moments.MomentListView

class TextPageFragment: CommunityPageFragment(), MomentListView {

    override fun loadArguments() {
        tabId = arguments?.get("KEY_TAB_ID") as Int
        super.loadArguments()
    }

    override fun loadData() {
        (presenter as CommunityPagePresenter?)?.loadTextMoments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Creator {
        fun newInstance(): CommunityPageFragment {
            val fragment = TextPageFragment()
            val bundle  = Bundle()
            // The id is kept in the arguments rather than in a field, so the system restores it if
            // it recreates the fragment.
            bundle.putInt("KEY_TAB_ID", 4)
            fragment.arguments = bundle
            return fragment
        }
    }
}
