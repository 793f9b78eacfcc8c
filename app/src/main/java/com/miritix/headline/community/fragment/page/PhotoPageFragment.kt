/*
 * Builds a community page that shows photo moments. newInstance stores the tab id in the arguments
 * bundle, loadArguments reads it back into tabId before the base setup runs, and loadData asks the
 * presenter for photo moments.
 */
package com.miritix.headline.community.fragment.page

import android.os.Bundle
import com.miritix.headline.community.comment.CommunityPagePresenter
import com.miritix.headline.community.fragment.CommunityPageFragment
import com.miritix.headline.community.moments.MomentListView

class PhotoPageFragment : CommunityPageFragment(), MomentListView {

    override fun loadArguments() {
        // Throws if the arguments are missing or lack the key, because the resulting null cannot
        // be cast to Int.
        tabId = arguments?.get("KEY_TAB_ID") as Int
        super.loadArguments()
    }

    override fun loadData() {
        (presenter as CommunityPagePresenter?)?.loadPhotoMoments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Creator {
        fun newInstance(tabId: Int): CommunityPageFragment {
            val fragment = PhotoPageFragment()
            val bundle = Bundle()
            bundle.putInt("KEY_TAB_ID", tabId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
