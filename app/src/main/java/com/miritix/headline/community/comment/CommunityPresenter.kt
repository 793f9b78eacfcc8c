/*
 * Publishes a comment with optional images on a moment, toggles likes on moments, and follows or
 * unfollows users, each as an RxJava request run on the IO scheduler with results delivered on the
 * main thread. Every Disposable is added to the inherited compositeDisposable. Server replies with
 * code 1 count as success; other codes go to the inherited handleError, and thrown errors go to
 * ExceptionUtils. A successfully published comment is also posted on the default EventBus for any
 * subscriber.
 */
package com.miritix.headline.community.comment

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.base.response.BaseResponse
import com.miritix.headline.community.bean.FollowUserBean
import com.miritix.headline.community.common.CommentMediaUtils
import com.miritix.headline.community.moments.CommunityView
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

/**
 * Publishes comments, likes moments and follows users.
 */
class CommunityPresenter(context: Context) : BasePresenter<CommunityView?>(context) {

    fun publishComment(
        mid: String,
        type: Int,
        content: String?,
        images: List<LocalMedia>?,
        at: Map<*, *>,
    ) {
        // content is force-unwrapped while the parameters are built, so a null content throws
        // NullPointerException at call time, before any request is made or loading indicator is
        // shown.
        val disposable = ApiRetrofit.INSTANCE.API.publishComment(
            RequestParam.requestSendCommentParam(
                mid,
                type,
                content!!,
                at
            ),
            CommentMediaUtils.buildParts(images),
            RequestParamsUtil().getRequestParams(context)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable ->
                if (RequestParam.requestSendCommentParam(
                        mid,
                        type,
                        content,
                        at
                    ).isEmpty()
                ) {
                    // An empty parameter map cancels the subscription as soon as it is made, so
                    // the spinner is hidden and no result reaches the view.
                    view?.hideRefreshLoading()
                    disposable.dispose()
                } else {
                    view?.showRefreshLoading()
                }
            }
            .subscribe({ response ->
                if (response.isSuccessful) {
                    if (response.body()!!.code == 1) {
                        // The new comment from the reply's data is broadcast before the view is
                        // told that publishing finished.
                        EventBus.getDefault().post(ResultState.CommentLoaded(response.body()!!.data.comment))
                        view?.onCommentPublished()
                    } else {
                        handleError(response.body()?.code!!, response.body()?.msg!!)
                    }
                    // Temporary media is released after any 2xx reply, whether or not the code was
                    // 1. It is not released after an HTTP error status or a thrown error.
                    view?.hideRefreshLoading()
                    //释放临时的media
                    CommentMediaUtils.clearMedia()
                } else {
                    view?.hideRefreshLoading()
                    ToastUtil.showNormalToast(response.message())
                }
            }) { throwable ->
                view?.hideRefreshLoading()
                ExceptionUtils.handleException(throwable)
            }
        compositeDisposable.add(disposable)
    }

    fun likeMoment(type: Int, momentId: String?) {
        val disposable = ApiRetrofit.INSTANCE.API.momentForLike(
            RequestParam.requestForLikeParam(type, momentId),
            RequestParamsUtil().getRequestParams(context)
        )
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                // There is no loading UI for likes. This guard sits between subscribeOn and
                // observeOn and still runs when the subscription is made, disposing it if the
                // parameter map is empty.
                if (RequestParam.requestForLikeParam(type, momentId).isEmpty()) {
                    it.dispose()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: Response<BaseResponse> ->
                if (response.isSuccessful) {
                    // A missing body or any code other than 1 goes to handleError, while an HTTP
                    // error status is ignored without feedback.
                    if (response.body() == null || response.body()!!.code != 1) {
                        handleError(response.body()?.code!!, response.body()?.msg!!)
                    }
                }
            }) { throwable: Throwable ->
                ExceptionUtils.handleException(
                    throwable
                )
            }
        compositeDisposable.add(disposable)
    }

    /**
     * The follow spinner is shown while the request is pending and hidden after any response or
     * thrown error.
     */
    fun followUser(userId: Int, type: Int) {
        val disposable = ApiRetrofit.INSTANCE.API.followUser(
            RequestParam.requestFollowUserParam(userId, type),
            RequestParamsUtil().getRequestParams(context)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable ->
                if (RequestParam.requestFollowUserParam(userId, type).isEmpty()) {
                    view?.hideFollowLoading()
                    disposable.dispose()
                } else {
                    view?.showFollowLoading()
                }
            }
            .subscribe({ response: Response<FollowUserBean> ->
                if (response.isSuccessful) {
                    // On code 1 the view receives data.status. Any other code in a 2xx reply goes
                    // to handleError.
                    if (response.body() != null && response.body()!!.code == 1) {
                        view?.onFollowStatusChanged(
                            response.body()?.data!!.status
                        )
                    } else {
                        handleError(response.body()!!.code, response.body()?.msg!!)
                    }
                }
                // This call sits outside the isSuccessful check, so the spinner is also hidden for
                // HTTP error statuses, which show no message.
                view?.hideFollowLoading()
            }) { throwable: Throwable ->
                view?.hideFollowLoading()
                ExceptionUtils.handleException(
                    throwable
                )
            }
        compositeDisposable.add(disposable)
    }
}
