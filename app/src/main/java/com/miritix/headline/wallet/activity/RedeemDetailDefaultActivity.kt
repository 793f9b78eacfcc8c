/*
 * Shows one gift card's redeemable items for a chosen currency, lets the user pick an item and
 * enter account details, and submits the exchange through ExchangeRewardPresenter. The card and
 * the gold balance arrive as Intent extras built by newIntent and are read lazily. The list is
 * backed by the items field, which is refilled in place and then the adapter is notified, so the
 * adapter keeps the same list instance. The selection fields are reset by the currency popup and
 * checked by the commit button, and the presenter reports back through the RedeemView callbacks.
 */
package com.miritix.headline.wallet.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView

import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.util.SystemUtil
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.wallet.adapter.SwitchAmountRvAdapter
import com.miritix.headline.wallet.exchange.ExchangeRewardPresenter
import com.miritix.headline.wallet.response.ExchangeItemsInfo
import com.miritix.headline.wallet.response.GiftCardsInfo
import com.miritix.headline.wallet.response.RedeemItemResponse
import com.miritix.headline.wallet.view.RedeemView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIListPopup
import kotlinx.android.synthetic.main.activity_redeem_detail_default.*

class RedeemDetailDefaultActivity : BaseActivity(), View.OnClickListener ,RedeemView{

    private lateinit var listPopup: QMUIListPopup

    private var dialog: QMUITipDialog? =null

    // True only after an item row is tapped. A currency switch clears it, and commit refuses to
    // submit while it is false.
    private var itemSelected = false

    // Set together with itemSelected from the tapped row of items. It is not cleared on a currency
    // switch, but commit is blocked until a new row is tapped.
    private var selectedItemId: String? = null

    // Read on first access. The key must match the one used in newIntent.
    private val giftCardsInfo: GiftCardsInfo by lazy {
        intent.getParcelableExtra<GiftCardsInfo>("mExchangeItems")
    }

    // Falls back to 0 when the extra is absent. It is only shown as the balance text.
    private val gold: Int by lazy {
        intent.getIntExtra("gold",0)
    }

    companion object{
        /**
         * Builds the launch intent. Its extra keys must stay in step with the ones read by
         * giftCardsInfo and gold.
         */
        fun newIntent(context: Context, items: GiftCardsInfo, gold: Int):Intent{
            return Intent(context,RedeemDetailDefaultActivity::class.java)
                    .putExtra("mExchangeItems",items)
                    .putExtra("gold",gold)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    // Adapter position of the highlighted row, or -1 when no row is highlighted.
    private var selectedIndex = -1

    // Index in currencies of the list being shown. It starts at -1, so the first popup pick always
    // refills the list, even when index 0, which is already shown, is picked.
    private var currencyIndex = -1

    // This same list instance is handed to SwitchAmountRvAdapter, so it must be changed in place
    // rather than reassigned.
    private var items: MutableList<ExchangeItemsInfo> = ArrayList<ExchangeItemsInfo>()

    // One entry per currency, in the order of giftCardsInfo.currencies, so popup indices map
    // straight onto currencies. Filled in loadData.
    private val currencyZhNames: ArrayList<String> = ArrayList()

    // Filled only when the system language contains "en", which also covers the startsWith check
    // in onClick.
    private val currencyEnNames: ArrayList<String> = ArrayList()

    override fun createPresenter(): BasePresenter<*> {
        return ExchangeRewardPresenter(this)
    }

    override fun initViews() {

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = ""
            findViewById<TextView>(R.id.mToolbarTitleTv).text = giftCardsInfo.name
            toolbar.setNavigationOnClickListener {
                finish()
            }
        }

        dialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create()

        //需要输入姓名
        if (giftCardsInfo.cardId == 3){
            mInputNameTv.visibility = View.VISIBLE
            mInputNameEt.visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.mCommitBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.mChooseCurrencyTv).setOnClickListener(this)

        val currencies = giftCardsInfo.currencies
        // Requires currencies to be non-null and non-empty. The first currency's items are shown
        // at start, matching the label that loadData sets.
        var targetItems = currencies!![0].items
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mCurrencyRv.layoutManager = layoutManager
        items.clear()
        items.addAll(targetItems)
        mCurrencyRv.adapter?.notifyDataSetChanged()
        val switchAmountRvAdapter = SwitchAmountRvAdapter(items)
        mCurrencyRv.adapter = switchAmountRvAdapter
        // Only one row stays highlighted. The new row is marked, and the old row is cleared only
        // when it differs. findViewHolderForAdapterPosition returns null for rows not currently bound, so those are skipped.
        switchAmountRvAdapter.setOnItemClickListener { adapter, view, position ->
            mCurrencyRv.findViewHolderForAdapterPosition(position)?.itemView?.isSelected = true
            itemSelected = true
            selectedItemId = items[position].itemId
            if (selectedIndex != -1 && selectedIndex != position ){
                mCurrencyRv.findViewHolderForAdapterPosition(selectedIndex)?.itemView?.isSelected = false
            }
            // Remembered so that the next tap, or a currency switch, can clear this row's
            // highlight.
            selectedIndex = position
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mChooseCurrencyTv -> {
                val enArrayAdapter = ArrayAdapter(this,R.layout.layout_choose_currency_item,currencyEnNames)
                val zhArrayAdapter = ArrayAdapter(this,R.layout.layout_choose_currency_item,currencyZhNames)
                // A language such as "en_US" gets the English names, and any other language gets
                // the Chinese list.
                if (SystemUtil.getSystemLanguage().startsWith("en")) {
                    listPopup = QMUIListPopup(this, enArrayAdapter)
                } else {
                    listPopup = QMUIListPopup(this, zhArrayAdapter)
                }

                listPopup.create(QMUIDisplayHelper.dp2px(this, 100), QMUIDisplayHelper.dp2px(this, 200)) { parent, _, clickedIndex: Int, _ ->

                    mCurrencyRv.findViewHolderForAdapterPosition(selectedIndex)?.itemView?.isSelected = false
                    itemSelected = false
                    selectedIndex = -1

                    val mChooseCurrencyTv = findViewById<TextView>(R.id.mChooseCurrencyTv)
                    // The label always shows the Chinese name, even when the popup listed English
                    // names.
                    mChooseCurrencyTv.text = currencyZhNames[clickedIndex]
                    // The list is only refilled when a different currency is picked. Picking the
                    // current one again leaves the items untouched.
                    if (currencyIndex != clickedIndex){
                        items.clear()
                        items.addAll(giftCardsInfo.currencies!![clickedIndex].items)
                        mCurrencyRv.adapter?.notifyDataSetChanged()
                        currencyIndex = clickedIndex
                    }
                    listPopup.dismiss()
                }
                listPopup.setAnimStyle(QMUIListPopup.ANIM_GROW_FROM_CENTER)
                listPopup.setPreferredDirection(QMUIListPopup.DIRECTION_BOTTOM)
                listPopup.show(v)
            }
            R.id.mCommitBtn -> {
                val account = mInputAccountEt.text.toString().trim()
                val name = mInputNameEt.text.toString().trim()
                // Rules: an item must be selected, and an account is always required. A name is
                // required only when cardId is 3, yet name is passed in both branches, possibly
                // empty.
                if (itemSelected){
                    if (giftCardsInfo.cardId == 3){
                        if (TextUtils.isEmpty(account)){
                            ToastUtil.showNormalToast(resources.getString(R.string.wallet_exchange_input_collection_account))
                            return
                        }
                        if (TextUtils.isEmpty(name)){
                            ToastUtil.showNormalToast(resources.getString(R.string.wallet_exchange_input_collection_name))
                            return
                        }
                        (presenter as ExchangeRewardPresenter?)?.exchangeItem(selectedItemId.toString(), name, account, null)
                    }else{
                        if (TextUtils.isEmpty(account)){
                            ToastUtil.showNormalToast(resources.getString(R.string.wallet_exchange_input_collection_account))
                            return
                        }
                        (presenter as ExchangeRewardPresenter?)?.exchangeItem(selectedItemId.toString(), name, account, null)
                    }
                }else{
                    ToastUtil.showNormalToast(resources.getString(R.string.wallet_exchange_select_product))
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_redeem_detail_default
    }

    override fun loadData() {
        // The label starts as the first currency's Chinese name, matching the first currency's
        // items shown by initViews.
        findViewById<TextView>(R.id.mChooseCurrencyTv).text = giftCardsInfo.currencies!![0].currencyZh
        giftCardsInfo.currencies!!.forEach {
            // The language is read again for every currency, so all English names are added or
            // none are.
            val systemLanguage = SystemUtil.getSystemLanguage()
            if (systemLanguage.contains("en")){
                currencyEnNames.add(it.currencyEn)
            }
            currencyZhNames.add(it.currencyZh)
        }
        findViewById<TextView>(R.id.mBalanceTv).text = gold.toString()
    }

    // Left empty, because this screen does not load a redeem item list.
    override fun onRedeemItemLoaded(data: RedeemItemResponse) {
    }

    // Success only shows a toast. The screen stays open with its selection and inputs unchanged.
    override fun onExchangeRewardSuccess() {
        val top = resources.getString(R.string.wallet_exchange_summit_success_top)
        val bottom = resources.getString(R.string.wallet_exchange_summit_success_bottom)
        ToastUtil.showSummitExchangeToast(top, bottom)
    }

    // The null check and the isShowing guard make repeated calls do nothing extra.
    override fun showLoading() {
        if (dialog != null){
            if (!dialog!!.isShowing){
                dialog!!.show()
            }
        }
    }

    // Dismisses only a dialog that is showing, so calling this without an earlier showLoading does
    // nothing.
    override fun hideLoading() {
        if (dialog != null){
            if (dialog!!.isShowing){
                dialog!!.dismiss()
            }
        }
    }
}
