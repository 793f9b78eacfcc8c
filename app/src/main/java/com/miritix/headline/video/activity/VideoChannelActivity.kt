/*
 * Shows a screen for editing video channels: subscribed categories arrive in the Intent extra
 * "list", the full category list is fetched, and the two are split into a selected group and an
 * unselected group in a ChannelView. loadData sends the request through the presenter, whose
 * actions call back into showCategories or showError on the main thread. On submit, submitChannels
 * joins the selected channel ids and posts them, and success ends in onChannelsSaved, which
 * notifies other screens over EventBus and closes this one. showLoading and hideLoading need
 * initViews to have built the dialog first.
 */
package com.miritix.headline.video.activity

import android.support.v4.content.ContextCompat
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.video.callback.CategoryView
import com.miritix.headline.video.presenter.VideoChannelPresenter
import com.miritix.headline.video.presenter.VideoChannelPresenter.CategoryLoadErrorAction
import com.miritix.headline.video.presenter.VideoChannelPresenter.CategoryLoadSuccessAction
import com.miritix.headline.video.presenter.VideoChannelPresenter.SubmitChannelErrorAction
import com.miritix.headline.video.presenter.VideoChannelPresenter.SubmitChannelSubscribeAction
import com.miritix.headline.video.presenter.VideoChannelPresenter.SubmitChannelSuccessAction
import com.miritix.headline.video.response.VideoCategoryEntity
import com.miritix.headline.widget.channel.Channel
import com.miritix.headline.widget.channel.ChannelView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_video_channel.*
import org.greenrobot.eventbus.EventBus

/**
 * Serves both as the presenter's CategoryView and as the listener ChannelView calls with the
 * chosen channels.
 */
class VideoChannelActivity : BaseActivity(), CategoryView, ChannelView.ChannelItemClickListener {

    private var loadingDialog: QMUITipDialog? = null

    /**
     * Filled on every showCategories call and never cleared.
     */
    private var otherCategories: ArrayList<VideoCategoryEntity> = ArrayList()

    /**
     * Read from the Intent on first access only; if the extra is absent, the cast to a non-null
     * list throws.
     */
    private val mSubscribeList: ArrayList<VideoCategoryEntity> by lazy {
        intent.getSerializableExtra("list") as ArrayList<VideoCategoryEntity>
    }

    override fun createPresenter(): BasePresenter<*> {
        return VideoChannelPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_channel
    }

    override fun loadData() {
        (presenter as VideoChannelPresenter?)?.run {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtil.showNetworkIssueToast()
                // With no network the loading dialog is hidden and nothing is requested.
                view?.hideLoading()
                return
            }
            view?.showLoading()
            // Runs the request on the io scheduler and delivers the result on the main thread, and
            // keeps the subscription in the presenter's compositeDisposable.
            val disposable = ApiRetrofit.INSTANCE.API
                .getVideoCategory(RequestParamsUtil.getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CategoryLoadSuccessAction(this), CategoryLoadErrorAction(this))
            compositeDisposable.add(disposable)
        }
    }

    override fun initViews() {
        loadingDialog = QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .create()
        mCloseIv.setOnClickListener { finish() }
    }

    override fun showLoading() {
        // Because of the !!, calling this before initViews has created the dialog throws.
        if (!loadingDialog!!.isShowing) {
            loadingDialog?.show()
        }
    }

    override fun hideLoading() {
        if (loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
        }
    }

    override fun showCategories(categoryList: List<VideoCategoryEntity>) {
        // If either list is empty, this returns with no channel groups shown.
        if (categoryList.isEmpty() || mSubscribeList.isEmpty()) {
            return
        }
        otherCategories.addAll(categoryList)
        // Matches entries with VideoCategoryEntity.equals, so fetched [A, B, C] with subscribed
        // [A] leaves [B, C].
        otherCategories.removeAll(mSubscribeList)
        val selectedChannel = ArrayList<Channel>()
        val unSelectedChannel = ArrayList<Channel>()
        if (mSubscribeList.isNotEmpty()) {
            for (i in 0 until mSubscribeList.size) {
                val categoryId = mSubscribeList[i].catId
                val categoryName = mSubscribeList[i].catName
                // Subscribed entries get 2 and the selected background, while entries from
                // otherCategories below get 1 and the normal background.
                val channel = Channel(
                    categoryName,
                    2,
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.bg_channel_selected
                    ),
                    categoryId
                )
                selectedChannel.add(channel)
            }
        }

        if (otherCategories.isNotEmpty()) {
            for (entity in otherCategories) {
                unSelectedChannel.add(
                    Channel(
                        entity.catName,
                        1,
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.bg_channel_normal
                        ),
                        entity.catId
                    )
                )
            }
        }

        // Groups appear in the order they are added: subscribed channels first, then the rest.
        mChannelView.setChannelFixedCount(1)
        mChannelView.addChannelGroup(getString(R.string.common_selected_video_channel), selectedChannel)
        mChannelView.addChannelGroup(getString(R.string.common_selected_your_video_channel), unSelectedChannel)
        mChannelView.showChannelGroups()
        mChannelView.setOnChannelItemClickListener(this)
    }

    override fun onChannelsSaved() {
        // The event is posted before finish, so listeners are told before this screen closes.
        EventBus.getDefault().post(ResultState.VideoChannelsSavedEvent())
        ToastUtil.showNormalToast(getString(R.string.userDetail_finish_modify))
        finish()
    }

    /**
     * Any load or submit error shows its message and closes the screen.
     */
    override fun showError(msg: String) {
        ToastUtil.showNormalToast(msg)
        finish()
    }

    override fun submitChannels(selectedChanels: List<Channel>?) {
        val addStr = ArrayList<String>()
        // A null or empty selection sends nothing and leaves the screen open.
        if (selectedChanels != null && selectedChanels.isNotEmpty()) {
            for (item in selectedChanels) {
                addStr.add(item.channelId.toString())
            }
            // joinToString uses its default ", " separator, so ids 3 and 7 become "3, 7".
            val addResult: String = addStr.joinToString()
            (presenter as VideoChannelPresenter?)?.run {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtil.showNetworkIssueToast()
                    view?.hideLoading()
                    // This returns from submitChannels itself, since run is inline.
                    return
                }
                val disposable = ApiRetrofit.INSTANCE.API
                    .requestSubmitChannel(RequestParam.requestChannelParam("", addResult), RequestParamsUtil.getRequestParams(context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(SubmitChannelSubscribeAction(this, "", addResult))
                    .subscribe(SubmitChannelSuccessAction(this), SubmitChannelErrorAction(this))
                compositeDisposable.add(disposable)
            }
        }
    }

    companion object {

    }
}
