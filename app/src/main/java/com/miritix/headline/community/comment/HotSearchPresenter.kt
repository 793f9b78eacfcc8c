/*
 * Loads hot-search tags and typed-search suggestions for a TagListView. Requests run on the io
 * scheduler, and their results arrive on the main thread. A reply whose code is 1 fills the tag
 * list and ends the spinner soon. Any other code goes through handleError, and the spinner ends
 * later. Each subscription joins compositeDisposable, and the nested consumers hold the presenter
 * so they can reach its view and error handler.
 */
package com.miritix.headline.community.comment

import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.community.bean.HotSearchBean
import com.miritix.headline.community.moments.TagListView
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.util.RequestParamsUtil
import retrofit2.Response

class HotSearchPresenter(context: Context) : BasePresenter<TagListView>(context) {

    companion object {
        /**
         * Turns a null message into an empty string so handleError always gets text, and returns
         * whatever handleError returns; it sits on the companion so the nested consumer classes
         * can call it.
         */
        fun notifyError(presenter: HotSearchPresenter, errorCode: Int, errorMsg: String?): String {
            return presenter.handleError(errorCode, errorMsg ?: "")
        }
    }

    /** The typed search: the suggestions for key take the place of the hot list, with the same spinner. */
    fun loadSuggestion(key: String) {
        view?.showProgress()
        // The request is built and subscribed in one step; errors from the request or from the
        // success callback go to HotSearchErrorConsumer.
        compositeDisposable.add(ApiRetrofit.INSTANCE.API.getSuggestion(RequestParam.requestSuggestionParam(key), RequestParamsUtil.getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val suggestion = response.body()
                    if (suggestion != null && suggestion.code == 1) {
                        view?.showTags(suggestion.data.suggestion.toMutableList())
                        view?.hideProgressSoon()
                    } else {
                        // A null body is not reported; only the spinner is ended.
                        if (suggestion != null) notifyError(this, suggestion.code, suggestion.msg)
                        view?.hideProgressLater()
                    }
                }, HotSearchErrorConsumer(this)))
    }

    /**
     * Consumer for a hot-search response. A response that is not successful only ends the loading
     * state.
     */
    class HotSearchSuccessConsumer<T>(private val presenter: HotSearchPresenter) : Consumer<T> {
        override fun accept(t: T) {
            // The generic T is cast to a Retrofit Response, so this consumer only fits a stream of
            // responses.
            val response = t as Response<*>
            if (response.isSuccessful) {
                val hotSearch = response.body() as HotSearchBean?
                if (hotSearch != null && hotSearch.code == 1) {
                    presenter.view?.showTags(hotSearch.data.hotlist.toMutableList())
                    presenter.view?.hideProgressSoon()
                } else {
                    notifyError(presenter, hotSearch!!.code, hotSearch.msg)
                    presenter.view?.hideProgressLater()
                }
            } else {
                presenter.view?.hideProgressLater()
            }
        }
    }

    class HotSearchErrorConsumer<T>(private val presenter: HotSearchPresenter) : Consumer<T> {
        /**
         * The spinner is ended before the exception is handed on.
         */
        override fun accept(t: T) {
            presenter.view?.hideProgressLater()
            ExceptionUtils.handleException(t as Throwable)
        }
    }

}
