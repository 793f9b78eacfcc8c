/*
 * Loads a moment's comments page by page and sends comment likes and deletions, each as an RxJava
 * request run on the IO scheduler with results delivered on the main thread. Every Disposable goes
 * into the inherited compositeDisposable. Comment loading drives the view's refresh or load-more
 * indicators by page number. Likes and deletions share two stateless consumer singletons that only
 * surface server messages and exceptions.
 */
package com.miritix.headline.community.comment

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.base.response.BaseResponse
import com.miritix.headline.community.moments.CommunityView
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * Loads the comment list of a moment and sends likes on comments.
 */
class CommentPresenter2(context: Context) : BasePresenter<CommunityView?>(context) {

    /**
     * Any page above 1 counts as load-more, and anything else, including 0, counts as a refresh:
     * page 2 ends in appendComments, page 1 in showComments, and each exit path hides the matching
     * indicator.
     */
    fun loadCommentList(momentId: String?, page: Int) {
        val disposable = ApiRetrofit.INSTANCE.API.getCommentList(
            RequestParam.requestCommentListParam(momentId, page),
            RequestParamsUtil().getRequestParams(context)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The parameter map is rebuilt only to test it. When it is empty, the subscription
                // is disposed as soon as it is made, so no result or error callback reaches the
                // view.
                if (RequestParam.requestCommentListParam(momentId, page).isEmpty()) {
                    if (page > 1) {
                        view?.hideLoadMoreLoading()
                    } else {
                        view?.hideRefreshLoading()
                    }
                    it.dispose()
                } else {
                    if (page > 1) {
                        view?.showLoadMoreLoading()
                    } else {
                        view?.showRefreshLoading()
                    }
                }
            }
            .subscribe({ response ->
                if (response.isSuccessful) {
                    // A 2xx reply still counts as a failure unless the body's code is 1, and the
                    // body is assumed present.
                    if (response.body()!!.code == 1) {
                        // For load-more, the spinner is hidden before the page is appended. For a
                        // refresh, the list is replaced first and the spinner is hidden
                        // afterwards.
                        if (page > 1) {
                            view?.hideLoadMoreLoading()
                            view?.appendComments(response.body()!!.data)
                        } else {
                            view?.showComments(response.body()!!.data)
                            view?.hideRefreshLoading()
                        }
                    } else {
                        ToastUtil.showNormalToast(response.body()?.msg!!)
                        if (page > 1) {
                            view?.hideLoadMoreLoading()
                        } else {
                            view?.hideRefreshLoading()
                        }
                    }
                } else {
                    // An HTTP error status shows Retrofit's reason phrase, not the server's msg
                    // field.
                    ToastUtil.showNormalToast(response.message())
                    if (page > 1) {
                        view?.hideLoadMoreLoading()
                    } else {
                        view?.hideRefreshLoading()
                    }
                }
            }) { throwable: Throwable ->
                view?.hideRefreshLoading()
                // On a thrown error both indicators are hidden whatever the page.
                view?.hideLoadMoreLoading()
                ExceptionUtils.handleException(throwable)
            }
        compositeDisposable.add(disposable)
    }

    fun likeComment(type: Int, commentId: String) {
        val disposable = ApiRetrofit.INSTANCE.API.commentSendLike(
            RequestParam.requestCommentSendLikeParam(type, commentId),
            RequestParamsUtil().getRequestParams(context)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                if (RequestParam.requestCommentSendLikeParam(type, commentId).isEmpty()) {
                    it.dispose()
                }
            }
            .subscribe(LikeResultConsumer,
                ErrorConsumer
            )
        compositeDisposable.add(disposable)
    }

    /**
     * Unlike the other calls, this has no empty-parameter guard and no loading indicator, and it
     * reports through the same consumers as likes.
     */
    fun deleteComment(commentId: String) {
        val disposable = ApiRetrofit.INSTANCE.API.deleteComment(
            RequestParam.requestDeleteCommentParam(commentId),
            RequestParamsUtil().getRequestParams(context)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LikeResultConsumer, ErrorConsumer)
        compositeDisposable.add(disposable)
    }

    /**
     * It is shared by likeComment and deleteComment and casts the value to Retrofit's Response. It
     * toasts the server msg only when a 2xx body has a code other than 1, and stays silent on
     * success or on an HTTP error status.
     */
    private object LikeResultConsumer : Consumer<Any> {
        override fun accept(value: Any) {
            val response = value as Response<*>
            if (response.isSuccessful) {
                if ((response.body() as BaseResponse).code != 1) {
                    ToastUtil.showNormalToast((response.body() as BaseResponse?)?.msg!!)
                }
            }
        }
    }

    /**
     * Casts the value to Throwable and hands it to ExceptionUtils.
     */
    private object ErrorConsumer : Consumer<Any> {
        override fun accept(t: Any) {
            ExceptionUtils.handleException(t as Throwable)
        }
    }
}
