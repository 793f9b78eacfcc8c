/*
 * Lets the user exchange coins for one item of a gift card: pick a currency and an amount row,
 * give a WeChat ID and a QR code image, then submit. newIntent packs the card and the coin balance
 * into extras, which the lazy fields read back on first use. initViews wires the toolbar and click
 * targets; loadData restores a saved QR image and fills the shared items list with the first
 * currency's rows. Choosing a currency replaces that list in place, and picking a row sets the
 * selection fields. onClick checks the itemSelected and qrUploaded flags before
 * ExchangeRewardPresenter is called.
 */
package com.miritix.headline.wallet.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.util.FileUtil
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.SystemUtil
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.wallet.adapter.SwitchAmountRvAdapter
import com.miritix.headline.wallet.exchange.ExchangeRewardPresenter
import com.miritix.headline.wallet.response.ExchangeItemsInfo
import com.miritix.headline.wallet.response.GiftCardsInfo
import com.miritix.headline.wallet.response.RedeemItemResponse
import com.miritix.headline.wallet.view.RedeemView
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIListPopup
import kotlinx.android.synthetic.main.activity_redeem_detail_wechat.*
import java.io.File

/**
 * @Description: 微信兑换详情页面
 */
class RedeemDetailWeChatActivity : BaseActivity(), View.OnClickListener, RedeemView {

    /**
     * Read once, on first access, from the extra that newIntent stores under the same key.
     */
    private val mItems: GiftCardsInfo by lazy {
        intent.getParcelableExtra<GiftCardsInfo>("mExchangeItems")
    }

    private val mGold: Int by lazy {
        intent.getIntExtra("gold", 0)
    }

    companion object {
        fun newIntent(context: Context, items: GiftCardsInfo, gold: Int): Intent {
            return Intent(context, RedeemDetailWeChatActivity::class.java)
                    .putExtra("mExchangeItems", items)
                    .putExtra("gold", gold)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        /**
         * Request code passed to the picture selector and matched again in onActivityResult.
         */
        private const val REQUEST_PICK = 188
        private const val MAX_SELECTION_PIC_COUNT = 1
        private const val MIN_SELECTION_PIC_COUNT = 1
        private const val COMPRESS_SIZE = 600
    }

    private lateinit var mListPop: QMUIListPopup
    private var loadingDialog: QMUITipDialog? = null
    private var itemSelected = false
    /**
     * Set when the saved QR image loads or a new one is picked; commit is refused while false.
     */
    private var qrUploaded = false
    private var qrCodeUrl: String? = null
    private var selectedItemCode: String? = null
    private var selectedItemPosition = -1//当前选中的兑换项position
    private var selectedCurrencyPosition = -1//当前选中的货币position
    /**
     * Backing list handed to SwitchAmountRvAdapter; it is cleared and refilled rather than
     * reassigned, so the adapter keeps seeing the same instance.
     */
    private val items: MutableList<ExchangeItemsInfo> = mutableListOf()
    /**
     * Both name lists are indexed like mItems.currencies, so a popup position maps straight to a
     * currency.
     */
    private val currencyNamesZh = arrayListOf<String>()
    private val currencyNamesEn = arrayListOf<String>()

    override fun createPresenter() = ExchangeRewardPresenter(this)
    override fun getLayoutId() = R.layout.activity_redeem_detail_wechat

    override fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = ""
            mToolbarTitleTv.text = mItems.name
            //toolbar左侧点击事件
            toolbar.setNavigationOnClickListener { finish() }
        }


        loadingDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()

        mCommitBtn.setOnClickListener(this)
        mChooseCurrencyTv.setOnClickListener(this)
        mAddQRCodeIv.setOnClickListener(this)
        mChangeQRCodeTv.setOnClickListener(this)
    }


    override fun loadData() {
        // The same key is read again on commit and sent as the QR code.
        val wechatQR: String? = SpUtils.instance.getString("sp_user_qrcode")
        if (!wechatQR.isNullOrEmpty()) {
            GlideUtil.loadImageWithListener(this, wechatQR, mAddQRCodeIv, object : GlideUtil.ImageLoadListener {
                        override fun onResourceReady() {
                            qrUploaded = true
                        }

                        override fun onLoadFailed() {
                            qrUploaded = false
                        }
                    })
        }

        // Starts on the first currency, so currencies must hold at least one entry.
        mChooseCurrencyTv.text = mItems.currencies!![0].currencyZh
        // The Chinese list is always filled, but the English list only when the system language
        // contains "en".
        mItems.currencies!!.forEach { currency ->
            val language = SystemUtil.getSystemLanguage()
            val isEn = language.contains("en")
            if (isEn) {
                currencyNamesEn.add(currency.currencyEn)
            }
            currencyNamesZh.add(currency.currencyZh)
        }

        val currencyItem = mItems.currencies!![0].items
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        mCurrencyRv.layoutManager = manager
        // When no adapter is set yet, the safe call below is skipped and the new adapter simply
        // starts with the filled list.
        items.clear()
        items.addAll(currencyItem)
        mCurrencyRv.adapter?.notifyDataSetChanged()

        val adapter = SwitchAmountRvAdapter(items)
        mCurrencyRv.adapter = adapter
        // Marks the tapped row, stores its itemId and clears the previous row, which only works
        // while that row is still bound on screen; tapping 2 then 4 unselects row 2 and leaves
        // position 4.
        adapter.setOnItemClickListener { _, _, position ->
            mCurrencyRv.findViewHolderForAdapterPosition(position)?.itemView?.isSelected = true
            itemSelected = true
            selectedItemCode = this.items[position].itemId
            // 取消上一个选中项的选中状态
            if (selectedItemPosition != -1 && selectedItemPosition != position) {
                mCurrencyRv.findViewHolderForAdapterPosition(selectedItemPosition)?.itemView?.isSelected = false
            }
            selectedItemPosition = position
        }
        mBalanceTv.text = mGold.toString()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mCommitBtn -> {
                val withdrawEtInfo = mInputAccountEt.text.toString().trim()
                val loadQrCode = SpUtils.instance.getString("sp_user_qrcode")
                // All three conditions are needed; otherwise one toast names the first missing
                // piece, checked as item, then QR, then account ID.
                if (itemSelected && qrUploaded && !TextUtils.isEmpty(withdrawEtInfo)) {
                    // The second argument is passed as null, and the account ID is the trimmed
                    // text.
                    val exchangePresenter = presenter as ExchangeRewardPresenter?
                    exchangePresenter?.exchangeItem(selectedItemCode.toString(), null, accountId = withdrawEtInfo, qrCode = loadQrCode)
                } else if (!itemSelected) {
                    ToastUtil.showNormalToast(resources.getString(R.string.wallet_exchange_select_product))
                } else if (!qrUploaded) {
                    ToastUtil.showNormalToast(resources.getString(R.string.wallet_exchange_upload_qrcode))
                } else if (TextUtils.isEmpty(withdrawEtInfo)) {
                    ToastUtil.showNormalToast(resources.getString(R.string.wallet_exchange_input_wechat_id))
                }
            }
            R.id.mChooseCurrencyTv -> {
                val arrayAdapterEn = ArrayAdapter(this, R.layout.layout_choose_currency_item, currencyNamesEn)
                val arrayAdapterZh = ArrayAdapter(this, R.layout.layout_choose_currency_item, currencyNamesZh)
                val language = SystemUtil.getSystemLanguage()
                // The popup shows English names only when the language ends with "en", and Chinese
                // names otherwise.
                val isEn = language.endsWith("en")
                if (isEn) {
                    mListPop = QMUIListPopup(this, arrayAdapterEn)
                } else {
                    mListPop = QMUIListPopup(this, arrayAdapterZh)
                }
                // The popup is sized 100 by 200 dp, converted to pixels.
                mListPop.create(QMUIDisplayHelper.dp2px(this, 100), QMUIDisplayHelper.dp2px(this, 200)) { _, _, position, _ ->
                    //切换货币类型时，重置数量item选中项
                    mCurrencyRv.findViewHolderForAdapterPosition(selectedItemPosition)?.itemView?.isSelected = false
                    itemSelected = false
                    selectedItemPosition = -1
                    // The label always shows the Chinese name, whichever list the popup displayed.
                    mChooseCurrencyTv.text = currencyNamesZh[position]
                    // Starts at -1, so the first choice always reloads, even position 0 which
                    // loadData already shows; picking the same currency again only clears the
                    // selection.
                    if (selectedCurrencyPosition != position) {
                        items.clear()
                        items.addAll(mItems.currencies!![position].items)
                        mCurrencyRv.adapter?.notifyDataSetChanged()
                        selectedCurrencyPosition = position
                    }
                    mListPop.dismiss()
                }
                mListPop.setAnimStyle(QMUIListPopup.ANIM_GROW_FROM_CENTER)
                mListPop.setPreferredDirection(QMUIListPopup.DIRECTION_BOTTOM)
                mListPop.show(view)
            }
            R.id.mAddQRCodeIv, R.id.mChangeQRCodeTv -> {
                openPictureSelector()
            }

        }
    }

    /**
     * Success only shows a two-line toast; the page stays open.
     */
    override fun onExchangeRewardSuccess() {
        val mTop = resources.getString(R.string.wallet_exchange_summit_success_top)
        val mBottom = resources.getString(R.string.wallet_exchange_summit_success_bottom)
        ToastUtil.showSummitExchangeToast(mTop, mBottom)
    }

    /**
     * Required by RedeemView; this page has nothing to do with it.
     */
    override fun onRedeemItemLoaded(data: RedeemItemResponse) {}

    /**
     * Opens a gallery for exactly one image, without GIFs, and compresses it into
     * FileUtil.getLubanPath(); the result returns through onActivityResult with REQUEST_PICK.
     */
    private fun openPictureSelector() {
        val mPictureSelector = PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(MAX_SELECTION_PIC_COUNT)
                .minSelectNum(MIN_SELECTION_PIC_COUNT)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isZoomAnim(true)
                .compress(true)
                .cropCompressQuality(90)
                .synOrAsy(true)
        mPictureSelector.compressSavePath(FileUtil.getLubanPath())
                .glideOverride(160, 160)
                .isGif(false)
                .minimumCompressSize(COMPRESS_SIZE)
                .forResult(REQUEST_PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, only the request code and that data is present.
        if (requestCode == REQUEST_PICK && data != null) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            // With single selection this runs at most once for the picked image.
            selectList.forEach {
                val compressPath = it.compressPath
                // Builds a file URI from the compressed copy, so the view shows the same file that
                // is uploaded.
                val uri = Uri.fromFile(File(compressPath))
                qrCodeUrl = uri.toString()
                //上传二维码
                val presenter = presenter as ExchangeRewardPresenter?
                presenter?.upload(it.compressPath)
                Glide.with(this).load(uri).into(mAddQRCodeIv)
                // Set right after the upload starts, without waiting for its result, so commit is
                // unlocked at once.
                qrUploaded = true
            }
        }
    }

    override fun showLoading() {
        // Guards against showing twice if several requests call showLoading in a row.
        loadingDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    override fun hideLoading() {
        // Dismisses only a showing dialog, so a repeated hideLoading is harmless.
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }
}
