/*
 * Shows the signed-in user's name, avatar and gold on a pull-to-refresh page, and opens the
 * account screens from its rows. Every update goes through refresh(). It first fills the page from
 * the stored profile in SpUtils. Then it sends the gold request on the MessagePresenter's
 * disposables and asks that presenter for messages. The replies come back through showBalance and
 * showMessageData. refresh() runs on lazy load, when the hidden fragment is shown again, on
 * pull-down, and on the EventBus events handled at the end.
 */
package com.miritix.headline.user.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.base.fragment.BaseFragment
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.config.prefs.UserPrefs
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.db.MessageStore
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.mission.activity.MissionCenterActivity
import com.miritix.headline.user.activity.AboutUsActivity
import com.miritix.headline.user.activity.CollectionActivity
import com.miritix.headline.user.activity.MessageActivity
import com.miritix.headline.user.activity.ReadingHistoryActivity
import com.miritix.headline.user.activity.IncomeActivity
import com.miritix.headline.user.activity.LoginOrRegisterActivity
import com.miritix.headline.user.presenter.MessagePresenter
import com.miritix.headline.user.response.BalanceData
import com.miritix.headline.user.response.MessageData
import com.miritix.headline.user.view.UserDataView
import com.miritix.headline.userDetail.activity.EditUserInfoActivity
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.SpUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_user.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的: the user's name, avatar and gold, refreshed when shown and on "update_user_page" or a
 * sign-in, and the way into the account screens.
 */
class UserFragment : BaseFragment(), UserDataView, View.OnClickListener {

    override fun getLayoutId() = R.layout.fragment_user

    override fun createPresenter(): BasePresenter<*> = MessagePresenter(context!!)

    override fun useEventBus() = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        userVisibleHint = true
    }

    override fun initViews() {
        listOf(mUserHeadLl, mUserIncomeTv, mUserTaskTv, mUserCollectionTv, mUserHistoryTv, mUserMessageTv, mUserAboutTv)
            .forEach { it.setOnClickListener(this) }
        // Pull-down reruns refresh(). The page has no further pages, so load-more is switched off
        // below.
        mUserRefreshLayout.setOnRefreshListener { refresh() }
        mUserRefreshLayout.setEnableLoadMore(false)
    }

    override fun lazyLoad() {
        refresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // view is null once the fragment's views are gone, so no refresh reaches the synthetic
        // widgets then.
        if (!hidden && view != null) refresh()
    }

    /** Shows the stored user, then asks for the gold and the messages. */
    private fun refresh() {
        val sp = SpUtils.getInstance()
        // A stored name that is absent or empty shows the login prompt instead.
        mUserNameTv.text = sp.getString("sp_user_name").takeUnless { it.isNullOrEmpty() } ?: getString(R.string.user_login)
        GlideUtil.loadImageWithPlaceholder(context!!, sp.getString("sp_user_icon") ?: "", R.drawable.ic_default_icon, mUserHeadIv)
        val gold = sp.getInt("sp_user_gold")
        // getInt gives -1 for an absent key, so a missing gold is never shown. The stored value
        // only fills an empty label, so gold already shown from a reply is not overwritten.
        if (gold >= 0 && mUserGoldTv.text.isEmpty()) mUserGoldTv.text = gold.toString()
        // With no presenter the page shows only the stored values and sends no request.
        val presenter = presenter as MessagePresenter? ?: return
        // Adding the request to the presenter's disposables ties its lifetime to the presenter.
        // Its subscribe, success and error steps are MessagePresenter's handlers.
        presenter.compositeDisposable.add(ApiRetrofit.INSTANCE.API.requestAccountGold(
                RequestParam.requestParamByUid(), RequestParamsUtil.getRequestParams(context!!))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(MessagePresenter.MessageLoadHandler(presenter))
            .subscribe(MessagePresenter.AccountGoldHandler(presenter), MessagePresenter.MessageErrorHandler(presenter)))
        presenter.loadMessages(false)
    }

    override fun onLoadStart() {
    }

    /**
     * The safe call makes a callback that comes with no layout present do nothing.
     */
    override fun finishRefresh() {
        mUserRefreshLayout?.finishRefresh()
    }

    override fun showBalance(balanceData: BalanceData) {
        mUserGoldTv.text = balanceData.gold
        // Gold that is not a whole number is shown but not stored: "12.5" gives null from
        // toIntOrNull.
        balanceData.gold.toIntOrNull()?.let { UserPrefs.setUserGold(it) }
    }

    override fun showMessageData(messageData: MessageData) {
        // showBalance and showMessageData both write this label, so whichever reply arrives later
        // is what stays shown.
        mUserGoldTv.text = messageData.gold.toString()
        // Kept locally: the message screen lists what is stored (ids are unique, repeats are not stored).
        messageData.messages?.forEach { MessageStore.saveMessage(it) }
        messageData.notice?.forEach { MessageStore.saveNotice(it) }
    }

    override fun onClick(v: View) {
        val ctx = context!!
        when (v.id) {
            // With no stored phone number the header opens login or register; otherwise it opens
            // the profile editor.
            R.id.mUserHeadLl -> startActivity(Intent(ctx,
                if (UserPrefs.getPhoneNum().isNullOrEmpty()) LoginOrRegisterActivity::class.java else EditUserInfoActivity::class.java)
                // The register page the splash kept for a device not activated.
                .putExtra("REGISTER_URL", SpUtils.getInstance().getString("sp_user_regurl")))
            // The income screen receives the gold exactly as this label shows it.
            R.id.mUserIncomeTv -> startActivity(Intent(ctx, IncomeActivity::class.java)
                .putExtra(IncomeActivity.EXTRA_GOLD, mUserGoldTv.text.toString()))
            R.id.mUserTaskTv -> startActivity(Intent(ctx, MissionCenterActivity::class.java))
            R.id.mUserCollectionTv -> startActivity(Intent(ctx, CollectionActivity::class.java))
            R.id.mUserHistoryTv -> startActivity(Intent(ctx, ReadingHistoryActivity::class.java))
            R.id.mUserMessageTv -> startActivity(Intent(ctx, MessageActivity::class.java))
            R.id.mUserAboutTv -> startActivity(Intent(ctx, AboutUsActivity::class.java))
        }
    }

    /**
     * Delivered on the main thread, which refresh() needs because it writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMainEvent(event: ResultState.ResultEvent) {
        // Signed in, profile saved (ProfileSavedEvent) or messages read (MessagesReadEvent).
        if (event is ResultState.UserInfoLoaded || event is ResultState.ProfileSavedEvent || event is ResultState.MessagesReadEvent) refresh()
    }

    /**
     * Plain strings are posted on the same bus; only "update_user_page" refreshes this page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateUserPage(event: String) {
        if (event == "update_user_page") refresh()
    }
}
