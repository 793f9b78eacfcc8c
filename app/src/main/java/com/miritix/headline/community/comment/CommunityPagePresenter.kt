/*
 * Loads community feed moments and sends them to a MomentListView. Each load builds a request
 * through ApiRetrofit, runs it on the io scheduler and handles the result on the main thread. A
 * start consumer first rebuilds the request parameters and disposes the subscription if they are
 * empty. A success consumer then turns the response into showMoments, replaceMoments or
 * appendMoments, or into an empty state, and an error consumer handles failures. The companion
 * loaders wire nested consumer classes together, while loadTab, handleFeedAction and likeMoment
 * use inline lambdas or their own start guards. Every subscription is added to the inherited
 * compositeDisposable.
 */
package com.miritix.headline.community.comment

import android.content.Context
import android.widget.Toast
import com.miritix.headline.R
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.community.bean.CommunityPageDataBean
import com.miritix.headline.community.moments.MomentListView
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.util.LogUtil
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * 社区Tab
 */
class CommunityPagePresenter constructor(context: Context) : BasePresenter<MomentListView>(context) {


    /**
     * Each loader takes the presenter as an argument because the consumer classes are nested, not
     * inner. They receive the presenter through their constructors and reach its view and context
     * through it.
     */
    companion object {

        /**
         * 加载推荐数据
         */
        fun loadRecommendTab(presenter: CommunityPagePresenter) {
            // The null last id means this always asks for the first page. doOnSubscribe runs when
            // subscribe is called, before the request executes on io, so a dispose from the start
            // consumer stops the request from being sent.
            val disposable = ApiRetrofit.INSTANCE.API
                    .requestRecommendTabData(RequestParam.requestRecommendTabDataParam(null), RequestParamsUtil.getRequestParams(presenter.context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(CommunityPagePresenter.RecommendStartConsumer(presenter))
                    .subscribe(CommunityPagePresenter.RecommendTabConsumer(presenter),
                            CommunityPagePresenter.RecommendTabErrorConsumer(presenter))

            // Adding the subscription to compositeDisposable means that disposing the composite
            // also cancels this request. After that, none of the three consumers receives a
            // callback.
            presenter.compositeDisposable.add(disposable)
        }

        /**
         * The photo loader uses RefreshStartConsumer instead of a photo-specific start consumer.
         * Its body matches the recommend, text and video start consumers line for line, so the
         * behaviour is the same.
         */
        fun loadPhotoTab(presenter: CommunityPagePresenter) {
            val disposable = ApiRetrofit.INSTANCE.API
                    .requestPhotoTabData(RequestParam.requestRecommendTabDataParam(null), RequestParamsUtil.getRequestParams(presenter.context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(CommunityPagePresenter.RefreshStartConsumer(presenter))
                    .subscribe(CommunityPagePresenter.PhotoTabConsumer(presenter),
                            CommunityPagePresenter.PhotoTabErrorConsumer(presenter))

            presenter.compositeDisposable.add(disposable)
        }

        /**
         * Same wiring as the recommend loader, using the text endpoint and the Text* consumers.
         */
        fun loadTextTab(presenter: CommunityPagePresenter) {
            val disposable = ApiRetrofit.INSTANCE.API
                    .requestTextTabData(RequestParam.requestRecommendTabDataParam(null), RequestParamsUtil.getRequestParams(presenter.context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(CommunityPagePresenter.TextStartConsumer(presenter))
                    .subscribe(CommunityPagePresenter.TextTabConsumer(presenter),
                            CommunityPagePresenter.TextTabErrorConsumer(presenter))

            presenter.compositeDisposable.add(disposable)
        }

        /**
         * Same wiring as the recommend loader, using the video endpoint and the Video* consumers.
         */
        fun loadVideoTab(presenter: CommunityPagePresenter) {
            val disposable = ApiRetrofit.INSTANCE.API
                    .requestVideoTabData(RequestParam.requestRecommendTabDataParam(null), RequestParamsUtil.getRequestParams(presenter.context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(CommunityPagePresenter.VideoStartConsumer(presenter))
                    .subscribe(CommunityPagePresenter.VideoTabConsumer(presenter),
                            CommunityPagePresenter.VideoTabErrorConsumer(presenter))

            presenter.compositeDisposable.add(disposable)
        }

    }


    /**
     * These shortcuts go through the companion loaders, whose tab consumers call showMoments.
     * loadTab reaches the same endpoints but calls replaceMoments on success.
     */
    fun loadRecommendMoments() = loadRecommendTab(this)

    fun loadVideoMoments() = loadVideoTab(this)

    fun loadPhotoMoments() = loadPhotoTab(this)

    fun loadTextMoments() = loadTextTab(this)

    /**
     * tabType picks the endpoint: 1 is recommend, 2 is video, 3 is photo and 4 is text. For
     * example, loadTab(3) builds requestPhotoTabData with first-page parameters. Any other number
     * leaves api null.
     */
    fun loadTab(tabType: Int) {
        val api = when (tabType) {
            1 -> {
                ApiRetrofit.INSTANCE.API.requestRecommendTabData(RequestParam.requestRecommendTabDataParam(null), RequestParamsUtil.getRequestParams(context))
            }
            2 -> ApiRetrofit.INSTANCE.API.requestVideoTabData(RequestParam.requestRecommendTabDataParam(null), RequestParamsUtil.getRequestParams(context))
            3 -> ApiRetrofit.INSTANCE.API.requestPhotoTabData(RequestParam.requestRecommendTabDataParam(null), RequestParamsUtil.getRequestParams(context))
            4 -> ApiRetrofit.INSTANCE.API.requestTextTabData(RequestParam.requestRecommendTabDataParam(null), RequestParamsUtil.getRequestParams(context))
            else -> null
        }
        view?.showError()
        // The start guard, success handler and error handler are all inline lambdas here. Every
        // one of their branches calls onRefreshComplete, so the pull-to-refresh indicator is
        // always released.
        val disposable = api?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doOnSubscribe { disposable ->
                    if (RequestParam.requestRecommendTabDataParam(null).isEmpty()) {
                        // When the parameters are empty, the refresh indicator is stopped and the
                        // subscription is disposed before the io work starts. Neither the success
                        // lambda nor the error lambda then runs.
                        view?.onRefreshComplete()
                        disposable.dispose()
                    }
                }
                ?.subscribe({ response ->
                    if (response.isSuccessful) {
                        // Code 1 is the success value that every response check in this presenter
                        // compares against. Any other code goes to handleError with the body's
                        // msg, or with an empty string when msg is null.
                        if (response.body()!!.code == 1) {
                            // isLast is only logged here. The presenter keeps no paging state of
                            // its own.
                            LogUtil.logMessage("CommunityPageFragment 下拉刷新 success, isLast: " + response.body()!!.data.isLast)
                            view?.onRefreshComplete()
                            // replaceMoments replaces the list with this first page, unlike the
                            // tab consumers, which call showMoments.
                            this@CommunityPagePresenter.view?.replaceMoments(response.body()!!.data.moment)
                        } else {
                            view?.onRefreshComplete()
                            this@CommunityPagePresenter.handleError(response.body()!!.code, response.body()!!.msg ?: "")
                        }
                    } else {
                        view?.onRefreshComplete()
                        // An HTTP error status means isSuccessful is false. In that case
                        // Retrofit's status message is shown as a toast instead of going through
                        // handleError.
                        ToastUtil.showNormalToast(response.message())
                    }
                }
                ) { e -> //刷新结束
                    view?.onRefreshComplete()
                    // Network and conversion failures arrive here as a Throwable. The refresh is
                    // ended first so the indicator does not stay on screen.
                    ExceptionUtils.handleException(e)
                }
        compositeDisposable.add(disposable!!)
    }

    /**
     * Same guard as the start consumers, but with a caller-supplied last id, and it hides the
     * load-more spinner instead of ending a refresh.
     */
    class LoadMoreStartConsumer constructor(private val presenter: CommunityPagePresenter, private val lastId: String?) : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            // The caller's lastId goes into the parameter build, so the empty check applies to the
            // page actually being requested rather than to the first page.
            if (RequestParam.requestRecommendTabDataParam(lastId).isEmpty()) {
                presenter.view?.hideLoading()
                disposable.dispose()
            }
        }
    }

    /**
     * Handles a page fetched after the first one. If a code-1 response has null data or a null
     * isLast, neither branch below runs, and hideLoading and appendMoments are never called.
     */
    class LoadMoreConsumer constructor(private val presenter: CommunityPagePresenter) : Consumer<Response<CommunityPageDataBean>> {
        override fun accept(response: Response<CommunityPageDataBean>) {
            if (response.isSuccessful) {
                if (response.body()!!.code == 1) {
                    LogUtil.logMessage("CommunityPageFragment 上拉加载 成功")
                    val data = response.body()?.data
                    LogUtil.logMessage("CommunityPageFragment 上拉加载 load success, isLast: " + data?.isLast)
                    if (data?.isLast != null) {
                        // The last page's moments are shown too, then the no-more-data toast.
                        if (data.isLast!!) {
                            LogUtil.logMessage("CommunityPageFragment 没有更多数据了")
                            presenter.view?.hideLoading()
                            // On the last page, an empty moment list is not passed to
                            // appendMoments, but the no-more-data toast still shows.
                            if (data.moment.isNotEmpty()) presenter.view?.appendMoments(data.moment)
                            ToastUtil.showNormalToastResource(R.string.common_no_more_data)
                        } else {
                            LogUtil.logMessage("CommunityPageFragment 还有很多，giao起来")
                            presenter.view?.hideLoading()
                            // Load-more results go to appendMoments, not to replaceMoments.
                            presenter.view?.appendMoments(data.moment)
                        }
                    }
                } else {
                    presenter.view?.hideLoading()
                    // A server error code hides the load-more indicator first and then reports
                    // msg, or an empty string, through handleError.
                    presenter.handleError(response.body()!!.code, response.body()!!.msg ?: "")
                }
            } else {
                presenter.view?.hideLoading()
                // An HTTP error status shows Retrofit's status message. This is the same handling
                // as the refresh paths, except that hideLoading is used instead of
                // onRefreshComplete.
                ToastUtil.showNormalToast(response.message())
            }
        }
    }

    class LoadMoreErrorConsumer constructor(private val presenter: CommunityPagePresenter) : Consumer<Throwable> {

        override fun accept(e: Throwable) {
            // The load-more indicator is hidden before ExceptionUtils handles the throwable, so it
            // is cleared even if that handling shows UI.
            presenter.view?.hideLoading()
            ExceptionUtils.handleException(e)
        }
    }


    /**
     * The last id is always null, so the guard checks the same parameters that the request itself was
     * built with.
     */
    class RefreshStartConsumer constructor(private val presenter: CommunityPagePresenter) : Consumer<Disposable> {
        private val lastId: String? = null

        override fun accept(disposable: Disposable) {
            // Rebuilds the request parameters from the null lastId. When they are empty, the
            // refresh is ended and the request is cancelled before it is sent.
            if (RequestParam.requestRecommendTabDataParam(lastId).isEmpty()) {
                presenter.view?.onRefreshComplete()
                disposable.dispose()
            } else {
                presenter.view?.showError()
            }
        }
    }


    //tab切换
    class RecommendStartConsumer constructor(private val presenter: CommunityPagePresenter) : Consumer<Disposable> {
        /**
         * This start consumer has the same body as RefreshStartConsumer, including the null
         * lastId, and is used by the recommend loader.
         */
        private val lastId: String? = null

        override fun accept(disposable: Disposable) {
            if (RequestParam.requestRecommendTabDataParam(lastId).isEmpty()) {
                presenter.view?.onRefreshComplete()
                disposable.dispose()
            } else {
                presenter.view?.showError()
            }
        }
    }

    /**
     * On code 1, the moments go to showMoments. On a non-1 code or an HTTP error status, the error
     * is reported and then showEmpty is called.
     */
    class RecommendTabConsumer constructor(private val presenter: CommunityPagePresenter) : Consumer<Response<CommunityPageDataBean>> {
        override fun accept(response: Response<CommunityPageDataBean>) {
            if (response.isSuccessful) {
                if (response.body()!!.code == 1) {
                    presenter.view?.showMoments(response.body()!!.data.moment)
                } else {
                    presenter.handleError(response.body()!!.code, response.body()!!.msg ?: "")
                    // handleError runs before showEmpty, so the message is issued before the list
                    // switches to its empty state.
                    presenter.view?.showEmpty()
                }
            } else {
                ToastUtil.showNormalToast(response.message())
                presenter.view?.showEmpty()
            }
            //刷新结束
            presenter.view?.onRefreshComplete()
        }
    }

    class RecommendTabErrorConsumer constructor(private val presenter: CommunityPagePresenter) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // The refresh indicator is cleared before the exception is handed off. Unlike the
            // success consumer, no empty state is shown here.
            presenter.view?.onRefreshComplete()
            //刷新结束
            ExceptionUtils.handleException(e)
        }
    }

    //tab切换
    class PhotoTabConsumer constructor(private val presenter: CommunityPagePresenter) : Consumer<Response<CommunityPageDataBean>> {
        /**
         * Same branch structure as RecommendTabConsumer, applied to the photo response.
         */
        override fun accept(response: Response<CommunityPageDataBean>) {
            if (response.isSuccessful) {
                if (response.body()!!.code == 1) {
                    presenter.view?.showMoments(response.body()!!.data.moment)//  图集
                } else {
                    presenter.handleError(response.body()!!.code, response.body()!!.msg ?: "")
                    presenter.view?.showEmpty()
                }
            } else {
                ToastUtil.showNormalToast(response.message())
                presenter.view?.showEmpty()
            }
            presenter.view?.onRefreshComplete()

            //tab刷新结束
        }

    }

    /**
     * Same as the other tab error consumers: the refresh is ended and then the throwable goes to
     * ExceptionUtils.
     */
    class PhotoTabErrorConsumer constructor(private val presenter: CommunityPagePresenter) : Consumer<Throwable> {

        override fun accept(e: Throwable) {
            presenter.view?.onRefreshComplete()
            //刷新结束
            ExceptionUtils.handleException(e)
        }

    }

    /**
     * Same empty-parameter guard as the other start consumers, used by the text loader.
     */
    class TextStartConsumer constructor(private val presenter: CommunityPagePresenter) : Consumer<Disposable> {
        private val lastId: String? = null

        override fun accept(disposable: Disposable) {
            if (RequestParam.requestRecommendTabDataParam(lastId).isEmpty()) {
                presenter.view?.onRefreshComplete()
                disposable.dispose()
            } else {
                presenter.view?.showError()
            }
        }
    }

    class TextTabConsumer constructor(private val presenter: CommunityPagePresenter) : Consumer<Response<CommunityPageDataBean>> {
        override fun accept(response: Response<CommunityPageDataBean>) {
            if (response.isSuccessful) {
                if (response.body()!!.code == 1) {
                    // isLast is logged only. These tab consumers always show a first page through
                    // showMoments and never append.
                    LogUtil.logMessage("get TextData list success, isLast: " + response.body()!!.data.isLast)
                    presenter.view?.showMoments(response.body()!!.data.moment)
                } else {
                    presenter.handleError(response.body()!!.code, response.body()!!.msg ?: "")
                    presenter.view?.showEmpty()
                }
            } else {
                ToastUtil.showNormalToast(response.message())
                presenter.view?.showEmpty()
            }
            //tab刷新结束
            presenter.view?.onRefreshComplete()
        }
    }

    class TextTabErrorConsumer constructor(private val presenter: CommunityPagePresenter) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            presenter.view?.onRefreshComplete()
            //刷新结束
            ExceptionUtils.handleException(e)
        }
    }

    //tab切换
    class VideoStartConsumer constructor(private val presenter: CommunityPagePresenter) : Consumer<Disposable> {
        private val lastId: String? = null

        override fun accept(disposable: Disposable) {

            if (RequestParam.requestRecommendTabDataParam(lastId).isEmpty()) {
                presenter.view?.onRefreshComplete()
                disposable.dispose()
            } else {
                presenter.view?.showError()
            }
        }
    }

    /**
     * Same branch structure as the text consumer, applied to the video response, including the
     * isLast log line.
     */
    class VideoTabConsumer constructor(private val presenter: CommunityPagePresenter) : Consumer<Response<CommunityPageDataBean>> {

        override fun accept(response: Response<CommunityPageDataBean>) {
            if (response.isSuccessful) {
                if (response.body()!!.code == 1) {
                    LogUtil.logMessage("get VideoData list success, isLast: " + response.body()!!.data.isLast)
                    presenter.view?.showMoments(response.body()!!.data.moment)
                } else {
                    presenter.handleError(response.body()!!.code, response.body()!!.msg ?: "")
                    presenter.view?.showEmpty()
                }
            } else {
                ToastUtil.showNormalToast(response.message())
                presenter.view?.showEmpty()
            }
            //tab刷新结束
            presenter.view?.onRefreshComplete()
        }

    }

    /**
     * Ends the refresh and then passes the throwable to ExceptionUtils, the same as the other tab
     * error consumers.
     */
    class VideoTabErrorConsumer constructor(private val presenter: CommunityPagePresenter) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            presenter.view?.onRefreshComplete()
            //刷新结束
            ExceptionUtils.handleException(e)
        }
    }

    /**
     * tag selects the action: "1" is not interested, "2" is report, "3" is shield and "4" is
     * content repeat. Any other tag builds no request. Only "2" uses momentType and reportContent,
     * which must be non-null for it. The other actions build their parameters from momentId
     * through the same builder the tabs use for a last id.
     */
    fun handleFeedAction(tag: String, momentId: String?, position: Int?, momentType: Int?, reportContent: String?) {
        val api = when (tag) {
            "1" -> ApiRetrofit.INSTANCE.API.requestNoInterested(RequestParam.requestRecommendTabDataParam(momentId), RequestParamsUtil.getRequestParams(context))
            "2" -> ApiRetrofit.INSTANCE.API.requestReport(RequestParam.requestReportParam(momentId, momentType!!, reportContent!!), RequestParamsUtil.getRequestParams(context))
            "3" -> ApiRetrofit.INSTANCE.API.requestShield(RequestParam.requestRecommendTabDataParam(momentId), RequestParamsUtil.getRequestParams(context))
            "4" -> ApiRetrofit.INSTANCE.API.requestContentRepeat(RequestParam.requestRecommendTabDataParam(momentId), RequestParamsUtil.getRequestParams(context))
            else -> null
        }

        // The start consumer receives the same arguments so it can rebuild exactly these
        // parameters and check them for emptiness.
        val disposable = api?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doOnSubscribe(TagActionStartConsumer(tag, momentId, momentType, reportContent))
                ?.subscribe({ response ->
                    if (response.isSuccessful) {
                        // Success here requires both a non-null body and code 1. The server's msg
                        // is then shown as a short toast using the presenter's context.
                        if (response.body() != null && response.body()!!.code == 1) {

                            Toast.makeText(context, response.body()!!.msg, Toast.LENGTH_SHORT).show()
                            // The position passed in by the caller is forwarded unchanged to the view
                            // once the server confirms.
                            // The report screen is attached here too and is no MomentListView.
                            ((this as BasePresenter<*>).view as? MomentListView)?.removeMoment(momentId, position)
                        } else {
                            // A non-1 code goes to handleError with msg, or an empty string when
                            // msg is null. The moment is not removed.
                            this@CommunityPagePresenter.handleError(response.body()!!.code, response.body()!!.msg ?: "")
                        }
                    }
                }, { throwable -> ExceptionUtils.handleException(throwable) })
        // The null check covers an unknown tag, where api is null and nothing was subscribed.
        if (disposable != null) {
            compositeDisposable.add(disposable)
        }
    }

    /**
     * Picks the same parameter builder as handleFeedAction for each tag and disposes the
     * subscription when the result is empty. A tag outside "1" to "4" falls through the when
     * without disposing.
     */
    class TagActionStartConsumer constructor(private val tag: String, private val momentId: String?, private val momentType: Int?, private val reportContent: String?) : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            when (tag) {
                "1", "3", "4" -> if (RequestParam.requestRecommendTabDataParam(momentId).isEmpty()) {
                    disposable.dispose()
                }
                "2" -> if (RequestParam.requestReportParam(momentId, momentType!!, reportContent!!).isEmpty()) {
                    disposable.dispose()
                }
            }

        }
    }

    /**
     * 赞和取消赞
     */
    fun likeMoment(type: Int, momentId: String?) {
        // type and momentId are passed straight to requestForLikeParam. The response is only
        // checked for failures, and a code-1 reply changes nothing on the view.
        val disposable = ApiRetrofit.INSTANCE.API
                .momentForLike(RequestParam.requestForLikeParam(type, momentId), RequestParamsUtil.getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(LikeStartConsumer(type, momentId))
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        // handleError runs for any successful HTTP response whose code is not 1.
                        // An HTTP error status has no branch here.
                        if (response.body() == null || response.body()!!.code != 1) {
                            handleError(response.body()!!.code, response.body()!!.msg ?: "")
                        }
                    }
                }
                ) { e -> ExceptionUtils.handleException(e) }

        // The like request is tracked in compositeDisposable like every other request in this
        // presenter.
        compositeDisposable.add(disposable)
    }

    class LikeStartConsumer constructor(private val type: Int, private val momentId: String?) : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            // Rebuilds the like parameters from the same type and momentId, and cancels the
            // request before it is sent when they are empty.
            if (RequestParam.requestForLikeParam(type, momentId).isEmpty()) {
                disposable.dispose()
            }
        }
    }
}
