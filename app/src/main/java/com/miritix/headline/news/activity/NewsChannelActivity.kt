/*
 * Screen where the user picks which news categories they subscribe to. The subscribed list arrives
 * in the intent, and loadData fetches every category through the API, with the presenter's
 * consumers handling the reply. showChannels splits a category list into a selected group and a
 * remaining group in the channel view. submitChannels sends the ids of the given channels to the
 * server, and onChannelsSaved or showMessage close the screen. Each request is added to the
 * presenter's composite disposable.
 */
package com.miritix.headline.news.activity

import android.support.v4.content.ContextCompat

import com.miritix.headline.R
import com.miritix.headline.config.state.ResultState.NewsChannelsSavedEvent
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.news.presenter.NewsChannelPresenter
import com.miritix.headline.news.view.NewsChannelView
import com.miritix.headline.news.response.NewsCategoryEntity
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.widget.channel.Channel
import com.miritix.headline.widget.channel.ChannelView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import kotlinx.android.synthetic.main.activity_news_channel.*

import java.util.ArrayList

class NewsChannelActivity : BaseActivity(), NewsChannelView, ChannelView.ChannelItemClickListener {

    /**
     * Created in initViews. showLoading and hideLoading read it with !!, so they rely on initViews
     * having run first.
     */
    private var progressDialog: QMUITipDialog? = null
    override fun getLayoutId(): Int = R.layout.activity_news_channel

    /**
     * Categories the user has not subscribed to, filled by showChannels from the fetched list
     * minus mSubscribeList.
     */
    private val unselectedList = ArrayList<NewsCategoryEntity>()

    /**
     * Read from the intent extra "list" on first access and cached after that, so the caller must
     * pass a serializable ArrayList of categories under that key.
     */
    private val mSubscribeList: ArrayList<NewsCategoryEntity> by lazy {
        intent.getSerializableExtra("list") as ArrayList<NewsCategoryEntity>
    }

    override fun createPresenter(): BasePresenter<*> {
        return NewsChannelPresenter(this)
    }

    /**
     * With no network it hides the loading dialog and returns. Otherwise it shows loading, runs
     * the request on the IO scheduler and delivers the result or error to the presenter's
     * consumers on the main thread.
     */
    override fun loadData() {
        (presenter as NewsChannelPresenter?)?.let {
            if (!NetworkUtils.isNetworkAvailable(it.context)) {
                ToastUtil.showNetworkIssueToast()
                it.view?.hideLoading()
                return
            }
            it.view?.showLoading()
            val subscriber = ApiRetrofit.INSTANCE.API.getNewsCategory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    NewsChannelPresenter.CategoriesConsumer(it),
                    NewsChannelPresenter.CategoriesErrorConsumer(it)
                )
            // Holding the subscription in the presenter's composite disposable lets it be
            // cancelled along with the presenter's other requests.
            it.compositeDisposable.add(subscriber)
        }
    }


    override fun initViews() {
        progressDialog = QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .create()

        mCloseIv.setOnClickListener { finish() }
    }

    override fun showLoading() {
        if (!progressDialog?.isShowing!!) {
            progressDialog?.show()
        }
    }

    override fun hideLoading() {
        if (progressDialog?.isShowing!!) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Does nothing when either the fetched list or the subscribed list is empty. Example: if the
     * fetched list is A, B, C and A equals an entry in the subscribed list, the selected group
     * holds A and the other group holds B and C, each with its category id.
     */
    override fun showChannels(categoryList: List<NewsCategoryEntity>) {
        if (categoryList.isNotEmpty() && mSubscribeList.isNotEmpty()) {
            unselectedList.addAll(categoryList)
            // Matching relies on NewsCategoryEntity equality, so an entry is removed only when
            // equals treats it as the same category.
            unselectedList.removeAll(mSubscribeList)

            val mSelected = ArrayList<Channel>()
            val mUnSelected = ArrayList<Channel>()


            if (mSubscribeList.isNotEmpty()) {
                for (i in 0 until mSubscribeList.size) {
                    val catId = mSubscribeList[i].catId
                    val catName = mSubscribeList[i].catName
                    val channel = Channel(
                        catName,
                        2,
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.bg_channel_selected
                        ),
                        catId
                    )
                    mSelected.add(channel)
                }
            }
            if (unselectedList.isNotEmpty()) {
                unselectedList.forEach {
                    val item = Channel(
                        it.catName,
                        1,
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.bg_channel_normal
                        ),
                        it.catId
                    )
                    mUnSelected.add(item)
                }
            }

            // The selected group is added before the remaining one, and both are added before
            // showChannelGroups. Clicks are then routed back to this activity.
            mChannelView.channelFixedCount = 1
            mChannelView.addChannelGroup(getString(R.string.common_selected_news_channel), mSelected)
            mChannelView.addChannelGroup(getString(R.string.common_selected_your_news_channel), mUnSelected)
            mChannelView.showChannelGroups()
            mChannelView.setOnChannelItemClickListener(this)
        }
    }


    /**
     * A null or empty list sends nothing. Otherwise each channel id is turned into a string before
     * the ids are joined.
     */
    override fun submitChannels(channels: List<Channel>?) {
        val subscribeCateId = ArrayList<String>()
        if (channels != null && channels.isNotEmpty()) {
            for (channel in channels) {
                subscribeCateId.add(channel.getChannelId().toString())
            }

            // joinToString uses Kotlin's default ", " separator, so ids 3 and 7 become "3, 7".
            // SubscribeStartConsumer is called with this value when the request is subscribed.
            val selected = subscribeCateId.joinToString()
            val canceled = ""
            (presenter as NewsChannelPresenter?)?.let { presenter ->
                val subscriber = ApiRetrofit.INSTANCE.API.requestSubmitChannel(
                    RequestParam.requestChannelParam(selected, canceled),
                    RequestParamsUtil().getRequestParams(presenter.context)
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(
                        NewsChannelPresenter.SubscribeStartConsumer(
                            presenter, selected, canceled
                        )
                    )
                    .subscribe(
                        NewsChannelPresenter.SubmitResponseConsumer(presenter),
                        NewsChannelPresenter.SubmitErrorConsumer(presenter)
                    )
                presenter.compositeDisposable.add(subscriber)
            }
        }
    }


    override fun onChannelsSaved() {
        // NewsChannelsSavedEvent is posted before finishing so other screens can react to the saved
        // channels.
        EventBus.getDefault().post(NewsChannelsSavedEvent())
        ToastUtil.showNormalToast(getString(R.string.userDetail_finish_modify))
        finish()
    }

    /**
     * Any message passed here also closes the screen after the toast.
     */
    override fun showMessage(msg: String) {
        ToastUtil.showNormalToast(msg)
        finish()
    }

    companion object
}
