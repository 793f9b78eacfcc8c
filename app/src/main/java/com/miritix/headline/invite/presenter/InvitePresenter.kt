/*
 * Runs the invite screen's network calls and pushes each result to a RewardView: invite notices,
 * the treasure box countdown, opening and consuming a box, doubling its gold, and fetching one
 * news item or video. Each public method builds an RxJava chain from the API and headers, runs the
 * request on the io scheduler, delivers results on the main thread, and adds the subscription to
 * compositeDisposable. Five of the seven chains first run a doOnSubscribe guard that disposes the
 * chain when the request parameters are empty; four of those guards otherwise show loading. A
 * success consumer then checks the HTTP status and the body code, where 1 means success, and a
 * Throwable consumer passes failures to ExceptionUtils.
 */
package com.miritix.headline.invite.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.invite.response.ConsumeResponse
import com.miritix.headline.invite.response.DoubleRewardResponse
import com.miritix.headline.invite.response.InviteResponse
import com.miritix.headline.invite.response.OpenBoxResponse
import com.miritix.headline.invite.response.SingleNewsResponse
import com.miritix.headline.invite.response.SingleVideoResponse
import com.miritix.headline.invite.view.RewardView
import com.miritix.headline.util.LogUtil
import com.miritix.headline.util.RequestParamsUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * Nested consumers hold the presenter explicitly instead of capturing it. Every view call goes
 * through view?, so it is skipped when that returns null.
 */
class InvitePresenter(context: Context) : BasePresenter<RewardView>(context) {

    /**
     * Both properties are getters, so the API instance and the request headers are looked up again
     * on every call, not stored when the presenter is built; headers reads from the presenter's
     * context each time.
     */
    private val api get() = ApiRetrofit.INSTANCE.API
    private val headers get() = RequestParamsUtil.getRequestParams(context)

    /**
     * Loads invite notices with no loading indicator: UidCheck only cancels when the uid parameter
     * is empty, and neither InviteConsumer nor InviteErrorHandler touches loading.
     */
    fun getInviteNotices() {
        compositeDisposable.add(api.requestInvite(RequestParam.requestParamByUid(), headers)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(UidCheck).subscribe(InviteConsumer(this), InviteErrorHandler))
    }

    /**
     * Uses the same invite request as getInviteNotices but reads the treasure countdown from the
     * reply; UidParamCheck shows loading, and the consumers hide it.
     */
    fun getInviteTreasureInfo() {
        compositeDisposable.add(api.requestInvite(RequestParam.requestParamByUid(), headers)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(UidParamCheck(this)).subscribe(InviteTreasureConsumer(this), InviteErrorConsumer(this)))
    }

    /**
     * Opens the reward box. With an empty uid parameter the guard disposes without hiding loading;
     * OpenBoxConsumer hides loading after any reply, and UidErrorConsumer hides it after a
     * failure.
     */
    fun requestOpenRewardBox() {
        compositeDisposable.add(api.requestOpenBox(RequestParam.requestParamByUid(), headers)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(UidParamGuard(this)).subscribe(OpenBoxConsumer(this), UidErrorConsumer(this)))
    }

    /**
     * infoId is used both to build the request and by the guard, which builds the same parameter
     * again to decide whether to cancel.
     */
    fun consumeTreasureBox(infoId: String) {
        compositeDisposable.add(api.requestConsumeBox(RequestParam.requestDoubleRewardParam(infoId), headers)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(DoubleRewardCheck(this, infoId)).subscribe(ConsumeResponseConsumer(this), ConsumeErrorConsumer(this)))
    }

    /**
     * Same shape as consumeTreasureBox but calls the double-reward endpoint, and the result goes
     * to showDoubleRewardResult.
     */
    fun doubleRewardBoxGold(infoId: String) {
        compositeDisposable.add(api.requestDoubleReward(RequestParam.requestDoubleRewardParam(infoId), headers)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(DoubleRewardGuard(this, infoId)).subscribe(DoubleRewardResponseConsumer(this), DoubleRewardErrorConsumer(this)))
    }

    /**
     * Has no subscribe-time guard and never shows or hides loading, so a failure only reaches
     * ExceptionUtils.
     */
    fun requestNewsByConsume() {
        compositeDisposable.add(api.requestSingleNews(headers)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(SingleNewsConsumer(this), SingleNewsErrorHandler))
    }

    fun requestVideoByConsume() {
        compositeDisposable.add(api.requestSingleVideo(headers)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(SingleVideoConsumer(this), SingleVideoErrorHandler))
    }
    /**
     * Runs when the chain is subscribed, before any reply arrives. With an empty uid parameter it
     * hides loading and disposes, so neither consumer of the chain receives anything; otherwise it
     * shows loading, which the consumers later hide.
     */
    class UidParamCheck(val presenter: InvitePresenter) : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            if (RequestParam.requestParamByUid().isEmpty()) {
                presenter.view?.hideLoading()
                disposable.dispose()
            } else {
                presenter.view?.showLoading()
            }
        }
    }

    /**
     * Unlike UidParamCheck, an empty uid parameter leads only to disposal, with no hideLoading
     * call.
     */
    class UidParamGuard(val presenter: InvitePresenter) : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            if (RequestParam.requestParamByUid().isEmpty()) {
                disposable.dispose()
            } else {
                presenter.view?.showLoading()
            }
        }
    }
    /**
     * A singleton with no presenter, so it can cancel the chain but cannot reach the view.
     */
    object UidCheck : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            if (RequestParam.requestParamByUid().isEmpty()) {
                disposable.dispose()
            }
        }
    }
    /**
     * Hides loading before handing the error on, so a failed box request does not leave the
     * indicator showing.
     */
    class UidErrorConsumer(val presenter: InvitePresenter) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            presenter.view?.hideLoading()
            ExceptionUtils.handleException(e)
        }

    }
    /**
     * Decides from the double-reward parameter built from param; an empty result hides loading and
     * disposes the chain.
     */
    class DoubleRewardCheck(val presenter: InvitePresenter, val param: String) : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            if (RequestParam.requestDoubleRewardParam(param).isEmpty()) {
                presenter.view?.hideLoading()
                disposable.dispose()
            } else {
                presenter.view?.showLoading()
            }
        }

    }
    class DoubleRewardGuard(val presenter: InvitePresenter, val param: String) : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            if (RequestParam.requestDoubleRewardParam(param).isEmpty()) {
                presenter.view?.hideLoading()
                disposable.dispose()
            } else {
                presenter.view?.showLoading()
            }
        }

    }
    class DoubleRewardErrorConsumer(val presenter: InvitePresenter) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
                presenter.view?.hideLoading()
                ExceptionUtils.handleException(e)
        }

    }
    /**
     * Holds no presenter, so a news request failure is handled only by ExceptionUtils.
     */
    object SingleNewsErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ExceptionUtils.handleException(e)
        }
    }
    object SingleVideoErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ExceptionUtils.handleException(e)
        }
    }
    /**
     * A 2xx reply with body code 1 shows the reward data; a 2xx reply with any other code shows
     * nothing and reports nothing.
     */
    class DoubleRewardResponseConsumer(val presenter: InvitePresenter) : Consumer<Response<DoubleRewardResponse>> {
        override fun accept(response: Response<DoubleRewardResponse>) {
            if (response.isSuccessful) {
                if (response.body()!!.code == 1) {
                    presenter.view?.showDoubleRewardResult(response.body()!!.data)
                }
            } else {
                // A non-success status has no body: its HTTP code and message are reported.
                reportError(presenter, response.code(), response.message())
            }
            // Runs after either branch, so loading is hidden for every reply that reaches this
            // consumer.
            presenter.view?.hideLoading()
        }
    }
    class ConsumeResponseConsumer(val presenter: InvitePresenter) : Consumer<Response<ConsumeResponse>> {
        override fun accept(response: Response<ConsumeResponse>) {

            if (response.isSuccessful) {
                if (response.body()!!.code == 1) {
                    // Example: a 2xx reply with code 1 and null data shows no dialog, but loading
                    // is still hidden below.
                    response.body()!!.data?.let {
                        presenter.view?.showConsumeBoxDialog(it.info)
                    }

                }
            } else {
                reportError(presenter, response.code(), response.message())
            }
            presenter.view?.hideLoading()
        }

    }
    class ConsumeErrorConsumer(val presenter: InvitePresenter) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            presenter.view?.hideLoading()
            ExceptionUtils.handleException(e)
        }
    }
    /**
     * Example: a 200 reply with body code 1 passes data.inviteNotice to showNotices; a 200 reply
     * with code 0 reports 0 and the body's msg; a non-2xx reply is ignored.
     */
    class InviteConsumer(val presenter: InvitePresenter) : Consumer<Response<InviteResponse>> {
        override fun accept(response: Response<InviteResponse>) {
            if (response.isSuccessful) {
                if (response.body()!!.code == 1) {
                    presenter.view?.showNotices(response.body()!!.data!!.inviteNotice)
                } else {
                    reportError(presenter, response.body()?.code!!, response.body()?.msg!!)
                }
            }
        }
    }
    class SingleNewsConsumer(val presenter: InvitePresenter) : Consumer<Response<SingleNewsResponse>> {
        override fun accept(response: Response<SingleNewsResponse>) {
            if (response.isSuccessful) {
                // Logs the body code at error level before branching on it.
                LogUtil.logError("get single news ---> "+ response.body()!!.code)
                if (response.body()!!.code == 1) {
                    presenter.view?.openNewsDetail(response.body()!!.data.news)
                } else {
                    reportError(presenter, response.body()?.code!!, response.body()?.msg!!)
                }
            }
        }
    }
    /**
     * Mirrors SingleNewsConsumer, passing data.video to openVideoDetail.
     */
    class SingleVideoConsumer(val presenter: InvitePresenter) : Consumer<Response<SingleVideoResponse>> {
        override fun accept(response: Response<SingleVideoResponse>) {
            if (response.isSuccessful) {
                LogUtil.logError("get invite notice ---> "+ response.body()!!.code)
                if (response.body()!!.code == 1) {
                    presenter.view?.openVideoDetail(response.body()!!.data.video)
                } else {
                    reportError(presenter, response.body()?.code!!, response.body()?.msg!!)
                }
            }
        }
    }
    object InviteErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ExceptionUtils.handleException(e)
        }
    }
    /**
     * Body codes other than 1 are reported through the presenter, and loading is hidden afterwards
     * whatever the HTTP status.
     */
    class OpenBoxConsumer(val presenter: InvitePresenter) : Consumer<Response<OpenBoxResponse>> {
        override fun accept(response: Response<OpenBoxResponse>) {
            if (response.isSuccessful) {
                if (response.body()!!.code == 1) {
                    presenter.view?.showRewardBox(response.body()!!.data)
                } else {
                    reportError(presenter, response.body()?.code!!, response.body()?.msg!!)
                }
            }
            presenter.view?.hideLoading()
        }
    }
    class InviteErrorConsumer(val presenter: InvitePresenter) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            presenter.view?.hideLoading()
            ExceptionUtils.handleException(e)
        }

    }
    /**
     * Hides loading only for a 2xx reply. On body code 1 it passes info.treasuresTime to
     * showCountdown; otherwise it marks the box unavailable before reporting the code and msg.
     */
    class InviteTreasureConsumer(val presenter: InvitePresenter) : Consumer<Response<InviteResponse>> {
        override fun accept(response: Response<InviteResponse>) {
            if (response.isSuccessful) {
                presenter.view?.hideLoading()
                if (response.body()!!.code == 1) {
                    presenter.view?.showCountdown(response.body()!!.data!!.info.treasuresTime)
                } else {
                    presenter.view?.showRewardBoxUnavailable()
                    reportError(presenter, response.body()?.code!!, response.body()?.msg!!)
                }
            }
        }
    }
    companion object {
        // Gives the nested consumers access to the presenter's error handling
        private fun reportError(presenter: InvitePresenter, code: Int, msg: String): String {
            // Every caller in this class discards the String that handleError returns.
            return presenter.handleError(code, msg)
        }
    }
}
