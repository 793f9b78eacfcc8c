/*
 * Displays the reading history as two swipeable pages, news and video, under a toolbar with a back
 * arrow. The pages come from ReadingHistoryPageAdapter and switch through a QMUITabSegment. All
 * wiring happens once, in initViews.
 */
package com.miritix.headline.user.activity

import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.user.presenter.NewsHistoryPresenter
import com.miritix.headline.user.adapter.ReadingHistoryPageAdapter
import com.qmuiteam.qmui.widget.QMUITabSegment
import kotlinx.android.synthetic.main.activity_reading_history.*

class ReadingHistoryActivity : BaseActivity(){

    // This presenter is created through the base class, and this activity makes no calls on it
    // itself.
    override fun createPresenter(): BasePresenter<*> = NewsHistoryPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_reading_history

    override fun loadData() {

    }

    override fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.mReadingRecordToolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        // The back arrow and its listener are set up only when the toolbar was accepted as the
        // action bar. The title is blanked so no text appears in the toolbar.
        if (null != actionBar){
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.title = ""
            toolbar.setNavigationOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    finish()
                }

            })
        }

        // Each tab takes a normal icon, a selected icon and a label, in that order. The news tab
        // is added first, so it sits at index 0.
        val readingRecordNewsTab = QMUITabSegment.Tab(ContextCompat.getDrawable(this, R.drawable.icon_main_news_normal),
                ContextCompat.getDrawable(this, R.drawable.icon_main_news_selected),
                getString(R.string.common_news))
        val readingRecordVideoTab = QMUITabSegment.Tab(ContextCompat.getDrawable(this, R.drawable.icon_main_video_normal),
                ContextCompat.getDrawable(this,R.drawable.icon_main_video_selected),
                getString(R.string.common_video))
        // The arguments are the unselected text color followed by the selected one, and both tabs
        // use the same pair.
        readingRecordNewsTab.setTextColor(
ContextCompat.getColor(this, R.color.text_unselected_color), ContextCompat.getColor(this, R.color.color_070707))
        readingRecordVideoTab.setTextColor(
ContextCompat.getColor(this, R.color.text_unselected_color), ContextCompat.getColor(this, R.color.color_070707))
        mReadingHistoryTab.addTab(readingRecordNewsTab)
        mReadingHistoryTab.addTab(readingRecordVideoTab)

        mReadingHistoryTab.setHasIndicator(true)
        // Makes the underline indicator match the width of the tab's content.
        mReadingHistoryTab.setIndicatorWidthAdjustContent(true)
        val readingHistoryPageAdapter = ReadingHistoryPageAdapter(supportFragmentManager)
        mReadingRecordVp.adapter = readingHistoryPageAdapter
        // Links the tab bar and the pager, so tapping a tab changes the page and swiping updates
        // the selected tab. It runs after the adapter is set on the pager.
        mReadingHistoryTab.setupWithViewPager(mReadingRecordVp)
    }
}
