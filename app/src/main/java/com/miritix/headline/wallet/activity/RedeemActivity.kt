/*
 * Shows the user's gold balance and a three-column grid of gift cards that can be redeemed.
 * loadData requests the card list once through the presenter's consumers. onRedeemItemLoaded then
 * stores and displays the gold and fills giftCards, the list the grid adapter was built on.
 * Tapping a card opens a detail screen with that card and the stored gold, and the record button
 * opens ExchangeHistoryActivity.
 */
package com.miritix.headline.wallet.activity

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.wallet.adapter.RedeemCardRvAdapter
import com.miritix.headline.wallet.exchange.ExchangeRewardPresenter
import com.miritix.headline.wallet.exchange.ExchangeRewardPresenter.RedeemResponseConsumer
import com.miritix.headline.wallet.exchange.ExchangeRewardPresenter.RewardErrorConsumer
import com.miritix.headline.wallet.exchange.ExchangeRewardPresenter.RewardLoadStartConsumer
import com.miritix.headline.wallet.response.GiftCardsInfo
import com.miritix.headline.wallet.response.RedeemItemResponse
import com.miritix.headline.wallet.view.RedeemView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_redeem.*

class RedeemActivity: BaseActivity(),View.OnClickListener,RedeemView {

    private var loadingDialog : QMUITipDialog? = null

    // Balance from the last response, passed to every detail screen; it stays 0 until the first
    // load arrives.
    private var gold = 0

    // The adapter holds this list, so it is filled in place and the adapter is then notified.
    private val giftCards = mutableListOf<GiftCardsInfo>()

    override fun createPresenter(): BasePresenter<*> {
        return ExchangeRewardPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_redeem
    }

    override fun loadData() {
        (presenter as ExchangeRewardPresenter?)?.let {
            // Without a network only a toast is shown. Because let is inline, the return leaves
            // loadData itself and no request is made.
            if(!NetworkUtils.isNetworkAvailable(it.context)){
                ToastUtil.showNetworkIssueToast()
                return
            }
            // The request runs on the io scheduler and delivers on the main thread. The start
            // consumer fires on subscription, and the disposable joins the presenter's
            // compositeDisposable.
            val disposable = ApiRetrofit.INSTANCE.API
                .requestRedeemCard(
                    RequestParam.requestParamByUid(),
                    RequestParamsUtil().getRequestParams(it.context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(RewardLoadStartConsumer(it))
                    .subscribe(
                        RedeemResponseConsumer(it),
                        RewardErrorConsumer(it))
            it.compositeDisposable.add(disposable)
        }

    }


    override fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = resources.getString(R.string.wallet_exchange)
            toolbar.setNavigationOnClickListener {
                finish()
            }
        }
        loadingDialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create()

        mRedeemItemRv.layoutManager = GridLayoutManager(applicationContext, 3)

        val adapter = RedeemCardRvAdapter(giftCards)
        mRedeemItemRv.adapter = adapter
        // Only a card at position 0 whose cardId converts to 1 opens RedeemDetailWeChatActivity. A
        // first card with any other or a null cardId, and every card at any other position, opens
        // RedeemDetailDefaultActivity. Each screen gets the tapped card and the current gold.
        adapter.setOnItemClickListener { _, _, position ->
            if(position == 0){
                if(giftCards[position].cardId?.toInt() == 1){
                    RedeemDetailWeChatActivity.newIntent(this, giftCards[position], gold).run {
                        startActivity(this)
                    }
                }else{
                    RedeemDetailDefaultActivity.newIntent(this, giftCards[position], gold).run {
                        startActivity(this)
                    }
                }
            }else{
                RedeemDetailDefaultActivity.newIntent(this, giftCards[position], gold).run {
                    startActivity(this)
                }
            }
        }
        mExchangeRecordBtn.setOnClickListener(this)
    }

    override fun showLoading() {
        loadingDialog?.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun onExchangeRewardSuccess() {

    }

    override fun onRedeemItemLoaded(data: RedeemItemResponse) {
        gold = data.data.gold
        mBalanceTv.text = data.data.gold.toString()
        // addAll appends to whatever the list already holds rather than replacing it.
        giftCards.addAll(data.data.giftCards)
        mRedeemItemRv.adapter?.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        // Only mExchangeRecordBtn is handled; a null view or any other id does nothing.
        when(v?.id){
            R.id.mExchangeRecordBtn->{
                startActivity(Intent(this, ExchangeHistoryActivity::class.java))
            }
        }
    }

}
