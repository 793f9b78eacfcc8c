/*
 * Loads a user's follow list page by page and searches follows by keyword for a UserFollowView.
 * Each request is built from RequestParam and RequestParamsUtil, runs on the io scheduler, is
 * observed on the main thread and is added to compositeDisposable. Page 1 drives the full loading
 * view and later pages drive the load-more indicator. A reply is accepted only when its code is 1;
 * other codes go through handleError. The nested consumers hold the steps for search and
 * follow-list replies as separate classes, built with the presenter so they can reach its view.
 */
package com.miritix.headline.community.comment

import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.community.bean.SearchFollowBean
import com.miritix.headline.community.bean.UserFollowBean
import com.miritix.headline.community.moments.UserFollowView
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.util.RequestParamsUtil
import retrofit2.Response

class UserFollowPresenter(context: Context) : BasePresenter<UserFollowView>(context) {

    companion object {
        /**
         * Maps a null message to an empty string before calling handleError; it sits on the
         * companion so the nested consumers can call it.
         */
        fun notifyError(presenter: UserFollowPresenter, errorCode: Int, errorMsg: String?): String {
            return presenter.handleError(errorCode, errorMsg ?: "")
        }
    }

    fun loadFollowList(page: Int) {
        val disposable = ApiRetrofit.INSTANCE.API.getUserFollowList(
            RequestParam.requestParamByUidAndPageNum(page),
            RequestParamsUtil().getRequestParams(context)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable ->
                // Without request parameters the call is cancelled right away
                if (RequestParam.requestParamByUidAndPageNum(page).isNotEmpty()) {
                    // The params are rebuilt from page only to test them. For page 3 the load-more
                    // indicator shows, and for page 1 the full loading view shows.
                    if (page > 1) {
                        view?.showLoadMore()
                    } else {
                        view?.showLoading()
                    }
                } else {
                    if (page > 1) {
                        view?.hideLoadMore()
                    } else {
                        view?.hideLoading()
                    }
                    // The matching indicator is hidden first, because disposing here cancels the
                    // request and no reply will arrive to hide it.
                    disposable.dispose()
                }
            }
            .subscribe(
                { response ->
                    if (response.isSuccessful) {
                        val result = response.body()
                        if (result != null && result.code == 1) {
                            // For page 1 the list is replaced through showFollows, and later pages
                            // are added through appendFollows.
                            if (page > 1) {
                                view?.hideLoadMore()
                                view?.appendFollows(result.data)
                            } else {
                                view?.showFollows(result.data)
                                view?.hideLoading()
                            }
                        } else {
                            notifyError(this, result!!.code, result.msg)
                            if (page > 1) {
                                view?.hideLoadMore()
                            } else {
                                view?.hideLoading()
                            }
                        }
                    }
                },
                {
                    // The error path does not check page to find which indicator is showing, so it
                    // hides both.
                    view?.hideLoading()
                    view?.hideLoadMore()
                    ExceptionUtils.handleException(it)
                }
            )
        compositeDisposable.add(disposable)
    }

    fun loadSearchFollow(keyword: String) {
        val disposable = ApiRetrofit.INSTANCE.API.searchFollow(
            RequestParam.requestSearchFollowParam(keyword),
            RequestParamsUtil().getRequestParams(context)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(SearchFollowSubscribeConsumer(keyword))
            .subscribe(SearchFollowSuccessConsumer(this), SearchFollowErrorConsumer.instance)
        compositeDisposable.add(disposable)
    }

    /**
     * Cancels the search when the keyword yields no params. The search shows no indicator, so
     * nothing needs hiding.
     */
    class SearchFollowSubscribeConsumer<T>(private val keyword: String) : Consumer<T> {
        override fun accept(t: T) {
            val disposable = t as Disposable
            if (RequestParam.requestSearchFollowParam(keyword).isEmpty()) {
                disposable.dispose()
            }
        }
    }

    class SearchFollowSuccessConsumer<T>(private val presenter: UserFollowPresenter) : Consumer<T> {
        override fun accept(t: T) {
            val response = t as Response<*>
            if (response.isSuccessful) {
                val searchFollow = response.body() as SearchFollowBean?
                if (searchFollow != null && searchFollow.code == 1) {
                    presenter.view?.showSearchResult(searchFollow.data.result)
                } else
                    notifyError(presenter, searchFollow!!.code, searchFollow.msg)
            }
        }
    }

    class SearchFollowErrorConsumer<T> private constructor() : Consumer<T> {
        companion object {
            /**
             * One shared instance typed on Any, so it fits the error slot of subscribe, which
             * takes a consumer of any supertype of Throwable.
             */
            val instance: SearchFollowErrorConsumer<Any> = SearchFollowErrorConsumer()
        }

        override fun accept(t: T) {
            ExceptionUtils.handleException(t as Throwable)
        }
    }

    class UserFollowSuccessConsumer<T>(private val presenter: UserFollowPresenter) : Consumer<T> {
        override fun accept(t: T) {
            val response = t as Response<*>
            if (response.isSuccessful) {
                val userFollow = response.body() as UserFollowBean?
                if (userFollow != null && userFollow.code == 1) {
                    // An empty list shows the empty state instead of the list, and a reply with
                    // another code also shows it after the error is reported.
                    if (userFollow.data.list.isNotEmpty()) {
                        presenter.view?.hideEmpty()
                        presenter.view?.showFollows(userFollow.data)
                    } else presenter.view?.showEmpty()
                } else {
                    notifyError(presenter, userFollow!!.code, userFollow.msg)
                    presenter.view?.showEmpty()
                }
            }
            // Runs after every reply, successful or not, so the loading view always ends here.
            presenter.view?.hideLoading()
        }
    }

    class UserFollowErrorConsumer<T>(private val presenter: UserFollowPresenter) : Consumer<T> {
        override fun accept(t: T) {
            presenter.view?.hideLoading()
            ExceptionUtils.handleException(t as Throwable)
        }
    }

    class UserFollowSubscribeConsumer<T>(private val presenter: UserFollowPresenter, private val page: Int) : Consumer<T> {
        override fun accept(t: T) {
            val disposable = t as Disposable
            // Only the full loading view is touched, for any page: it is shown when params exist,
            // or hidden before empty params cancel the request.
            if (RequestParam.requestParamByUidAndPageNum(page).isEmpty()) {
                presenter.view?.hideLoading()
                disposable.dispose()
            } else presenter.view?.showLoading()
        }
    }
}
