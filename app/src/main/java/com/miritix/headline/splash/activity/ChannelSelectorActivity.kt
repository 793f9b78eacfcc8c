/*
 * Lets the user pick news and video channels and submit them. loadData asks the presenter for both
 * category lists. The onNewsCategories and onVideoCategories callbacks reorder each list and
 * append it to the list that its grid adapter shows. The Finish button sends the checked news ids
 * and video entities as JSON only after the agree text is selected. onChannelsSubmitted then
 * clears the first-install flag and opens MainActivity.
 */
package com.miritix.headline.splash.activity

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.main.activity.MainActivity
import com.miritix.headline.news.response.NewsCategoryEntity
import com.miritix.headline.splash.adapter.NewsChannelRvAdapter
import com.miritix.headline.splash.adapter.VideoChannelRvAdapter
import com.miritix.headline.splash.presenter.ChannelSelectorPresenter
import com.miritix.headline.splash.view.SplashCategoryView
import com.miritix.headline.user.activity.WebViewActivity
import com.miritix.headline.util.JsonUtil
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.video.response.VideoCategoryEntity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_channel_seclector.*

class ChannelSelectorActivity : BaseActivity(), View.OnClickListener, SplashCategoryView {

    // These are the backing lists for the two grids. The adapters are built on these same objects,
    // because the casts do not copy them, so addAll followed by notifyDataSetChanged is how new
    // categories appear.
    private val newsCategories = mutableListOf<NewsCategoryEntity>()
    private val videoCategories = mutableListOf<VideoCategoryEntity>()

    private lateinit var mNewsChannelAdapter: NewsChannelRvAdapter
    private lateinit var mVideoChannelAdapter: VideoChannelRvAdapter

    // Built in initViews. showLoading and onLoadComplete read isShowing through !!, so they assume
    // initViews has already run.
    private var loadingDialog: QMUITipDialog? = null

    override fun createPresenter(): BasePresenter<*> = ChannelSelectorPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_channel_seclector

    override fun loadData() {
        (presenter as ChannelSelectorPresenter?)?.requestNewsCategories()
        (presenter as ChannelSelectorPresenter?)?.requestVideoCategories()
    }

    override fun initViews() {
        loadingDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
        mNewsChannelAdapter = NewsChannelRvAdapter(newsCategories as MutableList<Any>)
        // Both grids use four columns per row.
        mNewsChannelRv.layoutManager = GridLayoutManager(this, 4)
        mNewsChannelRv.adapter = mNewsChannelAdapter
        mNewsChannelAdapter.setOnItemClickListener { _, _, position ->
            // 无法取消选中
            val newsEntity = newsCategories[position]
            // Clicks on the entry with catId 2 are ignored, so its checked state is whatever the
            // adapter gives it.
            if (newsEntity.catId != 2) {
                mNewsChannelAdapter.toggleChecked(position)
            }
        }

        mVideoChannelAdapter = VideoChannelRvAdapter(videoCategories as MutableList<Any>)
        mVideoChannelRv.layoutManager = GridLayoutManager(this, 4)
        mVideoChannelRv.adapter = mVideoChannelAdapter
        mVideoChannelAdapter.setOnItemClickListener { _, _, position ->
            // 无法取消选中
            val videoEntity = videoCategories[position]
            // The video grid follows the same rule, keyed on catId 8.
            if (videoEntity.catId != 8) {
                mVideoChannelAdapter.toggleChecked(position)
            }
        }

        mFinishBtn.setOnClickListener(this)
        mAgreeTv.setOnClickListener(this)
        mTermsTv.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.mFinishBtn -> {
                // The agree text acts as a checkbox. Its selected flag is flipped in the mAgreeTv
                // branch and must be on before anything is submitted.
                if (mAgreeTv.isSelected) {
                    // 获得新闻、视频分类列表
                    val newsList = mutableListOf<Int>()
                    val newsChecked = mNewsChannelAdapter.getCheckedCategories()
                    for (catEntity in newsChecked) {
                        // Example: checked news categories with catIds 2 and 5 give newsList [2,
                        // 5] before serialising.
                        newsList.add(catEntity.catId)
                    }
                    // News ids are collected as Ints before serialising, while video entities are
                    // passed to toJson whole, so the two strings differ in shape.
                    val newsIdsToString = JsonUtil.toJson(newsList)
                    val videoIdsToString = JsonUtil.toJson(mVideoChannelAdapter.getCheckedCategories())
                    (presenter as ChannelSelectorPresenter?)?.requestSubmitChannel(newsIdsToString, videoIdsToString)
                } else {
                    ToastUtil.showNormalToast(getString(R.string.common_please_check_agree))
                }
            }

            R.id.mAgreeTv -> {
                mAgreeTv.isSelected = !mAgreeTv.isSelected
            }

            R.id.mTermsTv -> {
                val title = getString(R.string.common_ace_terms)
                // Opens the terms page in WebViewActivity, with a title taken from a string
                // resource.
                startActivity(WebViewActivity.createIntent(this, title, "https://docs.example/app/conditions", false))
            }

            else -> {}
        }
    }

    override fun onChannelsSubmitted() {
        // Stores false under sp_user_first_install, then finishes this activity so that Back from
        // MainActivity does not return here.
        SpUtils.getInstance().put("sp_user_first_install", false)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onLoadComplete() {
        if (loadingDialog?.isShowing!!) {
            loadingDialog?.dismiss()
        }
    }

    override fun showLoading() {
        // Shows the loading dialog while the submit is sent; the same null rule as onLoadComplete applies.
        if (!loadingDialog?.isShowing!!) {
            loadingDialog?.show()
        }
    }

    // Example: catIds [5, 2, 7] become [2, 5, 7]. Several entries with catId 2 would each be
    // inserted at the front, which reverses their order. An empty list changes nothing, and a
    // repeat call appends again instead of replacing.
    override fun onNewsCategories(categoryList: MutableList<NewsCategoryEntity>) {
        val changeList = mutableListOf<NewsCategoryEntity>()
        if (categoryList.isNotEmpty()) {
            for (newsEntity in categoryList) {
                // 将固定频道放到第一位
                if (newsEntity.catId == 2) {
                    changeList.add(0, newsEntity)
                } else {
                    changeList.add(newsEntity)
                }
            }
            newsCategories.addAll(changeList)
            // The two requests run side by side, so the news grid is refreshed whichever answers first.
            mNewsChannelAdapter.notifyDataSetChanged()
        }
    }

    // Moves catId 8 to the front the same way onNewsCategories does, and also appends without
    // clearing.
    override fun onVideoCategories(categoryList: MutableList<VideoCategoryEntity>) {
        val changeList = mutableListOf<VideoCategoryEntity>()
        if (categoryList.isNotEmpty()) {
            for (videoEntity in categoryList) {
                // 将固定频道放到第一位
                if (videoEntity.catId == 8) {
                    changeList.add(0, videoEntity)
                } else {
                    changeList.add(videoEntity)
                }
            }
            videoCategories.addAll(changeList)

            // Both adapters refresh here, and only for a non-empty video list; an empty one leaves
            // the loading dialog open.
            mNewsChannelAdapter.notifyDataSetChanged()
            mVideoChannelAdapter.notifyDataSetChanged()

            // The dialog is dismissed only here, when video categories arrive, whether or not the
            // news categories have come back.
            onLoadComplete()
        }
    }

}
