/*
 * Issues comment-related network calls through ApiRetrofit and sends each result back to the
 * attached CommentDetailsView. Each public method builds a request, runs it on the io scheduler,
 * observes on the Android main thread, and adds the Disposable to compositeDisposable. A
 * doOnSubscribe step rebuilds the same request parameters and disposes the subscription when they
 * come back empty, so no result callback runs. A body code of 1 counts as success; other codes go
 * to handleError, and thrown errors go to ExceptionUtils. The nested Consumer classes package
 * these same steps as reusable callbacks, which deleteComment wires together.
 */
package com.miritix.headline.community.comment

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.base.response.BaseResponse
import com.miritix.headline.community.bean.CommentListBean
import com.miritix.headline.community.common.CommentMediaUtils
import com.miritix.headline.community.moments.CommentDetailsView
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class CommentPresenter(context: Context): BasePresenter<CommentDetailsView>(context){

    //评论详情页 - 二级评论列表
    fun loadSecondaryComments(cid: String, page: Int) {
        // doOnSubscribe below rebuilds the parameters from the same cid and page to decide whether
        // to cancel before the request goes out.
        val disposable = ApiRetrofit.INSTANCE.API.secondaryCommentList(RequestParam.requestSecondaryCommentListParam(cid, page),
                RequestParamsUtil().getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                //请求参数为空时取消请求
                .doOnSubscribe {
                    if (RequestParam.requestSecondaryCommentListParam(cid, page).isEmpty()) {
                        // page above 1 means a load-more request and uses the load-more indicator;
                        // page 1 or lower uses the main loading indicator, so page 3 calls
                        // showLoadMore while page 1 calls showLoading.
                        if (page > 1) {
                            view?.hideLoadMore()
                        } else {
                            view?.hideLoading()
                        }
                        // Disposing at subscribe time cancels the request before it runs, so
                        // neither subscribe callback fires; that is why the indicator is hidden
                        // just before.
                        it.dispose() //通知上游取消事件
                    } else {
                        if (page > 1) {
                            view?.showLoadMore()
                        } else {
                            view?.showLoading()
                        }
                    }
                }
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        // Code 1 is success: later pages are appended after hiding the load-more
                        // indicator, while the first page replaces the list before loading is
                        // hidden.
                        if (response.body()!!.code == 1) {
                            if (page > 1) {
                                view?.hideLoadMore()
                                view?.appendComments(response.body()!!.data)
                            } else {
                                view?.setComments(response.body()!!.data)
                                view?.hideLoading()
                            }
                        } else {
                            // Other codes go to handleError with the body's code and message, then
                            // the indicator matching the page is hidden.
                            handleError(response.body()?.code!!, response.body()?.msg!!)
                            if (page > 1) {
                                view?.hideLoadMore()
                            } else {
                                view?.hideLoading()
                            }
                        }
                    } else if (page > 1) {
                        // A non-2xx HTTP response gets no error reporting here; only the page's
                        // indicator is hidden.
                        view?.hideLoadMore()
                    } else {
                        view?.hideLoading()
                    }
                },{
                    // Both indicators are hidden on a thrown error, since which one was shown is
                    // not checked here.
                    view?.hideLoading()
                    view?.hideLoadMore()
                    ExceptionUtils.handleException(it)
                })
        // Registering the disposable lets the presenter cancel this in-flight request together
        // with its others.
        compositeDisposable.add(disposable)
    }


    //关注和取消关注用户
    fun followUser(followUserId: Int, attentionType: Int) {
        // The new follow state comes back in data.status and is handed to updateFollowStatus.
        val disposable = ApiRetrofit.INSTANCE.API.followUser(RequestParam.requestFollowUserParam(followUserId, attentionType),
                RequestParamsUtil().getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                //请求参数为空时取消请求
                .doOnSubscribe {
                    // The follow indicator is shown only when the parameters are non-empty;
                    // otherwise it is hidden and the request cancelled.
                    if (RequestParam.requestFollowUserParam(followUserId, attentionType).isEmpty()) {
                        view?.hideFollowLoading()
                        it.dispose() //通知上游取消事件
                    } else {
                        view?.showFollowLoading()
                    }
                }
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        if (response.body()?.code == 1) {
                            view?.updateFollowStatus(response.body()?.data!!.status)
                        } else {
                            handleError(response.body()?.code!!, response.body()?.msg!!)
                        }
                    }
                    // hideFollowLoading runs after every response, whether the HTTP call
                    // succeeded, failed or returned a code other than 1.
                    view?.hideFollowLoading()
                }, {
                    view?.hideFollowLoading()
                    ExceptionUtils.handleException(it)
                })
        compositeDisposable.add(disposable)
    }


    /**
     * 点赞某个评论
     */
    fun likeComment(type: Int, commentId: String) {
        // Success updates no view and no indicator is shown; only a code other than 1 or a thrown
        // error is reported.
        val disposable = ApiRetrofit.INSTANCE.API.commentSendLike(RequestParam.requestCommentSendLikeParam(type, commentId),
                RequestParamsUtil().getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                //请求参数为空时取消请求
                .doOnSubscribe {
                    // Empty parameters cancel quietly, with no view call.
                    if (RequestParam.requestCommentSendLikeParam(type, commentId).isEmpty())
                        it.dispose() //通知上游取消事件
                }
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        if (response.body()!!.code != 1) {
                            handleError(response.body()?.code!!, response.body()?.msg!!)
                        }
                    }
                }, {
                    ExceptionUtils.handleException(it)
                })
        compositeDisposable.add(disposable)
    }


    /**
     * 发布二级评论
     * @param at  所@的用户
     */
    fun publishSecondaryComment(cid: String, type: Int, content: String?, list: List<LocalMedia>?, at: Map<String, String?>) {
        // content must not be null: the !! here throws before any request exists. Media parts are
        // built from list by CommentMediaUtils.buildParts.
        val disposable = ApiRetrofit.INSTANCE.API.publishSecondaryComment(
                RequestParam.requestSendSecondaryCommentParam(cid, type, content!!, at),
                CommentMediaUtils.buildParts(list), RequestParamsUtil().getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                //请求参数为空时取消请求
                .doOnSubscribe {
                    // Same check with the same arguments; empty parameters cancel and hide the
                    // loading indicator.
                    if (RequestParam.requestSendSecondaryCommentParam(cid, type, content!!, at).isEmpty()) {
                        view?.hideLoading()
                        it.dispose() //通知上游取消事件
                    } else {
                        view?.showLoading()
                    }
                }
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        if (response.body()!!.code == 1) {
                            // data is passed on as is, even when null.
                            view?.setPublishedComment(response.body()?.data)
                        } else {
                            handleError(response.body()?.code!!, response.body()?.msg!!)
                        }
                        // Staged media is cleared after any successful HTTP response, including
                        // ones whose code is not 1, but not after a non-2xx status or a thrown
                        // error.
                        CommentMediaUtils.clearMedia()
                    }
                    view?.hideLoading()
                }, {
                    view?.hideLoading()
                    ExceptionUtils.handleException(it)
                })
        compositeDisposable.add(disposable)
    }



    /**
     * Consumer form of a list-response handler: it casts the value to Response<CommentListBean>,
     * sets the list on code 1 and otherwise reports the error; hideLoading runs after every value.
     */
    class CommentListConsumer<T>(private val presenter: CommentPresenter) : Consumer<T> {
        override fun accept(t: T) {
            val response = t as Response<CommentListBean>
            if (response.isSuccessful) {
                if ((response.body() != null) && (response.body()!!.code == 1)) {
                    presenter.view?.setComments(response.body()!!.data)
                } else {
                    // The HTTP status code is used when the body is missing.
                    presenter.handleError(response.body()?.code ?: response.code(),
                            response.body()?.msg!!)
                }
            }
            presenter.view?.hideLoading()
        }
    }


    /**
     * Error counterpart: it hides loading, then casts the value to Throwable for ExceptionUtils.
     */
    class CommentListErrorConsumer<T>(private val presenter: CommentPresenter)  : Consumer<T> {
        override fun accept(t: T) {
            presenter.view?.hideLoading()
            ExceptionUtils.handleException(t as Throwable)
        }
    }

    //删除一级、二级评论
    fun deleteComment(cid: String) {
        // Composes the shared consumers: DeleteCommentFilter for the empty-parameter check,
        // ToastResponseConsumer for results and ErrorHandlerConsumer for errors; no loading
        // indicator or view call is involved.
        val disposable = ApiRetrofit.INSTANCE.API.deleteComment(RequestParam.requestDeleteCommentParam(cid),
                RequestParamsUtil().getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(DeleteCommentFilter(cid))
                .subscribe(ToastResponseConsumer.instance, ErrorHandlerConsumer.instance)
        compositeDisposable.add(disposable)
    }

    //删除一级、二级评论
    class DeleteCommentFilter<T>(private val cid: String) : Consumer<T> {
        /**
         * Receives the Disposable from doOnSubscribe; it cancels when the delete parameters for
         * cid are empty and otherwise does nothing.
         */
        override fun accept(t: T) {
            val disposable = t as Disposable
            if (RequestParam.requestDeleteCommentParam(cid).isEmpty()) {
                disposable.dispose() //通知上游取消事件
            }
        }
    }



    //评论详情页 - 二级评论列表
    class SecondaryCommentListFilter<T>(private val presenter: CommentPresenter,
                                      private val cid: String,
                                      private val page: Int) : Consumer<T> {
        /**
         * Works like the inline check in loadSecondaryComments, but always uses the main loading
         * indicator, whatever the page.
         */
        override fun accept(t: T) {
            t as Disposable
            if (RequestParam.requestSecondaryCommentListParam(cid, page).isEmpty()) {
                presenter.view?.hideLoading()
                t.dispose() //通知上游取消事件
            } else {
                presenter.view?.showLoading()
            }
        }
    }



    /**
     * Singleton with a private constructor; its one instance is typed over Any so it fits any
     * subscribe call. A code other than 1 shows the body's msg as a toast, success stays silent,
     * and non-2xx responses are ignored.
     */
    class ToastResponseConsumer<T> private constructor() : Consumer<T> {

        override fun accept(t: T) {
            val response = t as Response<BaseResponse>
            if (response.isSuccessful) {
                if (response.body()!!.code != 1) {
                    ToastUtil
                            .showNormalToast(response.body()?.msg!!)
                }
            }
        }

        companion object {
            @JvmField
            val instance = ToastResponseConsumer<Any>()
        }
    }



    /**
     * Singleton error consumer; the value must be a Throwable, which is cast and passed to
     * ExceptionUtils.
     */
    class ErrorHandlerConsumer<T> private constructor() : Consumer<T> {

        override fun accept(t: T) {
            ExceptionUtils.handleException(t as Throwable)
        }

        companion object {
            @JvmField
            val instance = ErrorHandlerConsumer<Any>()
        }
    }
}
