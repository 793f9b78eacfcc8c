package com.miritix.headline.user.activity

import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.user.adapter.MessagePageAdapter
import com.miritix.headline.user.presenter.NoticePresenter
import com.miritix.headline.user.response.MessageInfo
import com.miritix.headline.user.response.NoticeInfo
import com.miritix.headline.util.SpUtils
import com.qmuiteam.qmui.widget.QMUITabSegment
import kotlinx.android.synthetic.main.activity_message.*
import org.greenrobot.eventbus.EventBus

/**
 * Messages sit in tab 0 and notices in tab 1. The badge on each tab is set from the list events
 * this screen receives.
 */
class MessageActivity : BaseActivity(){

    override fun isEventBusEnabled(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_message

    override fun createPresenter(): BasePresenter<*> = NoticePresenter(this)

    override fun loadData() {

    }

    override fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.mMessageToolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = ""
            toolbar.setNavigationOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The read event is posted before closing, as it is when the back key is
                    // pressed.
                    EventBus.getDefault().post(ResultState.MessagesReadEvent())
                    finish()
                }
            })
        }

        val messageTab = QMUITabSegment.Tab(getString(R.string.common_message))
        val noticeTab = QMUITabSegment.Tab(getString(R.string.user_notice))

        messageTab.setTextColor(
ContextCompat.getColor(this, R.color.text_unselected_color), ContextCompat.getColor(this, R.color.color_070707))
        noticeTab.setTextColor(
ContextCompat.getColor(this, R.color.text_unselected_color), ContextCompat.getColor(this, R.color.color_070707))

        mMessageTab.addTab(messageTab)
        mMessageTab.addTab(noticeTab)

        mMessageTab.setHasIndicator(true)
        mMessageTab.setIndicatorWidthAdjustContent(true)
        val messagePageAdapter = MessagePageAdapter(supportFragmentManager)
        mMessageVp.adapter = messagePageAdapter
        mMessageTab.setupWithViewPager(mMessageVp)
    }

    override fun onMainEvent(event: ResultState.ResultEvent) {
        super.onMainEvent(event)
        // After a plain load the badge counts every message, whether read or not.
        if (event is ResultState.MessageListLoaded){
            val messages = event.messages
            if (messages.isNotEmpty()){
                mMessageTab.showSignCountView(this,0,messages.size)
            }else{
                mMessageTab.hideSignCountView(0)
            }
        }else if (event is ResultState.MessageListRefreshed){
            val messages = event.messages
            val unreadMessages = ArrayList<MessageInfo>()
            // After a refresh only unread messages are counted. Entries with an empty id are
            // skipped, so they never add to the badge.
            for (i in messages.indices){
                if (messages[i].messageId!="") {
                    if (SpUtils.getInstance().isRead(messages[i].messageId) == false) {
                        unreadMessages.add(messages[i])
                    }
                }
            }
            // A count of 0 hides the badge instead of showing zero.
            if (unreadMessages.size == 0){
                mMessageTab.hideSignCountView(0)
            }else{
                mMessageTab.showSignCountView(this,0,unreadMessages.size)
            }

        }else if (event is ResultState.NoticeListLoaded){
            // Notices follow the same load and refresh rules, on tab index 1.
            val notices = event.notices
            if (notices.isNotEmpty()){
                mMessageTab.showSignCountView(this,1,notices.size)
            }else{
                mMessageTab.hideSignCountView(1)
            }
        }else if (event is ResultState.NoticeListRefreshed){
            val notices = event.notices
            val unreadNotices = ArrayList<NoticeInfo>()
            for (i in notices.indices){
                if (notices[i].noticeId!=""){
                    if (SpUtils.getInstance().isRead(notices[i].noticeId) == false){
                        unreadNotices.add(notices[i])
                    }
                }
            }
            if (unreadNotices.size == 0){
                mMessageTab.hideSignCountView(1)
            }else{
                mMessageTab.showSignCountView(this,1,unreadNotices.size)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back, like the toolbar arrow, tells other screens the messages were read.
        EventBus.getDefault().post(ResultState.MessagesReadEvent())
        finish()
    }
}
