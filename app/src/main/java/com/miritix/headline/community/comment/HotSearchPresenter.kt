package com.miritix.headline.community.comment

import android.content.Context
import io.reactivex.functions.Consumer
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.community.bean.HotSearchBean
import com.miritix.headline.community.moments.TagListView
import com.miritix.headline.http.exception.ExceptionUtils
import retrofit2.Response

class HotSearchPresenter(context: Context) : BasePresenter<TagListView>(context) {

    companion object {
        fun notifyError(presenter: HotSearchPresenter, errorCode: Int, errorMsg: String): String {
            return presenter.handleError(errorCode, errorMsg)
        }
    }

    /**
     * Consumer for a hot-search response. It does nothing for a response that is not successful,
     * so the view keeps its current loading state.
     */
    class HotSearchSuccessConsumer<T>(private val presenter: HotSearchPresenter) : Consumer<T> {
        override fun accept(t: T) {
            // The cast throws ClassCastException if the stream emits anything other than a
            // Response.
            val response = t as Response<*>
            if (response.isSuccessful) {
                val hotSearch = response.body() as HotSearchBean?
                if (hotSearch != null && hotSearch.code == 1) {
                    presenter.view?.showTags(hotSearch.data.hotlist)
                    presenter.view?.showLoading()
                } else {
                    // A successful response with a null body throws here, because of the non-null
                    // assertion.
                    notifyError(presenter, hotSearch!!.code, hotSearch.msg)
                    presenter.view?.hideLoading()
                }
            }
        }
    }

    /**
     * Hides the loading state before the error is handed to ExceptionUtils, so the spinner is
     * cleared even if that handling throws.
     */
    class HotSearchErrorConsumer<T>(private val presenter: HotSearchPresenter) : Consumer<T> {
        override fun accept(t: T) {
            presenter.view?.hideLoading()
            ExceptionUtils.handleException(t as Throwable)
        }
    }

}
