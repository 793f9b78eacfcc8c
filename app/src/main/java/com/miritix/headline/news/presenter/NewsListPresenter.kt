/*
 * Fetches one page of news for a category and reports the outcome to NewsListView. pullState 0 is
 * a first load or refresh: it shows the loading view and delivers data through showRefreshedNews.
 * pullState 1 is load-more: it delivers through showMoreNews. The request runs on the io scheduler
 * and its results arrive on the main thread. The subscription goes into the base presenter's
 * compositeDisposable.
 */
package com.miritix.headline.news.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.news.view.NewsListView
import com.miritix.headline.util.RequestParamsUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 主页新闻列表控制器
 */
class NewsListPresenter(context: Context) : BasePresenter<NewsListView>(context) {

    /**
     * 加载新闻列表
     *
     * @param catId     栏目id
     * @param newId     新闻id
     * @param pullState 加载类型，0为首次加载，其他为加载更多
     */
    fun loadNews(catId: Int, newId: String, pullState: Int) {
        // Any nonzero pullState shows the load-more indicator, but the callbacks below handle only
        // 0 and 1.
        if (pullState == 0) {
            view?.showLoading()
        } else {
            view?.showLoadMore()
        }
        compositeDisposable.add(
            ApiRetrofit.INSTANCE
                .API
                .requestNews(
                    RequestParam.requestNewsListParam(catId, newId, pullState),
                    RequestParamsUtil().getRequestParams(context)
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        val baseBean = response.body()!!
                        // A body code of 1 means success; any other code goes to handleError with
                        // the body's code and msg.
                        if (baseBean.code == 1) {
                            // For a pullState other than 0 or 1, e.g. 2, neither indicator is
                            // finished on success and no news is delivered.
                            when (pullState) {
                                0 -> {
                                    view?.finishRefresh()
                                }
                                1 -> {
                                    view?.finishLoadMore()
                                }
                            }
                            val newsList = response.body()!!.data.news
                            // An empty list shows the empty state even on load-more, so running
                            // out of pages shows the empty view.
                            if (newsList.isEmpty()) {
                                view?.showEmpty()
                            } else {
                                view?.hideEmpty()
                                when (pullState) {
                                    0 -> {
                                        view?.showRefreshedNews(response.body()!!.data)
                                    }
                                    1 -> {
                                        view?.showMoreNews(response.body()!!.data)
                                    }
                                }
                            }
                        } else {
                            handleError(response.body()?.code!!, response.body()?.msg!!)
                        }
                    } else {
                        // On a non-2xx HTTP response, the matching indicator is finished and the
                        // empty state shown, with no error message.
                        when (pullState) {
                            0 -> {
                                view?.finishRefresh()
                            }
                            1 -> {
                                view?.finishLoadMore()
                            }
                        }
                        view?.showEmpty()
                    }
                }) { throwable ->
                    view?.finishRefresh()
                    // Both indicators are finished whatever pullState was, so a failed refresh
                    // also ends any load-more state; the throwable then goes to ExceptionUtils.
                    view?.finishLoadMore()
                    ExceptionUtils.handleException(throwable)
                })
    }
}
