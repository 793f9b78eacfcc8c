/*
 * Supplies the three callbacks of one saved-video request to a SavedView: RequestStartConsumer
 * runs on subscribe, ResponseConsumer handles the HTTP response, and ErrorConsumer handles a
 * thrown error. The first two take a type, 0 for a first load and 1 for load more, which picks the
 * spinner they show or hide. view may be null, so every view call is guarded.
 */
package com.miritix.headline.user.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.user.view.SavedView
import com.miritix.headline.video.response.VideoResponse
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import retrofit2.Response

/**
 * Presenter for the saved video list; the consumers below are the subscribe, success and error
 * callbacks of one request.
 */
class VideoCollectPresenter(context: Context) : BasePresenter<SavedView>(context) {

    /**
     * 请求返回成功Consumer
     */
    // type: 加载类型 0首次加载 1加载更多
    inner class ResponseConsumer(private val type: Int = 0) : Consumer<Response<VideoResponse>> {

        /**
         * Only HTTP success with body code 1 passes data on. Example: type 1 with three videos
         * hides the load-more spinner, hides the empty view and calls showMorePages, while an
         * empty list shows the empty view instead.
         */
        override fun accept(response: Response<VideoResponse>) {
            if (response.isSuccessful) {
                if (response.body()!!.code == 1) {
                    when (type) {
                        0 -> view?.hideLoading()
                        1 -> view?.hideLoadMoreLoading()
                    }
                    if (response.body()!!.data.videos.isEmpty()) {
                        view?.showEmptyView()
                    } else {
                        view?.hideEmptyView()
                        when (type) {
                            0 -> view?.showFirstPage(response.body()!!.data)
                            1 -> view?.showMorePages(response.body()!!.data)
                        }
                    }
                } else {
                    // Any other body code goes to handleError with the body's code and message.
                    handleError(response.body()?.code!!, response.body()?.msg!!)
                }
            } else {
                when (type) {
                    0 -> view?.hideLoading()
                    1 -> view?.hideLoadMoreLoading()
                }
                // A failed HTTP status shows the empty view, with no error message.
                view?.showEmptyView()
            }
            // Both spinners are hidden at the end on every path, whatever the type, so the
            // type-specific hides above are repeated.
            view?.hideLoadMoreLoading()
            view?.hideLoading()
        }
    }


    /**
     * 发送请求前的Consumer
     */
    // type: 加载类型 0首次加载 1加载更多
    inner class RequestStartConsumer(private val query: String, private val type: Int = 0) : Consumer<Disposable> {

        override fun accept(disposable: Disposable) {
            // If the parameters built from query come out empty, the request is disposed before it
            // is sent and no spinner is shown. Any non-zero type counts as load more here.
            if (RequestParam.requestVideoHistoryParam(query).isEmpty()) {
                when (type) {
                    0 -> view?.hideLoading()
                    else -> view?.hideLoadMoreLoading()
                }
                disposable.dispose()
                return
            }
            when (type) {
                0 -> view?.showLoading()
                else -> view?.showLoadMoreLoading()
            }
        }
    }

    /**
     * 请求错误Consumer
     */
    inner class ErrorConsumer : Consumer<Throwable> {

        /**
         * This consumer has no type, so it hides both spinners and then passes the error to
         * ExceptionUtils.
         */
        override fun accept(e: Throwable) {
            view?.hideLoading()
            view?.hideLoadMoreLoading()
            ExceptionUtils.handleException(e)

        }
    }
}
