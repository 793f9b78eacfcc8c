/*
 * Lets the user report a community post: a fixed list of reasons is shown, picking one reveals a
 * text box and a submit button, and submitting sends the chosen reason text plus the typed details
 * to the presenter. The post's id, type and list position arrive as intent extras written by
 * startActivity and read back in loadData under the same keys. The highlighted row is tracked in a
 * local captured by the item click lambda. The chosen reason text is kept in reportType for the
 * inner submit listener, which also checks the id and type before sending.
 */
package com.miritix.headline.community.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.community.adapter.ReportRvAdapter
import com.miritix.headline.community.comment.CommunityPagePresenter
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.util.NetworkUtils
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_write_report.*
import org.greenrobot.eventbus.EventBus

class WriteReportActivity : BaseActivity() {

    /**
     * These three are filled from intent extras in loadData, and -1 is the default when an extra
     * is missing. The submit listener refuses to send while momentId is empty or momentType is -1.
     */
    private var momentId: String? = null
    private var momentType: Int = -1
    private var momentPosition: Int = -1

    private var reportType = ""  // 记录用户选择的举报类型

    //举报类型列表
    private val reasons: List<Int> =
            listOf(R.string.community_bloody_violence, R.string.community_erotic_vulgarity, R.string.community_politically_sensitive, R.string.community_rumor, R.string.community_suspected_plagiarism, R.string.community_suspected_advertise, R.string.community_other_reasons)


    companion object {
        // The keys written here must match those read in loadData. The position passes unchanged
        // to the presenter and to the event posted after submitting.
        fun startActivity(activity: Activity, type: Int, mid: String, position: Int) {
            val intent = Intent(activity, WriteReportActivity::class.java)
            intent.putExtra("MOMENT_ID", mid)
            intent.putExtra("MOMENT_TYPE", type)
            intent.putExtra("MOMENT_POSITION", position)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_write_report

    override fun createPresenter(): BasePresenter<*>? = CommunityPagePresenter(this)

    override fun initViews() {
        // 状态栏
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2F).statusBarColor(R.color.color_FFFFFF).init()

        // Index of the highlighted reason, or -1 when none is chosen. Because the click lambda
        // captures this local, the value persists across clicks for as long as the listener lives.
        var selectedPosition = -1

        reportRecycler.layoutManager = LinearLayoutManager(this)
        val reportAdapter = ReportRvAdapter(reasons.toMutableList())
        reportRecycler.adapter = reportAdapter

        // 点击事件
        reportAdapter.setOnItemClickListener { adapter, view, position ->
            val rlReportItem = view.findViewById<RelativeLayout>(R.id.rl_report_item)
            val imgReportItem = view.findViewById<ImageView>(R.id.img_report_item)
            val tvReportItem = view.findViewById<TextView>(R.id.tv_report_item)

            // Clicking the row that is already selected skips restyling but still refreshes
            // reportType below. Example: selecting row 2 and then row 4 greys row 4, then restores
            // row 2 to white and hides its icon.
            if (selectedPosition != position) {
                rlReportItem.setBackgroundColor(ContextCompat.getColor(this, R.color.color_F2F2F2))
                imgReportItem.visibility = View.VISIBLE

                if (selectedPosition != -1) {
                    // getViewByPosition may return null when the old row has no bound view, so the
                    // restyle uses safe calls.
                    val oldSelectBgView = adapter.getViewByPosition(reportRecycler, selectedPosition, R.id.rl_report_item)
                    val oldSelectLogoView = adapter.getViewByPosition(reportRecycler, selectedPosition, R.id.img_report_item)
                    oldSelectBgView?.setBackgroundColor(ContextCompat.getColor(this, R.color.color_FFFFFF))
                    oldSelectLogoView?.visibility = View.GONE
                }
                selectedPosition = position
            }

            // 输入框显示
            if (edt_report_content.visibility == View.GONE) {
                edt_report_content.visibility = View.VISIBLE
            }
            if (btn_report.visibility == View.GONE) {
                btn_report.visibility = View.VISIBLE
            }

            // Stores the row's displayed text rather than its resource id, so the submitted reason
            // is the localized string.
            reportType = tvReportItem.text.toString()  // 记录举报类型

        }

        // 提交
        btn_report.setOnClickListener(ReportSubmitListener())

        // 返回
        img_back.setOnClickListener {
            onBackPressed()
        }

        // 违规处理通知
        tv_complaint.setOnClickListener {
            val uri = Uri.parse("https://i.app.example/view/reportNotice")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

    }

    override fun loadData() {
        momentId = intent.getStringExtra("MOMENT_ID")
        momentType = intent.getIntExtra("MOMENT_TYPE", -1)
        momentPosition = intent.getIntExtra("MOMENT_POSITION", -1)
    }

    override fun onBackPressed() {
        // The back icon routes here too, so both simply close the screen without sending anything.
        finish()
    }

    // 提交举报信息
    inner class ReportSubmitListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // When the extras are missing, the click ends silently with no message to the user.
            if (TextUtils.isEmpty(momentId) || momentType == -1) {
                // 参数为空，直接返回
                return
            }

            val reportContent = edt_report_content.text.toString()

            if (TextUtils.isEmpty(reportContent)) {
                Toast.makeText(this@WriteReportActivity, R.string.community_input_report_content, Toast.LENGTH_SHORT).show()
                return
            } else {
                // Joins the reason and the details with a colon; for example, reason "Rumor" and
                // details "fake" give "Rumor:fake".
                val reason = "$reportType:$reportContent"
                (presenter as CommunityPagePresenter?)?.handleFeedAction("2", momentId, momentPosition, momentType, reason)
            }

            // 发送举报动态失败通知
            val failureEvent = ResultState.FailureEvent()
            failureEvent.code = momentPosition
            failureEvent.message = momentId
            EventBus.getDefault().post(failureEvent)
            // Without a network the screen stays open so the user can try again; otherwise it
            // closes right after sending.
            if (NetworkUtils.isNetworkAvailable(this@WriteReportActivity)) {
                finish()
            }
        }
    }

}
