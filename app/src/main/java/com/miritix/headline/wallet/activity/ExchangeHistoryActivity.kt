/*
 * Shows the user's exchange records in a paged list with pull-to-refresh and load-more. The first
 * page goes through requestNextPage and the presenter's loadExchangeRecords and comes back in
 * onRecordLoaded, which replaces logList. Later pages are requested inline from the load-more
 * listener with the presenter's consumers, and onMoreRecordsLoaded appends them. Each response
 * stores the server's nextPage, and the code treats 0 as no further page: requests stop and a
 * single footer row is added. The flags noMoreData, loadingMore and footerAdded are shared between
 * the listeners and the view callbacks, and they decide which requests may start.
 */
package com.miritix.headline.wallet.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.wallet.adapter.ExchangeRecordRvAdapter
import com.miritix.headline.wallet.exchange.ExchangeRecordPresenter
import com.miritix.headline.wallet.exchange.ExchangeRecordPresenter.RecordErrorConsumer
import com.miritix.headline.wallet.exchange.ExchangeRecordPresenter.RecordLoadStartConsumer
import com.miritix.headline.wallet.exchange.ExchangeRecordPresenter.RecordResponseConsumer
import com.miritix.headline.wallet.response.ExchangeRecordResponse
import com.miritix.headline.wallet.response.LogInfo
import com.miritix.headline.wallet.view.ExchangeRecordView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_exchange_history.*

class ExchangeHistoryActivity : BaseActivity(), ExchangeRecordView {

    private var loadingDialog : QMUITipDialog? = null

    private var itemCount = 0

    // Set by showEmpty and cleared by showError; while it is true, both the refresh and load-more
    // listeners return without requesting anything.
    private var noMoreData = false

    // True from showLoading on a non-first load until hideLoading, and both listeners refuse to
    // start a request while it is set.
    private var loadingMore = false

    // Cleared only inside hideLoading's delayed runnable, so it stays true for 1500 ms after the
    // first load finishes.
    private var firstLoad = true

    // Keeps the type-2 footer row from being appended more than once; it is reset by a refresh and
    // by every new page request.
    private var footerAdded = false

    // Because this is lateinit, initViews must create it before any load callback or listener
    // touches it, or access throws UninitializedPropertyAccessException.
    private lateinit var mAdapter: ExchangeRecordRvAdapter

    // This is the same list instance the adapter is built on, so the callbacks change it in place
    // and then notify the adapter.
    private val logList = mutableListOf<LogInfo>()

    // Page to request next. It starts at 1, each response replaces it with the server's nextPage,
    // and 0 means there is no further page.
    private var nextPage=1

    override fun createPresenter(): BasePresenter<*> {
        return ExchangeRecordPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_exchange_history
    }

    override fun loadData() {
        // Requests page 1 before either listener is installed.
        requestNextPage()
        mBaseRefreshLayout.setOnRefreshListener(OnRefreshListener onRefresh@{
            if(noMoreData){
                return@onRefresh
            }
            if(loadingMore){
                return@onRefresh
            }
            // A refresh starts again from the first page, whose result replaces the list.
            nextPage=1
            footerAdded=false
            requestNextPage()
        })
        mBaseRefreshLayout.setOnLoadMoreListener(OnLoadMoreListener onLoadMore@{
            if(noMoreData){
                return@onLoadMore
            }
            if(loadingMore){
                return@onLoadMore
            }
            // showEmpty finishes the load-more animation and sets noMoreData. Every path through
            // this listener then reaches a showError that clears the flag, so it is only true
            // while this block runs.
            showEmpty()
            when{
                nextPage==0->{
                    // last page reached: append the footer item only once
                    if(!footerAdded){
                        showError()
                        logList.add(LogInfo(type = 2))
                        mAdapter.notifyDataSetChanged()
                        footerAdded=true
                        return@onLoadMore
                    }
                }
                nextPage!=0->{
                    (presenter as ExchangeRecordPresenter?)?.let {
                        // The local copy is used both for the request parameters and for
                        // RecordLoadStartConsumer, so both see the same page number.
                        val page = nextPage
                        if(!NetworkUtils.isNetworkAvailable(it.context)){
                            ToastUtil.showNetworkIssueToast()
                        }else{
                            val disposable = ApiRetrofit.INSTANCE.API
                                .requestExchangeRecord(
                                    RequestParam.requestParamByUidAndPageNum(page),
                                    RequestParamsUtil().getRequestParams(it.context))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnSubscribe(RecordLoadStartConsumer(it, page))
                                    .subscribe(
                                        RecordResponseConsumer(it),
                                        RecordErrorConsumer(it))
                            // Adding the request to the presenter's compositeDisposable ties its
                            // lifetime to the presenter.
                            it.compositeDisposable.add(disposable)
                        }
                    }
                    // A new page is on its way, so a later nextPage of 0 may append the footer
                    // again.
                    footerAdded=false
                }
            }
            showError()
        })
        itemCount = logList.size
    }

    override fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = resources.getString(R.string.wallet_exchange_record)
            toolbar.setNavigationOnClickListener {
                finish()
            }
        }
        loadingDialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create()

        mAdapter =
            ExchangeRecordRvAdapter(
                logList
            )
        mAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.base_layout_no_data,null))
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
    }

    // showLoading runs in both branches. With nextPage 0 the animation is only stopped through
    // hideLoading; any other value is fetched by the presenter.
    private fun requestNextPage(){
        showLoading()
        when{
            nextPage==0->{
                hideLoading()
            }
            else->{
                (presenter as ExchangeRecordPresenter?)?.loadExchangeRecords(nextPage)
            }
        }
    }


    // A first-page result replaces the whole list. An empty log shows the empty view and turns
    // load-more off on the refresh layout.
    override fun onRecordLoaded(data: ExchangeRecordResponse) {
        // The empty view is hidden first and is shown again below only if this page has no logs.
        if(mAdapter.emptyView.visibility==View.VISIBLE){
            mAdapter.emptyView.visibility=View.GONE
        }
        nextPage=data.data.nextPage
        val logs = data.data.log
        if(logs.isEmpty()){
            if(mAdapter.emptyView.visibility==View.GONE){
                mAdapter.emptyView.visibility=View.VISIBLE
            }
            mBaseRefreshLayout.setEnableLoadMore(false)
        }
        logList.clear()
        logList.addAll(logs)
        mAdapter.notifyDataSetChanged()
    }

    // Appends one page after the rows already shown.
    override fun onMoreRecordsLoaded(data: ExchangeRecordResponse) {
        showError()
        nextPage=data.data.nextPage
        val logs = data.data.log
        logList.addAll(logs)
        // The inserted range starts where the old rows ended. For example, with 20 rows shown and
        // 10 new logs, the size becomes 30 and rows 20 to 29 are reported as inserted.
        mAdapter.notifyItemRangeInserted(logList.size - logs.size, logs.size)
    }

    override fun showLoading() {
        if(firstLoad){
            // Both branches play the refresh header animation; only a non-first load also marks
            // loadingMore.
            mBaseRefreshLayout.autoRefreshAnimationOnly()
        }
        else{
            mBaseRefreshLayout.autoRefreshAnimationOnly()
            loadingMore=true
        }
    }

    override fun hideLoading() {
        // finishRefresh and the firstLoad change wait 1500 ms, while loadingMore is cleared at
        // once.
        mBaseRefreshLayout.postDelayed({
            mBaseRefreshLayout.finishRefresh()
            firstLoad=false
        }, 1500)
        loadingMore=false
    }

    override fun showEmpty() {
        mBaseRefreshLayout.finishLoadMore()
        noMoreData=true
    }

    override fun showError() {
        mBaseRefreshLayout.finishLoadMore()
        noMoreData=false
    }


}
