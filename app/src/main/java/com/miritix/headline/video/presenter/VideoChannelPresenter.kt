/*
 * Holds the RxJava steps for the video channel editor's two requests: loading every channel and
 * saving the user's selection. Each action keeps its presenter and reaches the screen through
 * presenter.view. That view may be null, in which case the screen gets no calls. Both requests
 * hide the loading dialog whether they succeed or fail. Thrown errors go to ExceptionUtils.
 */
package com.miritix.headline.video.presenter

import android.content.Context
import com.miritix.headline.R
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.splash.response.SubmitChannelResponse
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.video.callback.CategoryView
import com.miritix.headline.video.response.VideoCategoryResponse
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import retrofit2.Response

/**
 * The video channel editor's presenter; VideoChannelActivity sends the requests itself and hands
 * their results to the actions below.
 */
class VideoChannelPresenter(context: Context) : BasePresenter<CategoryView>(context) {

    /** All video channels: code 1 shows them, any other code goes to handleError. */
    class CategoryLoadSuccessAction(private val presenter: VideoChannelPresenter) : Consumer<Response<VideoCategoryResponse>> {
        override fun accept(response: Response<VideoCategoryResponse>) {
            if (response.isSuccessful) {
                // The body is read only for a 2xx response. Any other HTTP status skips straight
                // to hiding the dialog, with no message shown.
                if (response.body()!!.code == 1) {
                    val categories = response.body()!!.data?.categories
                    if (categories == null)
                        ToastUtil.showNormalToast(presenter.context.getString(R.string.common_no_data_toast))
                    else
                        presenter.view?.showCategories(categories)
                } else {
                    // A non-1 code goes to the presenter's handleError with the body's code and
                    // message.
                    presenter.handleError(response.body()?.code!!, response.body()?.msg!!)
                }
            }
            // Hidden after every outcome above, so the dialog does not stay up after a reply.
            presenter.view?.hideLoading()
        }
    }

    class CategoryLoadErrorAction(private val presenter: VideoChannelPresenter) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            presenter.view?.hideLoading()
            ExceptionUtils.handleException(throwable)
        }
    }

    /** Shows the loading dialog as the save goes out, or cancels it when its params are empty. */
    class SubmitChannelSubscribeAction(
        private val presenter: VideoChannelPresenter,
        private val newsIds: String,
        private val videoIds: String
    ) : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            // Empty joined params leave nothing to save. The subscription is disposed before the
            // request goes out and the dialog is hidden instead of shown.
            if (RequestParam.requestChannelParam(newsIds, videoIds).isEmpty()) {
                presenter.view?.hideLoading()
                disposable.dispose()
            } else {
                presenter.view?.showLoading()
            }
        }
    }

    /** Code 1 is a saved selection (onChannelsSaved closes the editor); any other code shows its message. */
    class SubmitChannelSuccessAction(private val presenter: VideoChannelPresenter) : Consumer<Response<SubmitChannelResponse>> {
        override fun accept(response: Response<SubmitChannelResponse>) {
            presenter.view?.hideLoading()
            // A non-2xx status only hides the dialog.
            if (response.isSuccessful) {
                if (response.body()!!.code == 1) presenter.view?.onChannelsSaved()
                else presenter.view?.showError(response.body()!!.msg!!)
            }
        }
    }

    class SubmitChannelErrorAction(private val presenter: VideoChannelPresenter) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            presenter.view?.hideLoading()
            ExceptionUtils.handleException(throwable)
        }
    }
}
