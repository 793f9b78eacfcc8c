/*
 * Shows a paged list of audit records, for the old or the current platform as the intent extra
 * says. AuditPresenter fetches pages and answers through AuditView: showRecords replaces the list,
 * showMoreRecords appends to it, and the start/stop methods drive the refresh layout. The records
 * list is also held by the adapter, so each change is followed by notifyDataSetChanged. nextPage
 * is 0 when no page follows, and it decides whether load-more sends a request or shows the footer.
 */
package com.miritix.headline.mission.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.mission.adapter.AuditRecordRvAdapter
import com.miritix.headline.mission.audit.AuditPresenter
import com.miritix.headline.mission.response.ETaskAuditRecordData
import com.miritix.headline.mission.response.ETaskLog
import com.miritix.headline.mission.view.AuditView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_audit_record.*

class AuditRecordActivity : BaseActivity(), AuditView {

	companion object IntentBuilder {

		/**
		 * CLEAR_TOP closes activities above an existing instance in the task; NEW_TASK allows
		 * starting from a non-activity context.
		 */
		fun createIntent(context: Context, isOldPlatform: Boolean): Intent {

			return Intent(context, AuditRecordActivity::class.java)
					.putExtra("isOldPlatform", isOldPlatform)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
		}
	}

	private val records = mutableListOf<MultiItemEntity>()
	private lateinit var mAdapter: AuditRecordRvAdapter
	// Lazy so the intent is read after creation; a missing extra gives false.
	private val mIsOldPlatform: Boolean by lazy {
		intent.getBooleanExtra("isOldPlatform", false)
	}
	// 下一页
	private var nextPage = 1
	override fun createPresenter(): BasePresenter<*> {
		return AuditPresenter(this)
	}

	// The first page uses nextPage, still 1 here; the second argument is 0 here and on refresh,
	// and 1 on load-more.
	override fun loadData() {
		mRecordTitleTv.text = if(mIsOldPlatform)
			getString(R.string.mission_task_old_history) else getString(R.string.mission_task_history)
		(presenter as AuditPresenter?)?.requestAuditRecords(nextPage,0,mIsOldPlatform)
	}

	override fun initViews() {
		mBaseRefreshLayout.setEnableRefresh(true)
		mBaseRefreshLayout.setEnableAutoLoadMore(true)
		mBaseRefreshLayout.setEnableLoadMoreWhenContentNotFull(true)

		// 初始化刷新以及加载更多
		mBaseRefreshLayout.setOnRefreshListener(RefreshListener())
		mBaseRefreshLayout.setOnLoadMoreListener(LoadMoreListener())

		// 初始化列表
		mAdapter = AuditRecordRvAdapter(records)
		mAdapter.emptyView = LayoutInflater.from(this).inflate(R.layout.base_layout_no_data,null)
		val layoutManager = LinearLayoutManager(this)
		mRecyclerView.layoutManager = layoutManager
		mRecyclerView.adapter = mAdapter

		// 监听返回按钮事件
		mBackIv.setOnClickListener {
			finish()
		}
	}
	override fun getLayoutId(): Int = R.layout.activity_audit_record

	override fun startRefresh() {
		mBaseRefreshLayout.autoRefreshAnimationOnly()
	}

	override fun stopRefresh() {
		// Ends the refresh animation after a 1500 ms delay.
		mBaseRefreshLayout.finishRefresh(1500)
	}

	override fun showRecords(result: ETaskAuditRecordData) {
		records.clear()
		// 设置列表的数据
		val records = result.eTaskLog
		// The local records shadows the field, so the field is reached through this.records below.
		nextPage = result.nextPage
		records.forEach { log ->
			log.histories?.forEach {
				// Histories become sub-items, so the expandable adapter, set to expanded below,
				// shows them under their log.
				log.addSubItem(it)
			}
		}
		this.records.addAll(result.eTaskLog)
		mAdapter.expanded = true
		mAdapter.notifyDataSetChanged()
		// 判断是否还有下一页
		if(result.nextPage == 0) {
			// 添加脚部布局
			addFooterItem()
			// nextPage 0 means this is the last page, so a footer row is appended and load-more is
			// turned off.
			mBaseRefreshLayout.setEnableLoadMore(false)
		}
	}

	private fun addFooterItem() {
		// mType 2 marks this placeholder ETaskLog as the footer; showRecords clears it along with
		// the rest.
		records.add(ETaskLog(mType = 2))
		mAdapter.notifyDataSetChanged()
	}

	override fun stopLoadMore() {
		mBaseRefreshLayout.finishLoadMore()
	}

	override fun startLoadMore() {
		mBaseRefreshLayout.autoLoadMoreAnimationOnly()
	}

	// Unlike showRecords, this keeps the rows already shown; a page with nextPage 0 gets its
	// footer only on the next load-more attempt.
	override fun showMoreRecords(result: ETaskAuditRecordData) {
		val records = result.eTaskLog
		nextPage = result.nextPage
		records.forEach { log ->

			val histories = log.histories
			histories?.forEach {

				log.addSubItem(it)
			}
		}
		this.records.addAll(result.eTaskLog)
		mAdapter.notifyDataSetChanged()
	}

	override fun showEmpty() {
        // Only a GONE empty view is shown; one that is INVISIBLE is left as it is.
        if(mAdapter.emptyView.visibility == View.GONE) {
            mAdapter.emptyView.visibility = View.VISIBLE
        }
	}

	override fun hideEmpty() {
        if(mAdapter.emptyView.visibility == View.VISIBLE) {
            mAdapter.emptyView.visibility = View.GONE
        }
	}

	private inner class RefreshListener : OnRefreshListener {

		/**
		 * Always asks for page 1; nextPage is updated when the result arrives.
		 */
		override fun onRefresh(it: RefreshLayout) {
			(presenter as AuditPresenter?)?.requestAuditRecords(1,0,mIsOldPlatform)
		}
	}

	private inner class LoadMoreListener : OnLoadMoreListener {
		override fun onLoadMore(it: RefreshLayout) {
			// With no next page, no request is sent: the spinner is stopped, the footer is added
			// and load-more is disabled.
			if(nextPage == 0) {
				stopLoadMore()
				addFooterItem()
				mBaseRefreshLayout.setEnableLoadMore(false)
				return
			}
			(presenter as AuditPresenter?)?.requestAuditRecords(nextPage,1,mIsOldPlatform)
		}
	}
}
