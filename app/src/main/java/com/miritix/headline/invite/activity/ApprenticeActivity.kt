/*
 * Shows two apprentice lists in a tabbed pager. initViews sets up the toolbar, builds two tabs
 * with the same unselected and selected colors, and binds them to a ViewPager whose pages come
 * from ApprenticePageAdapter. Activity results are passed on to the attached fragments while the
 * first page is current, and then to the base class.
 */
package com.miritix.headline.invite.activity

import android.content.Intent
import android.support.v4.content.ContextCompat
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.invite.adapter.ApprenticePageAdapter
import com.miritix.headline.invite.presenter.ApprenticeListPresenter
import com.qmuiteam.qmui.widget.QMUITabSegment
import kotlinx.android.synthetic.main.activity_apprentice.*

class ApprenticeActivity : BaseActivity() {

    override fun createPresenter() = ApprenticeListPresenter(this)

    override fun getLayoutId() = R.layout.activity_apprentice

    override fun loadData() {}

    override fun initViews() {
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mToolbar.setNavigationOnClickListener { finish() }

        val apprentice = QMUITabSegment.Tab(getString(R.string.invite_apprentice))
        val unqualified = QMUITabSegment.Tab(getString(R.string.invite_unqualified_apprentice))
        apprentice.setTextColor(ContextCompat.getColor(this, R.color.text_unselected_color),
                ContextCompat.getColor(this, R.color.color_070707))
        unqualified.setTextColor(ContextCompat.getColor(this, R.color.text_unselected_color),
                ContextCompat.getColor(this, R.color.color_070707))
        this.mApprenticeTab.addTab(apprentice)
        this.mApprenticeTab.addTab(unqualified)
        this.mApprenticeTab.setHasIndicator(true)
        this.mApprenticeTab.setIndicatorWidthAdjustContent(true)
        // supportFragmentManager is this activity's own manager, so the pages become fragments of
        // this activity and show up in supportFragmentManager.fragments, which onActivityResult
        // relies on.
        val adapter = ApprenticePageAdapter(this.supportFragmentManager)
        this.mApprenticeVp.adapter = adapter
        this.mApprenticeTab.setupWithViewPager(this.mApprenticeVp)
    }

    // On any page but the first, nothing is forwarded. On the first page, every attached fragment
    // gets the result, including a second-page fragment that has already been created, so each one
    // must ignore request codes it did not start.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (supportFragmentManager.fragments.size > 0) {
            val fragments = supportFragmentManager.fragments
            fragments.forEach {
                if (mApprenticeVp.currentItem == 0) {
                    it.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
