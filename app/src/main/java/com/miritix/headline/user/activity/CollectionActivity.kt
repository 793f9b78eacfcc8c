/*
 * Builds the saved-items screen: a toolbar with an empty title and a back arrow that finishes the
 * activity, and a tab segment with a news tab and a video tab bound to a view pager. The pager's
 * pages come from CollectionPageAdapter, which is given this activity's fragment manager. Each tab
 * gets a normal and a selected icon plus unselected and selected text colors. loadData is empty,
 * so nothing is requested from NewsCollectPresenter here.
 */
package com.miritix.headline.user.activity

import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.user.adapter.CollectionPageAdapter
import com.miritix.headline.user.presenter.NewsCollectPresenter
import com.qmuiteam.qmui.widget.QMUITabSegment
import kotlinx.android.synthetic.main.activity_collection.*

class CollectionActivity : BaseActivity() {

    override fun createPresenter(): BasePresenter<*> {
        return NewsCollectPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_collection
    }

    override fun loadData() {
    }

    override fun initViews() {

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The back listener is attached only when an action bar exists after setSupportActionBar,
        // so with no action bar the arrow is never wired.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = ""
            toolbar.setNavigationOnClickListener { finish() }
        }

        //init tab
        val tabNews = QMUITabSegment.Tab(
            ContextCompat.getDrawable(this, R.drawable.icon_main_news_normal),
            ContextCompat.getDrawable(this, R.drawable.icon_main_news_selected),
            getString(R.string.common_news)
        )
        // Tab order here is news then video, and tabs match pager pages by position, so
        // CollectionPageAdapter must give its pages in the same order.
        val tabVideo = QMUITabSegment.Tab(
            ContextCompat.getDrawable(this, R.drawable.icon_main_video_normal),
            ContextCompat.getDrawable(this, R.drawable.icon_main_video_selected),
            getString(R.string.common_video)
        )
        // The first color is the unselected text color and the second the selected one, paired
        // with the normal and selected icons above.
        tabNews.setTextColor(
            ContextCompat.getColor(this, R.color.text_unselected_color),
            ContextCompat.getColor(this, R.color.color_070707)
        )
        tabVideo.setTextColor(
            ContextCompat.getColor(this, R.color.text_unselected_color),
            ContextCompat.getColor(this, R.color.color_070707)
        )

        mSavedTab.addTab(tabNews)
        mSavedTab.addTab(tabVideo)
        mSavedTab.setHasIndicator(true)
        // The indicator's width follows the tab's content instead of the full tab width.
        mSavedTab.setIndicatorWidthAdjustContent(true)

        val adapter = CollectionPageAdapter(supportFragmentManager)
        mSavedVp.adapter = adapter
        // This runs last, after both tabs exist and the adapter is set, so tab selection and
        // paging are linked from the start.
        mSavedTab.setupWithViewPager(mSavedVp)
    }


}
