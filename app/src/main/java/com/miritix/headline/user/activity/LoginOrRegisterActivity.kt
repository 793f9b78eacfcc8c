/*
 * Shows a phone-and-password login screen in which the user must pick a country or area from a
 * dropdown before login can proceed. The country list is fetched lazily through
 * RegisterCountryPresenter the first time the dropdown is opened. The presenter delivers it back
 * through showCountries, which reopens the dropdown. A successful login arrives in showUserInfo,
 * which saves the session, broadcasts the result on EventBus and closes the screen. The two tip
 * dialogs are created in initViews, so the show and hide callbacks do nothing until it has run.
 */
package com.miritix.headline.user.activity

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.config.prefs.UserPrefs
import com.miritix.headline.config.session.SessionWriter
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.user.presenter.RegisterCountryPresenter
import com.miritix.headline.user.response.Country
import com.miritix.headline.user.response.UserInfo
import com.miritix.headline.user.view.UserInfoView
import com.miritix.headline.util.LogUtil
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.util.UrlOpener
import com.miritix.headline.util.DisplayUtil
import com.miritix.headline.widget.popup.SimplePopupWindow
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_login_or_register.*
import org.greenrobot.eventbus.EventBus

class LoginOrRegisterActivity : BaseActivity(), View.OnClickListener, UserInfoView{

    /**
     * Carries the logging-in text and is driven by showLoading and hideLoading. progressDialog has
     * no text and is driven by showProgress and hideProgress.
     */
    private var loadingDialog: QMUITipDialog? = null

    // 数据加载中
    private var progressDialog: QMUITipDialog? = null
    /**
     * Stays null until the first showCountries call, and each later call appends to it. Its order
     * matches the rows of the dropdown, so a row position indexes straight into it.
     */
    private var countries: ArrayList<Country>? = null
    private var areaPopup: PopupWindow? = null

    /**
     * Stays null until a dropdown row is picked, and the login button refuses to proceed while it
     * is empty.
     */
    private var countryIso: String? = null
    override fun getLayoutId(): Int = R.layout.activity_login_or_register

    override fun createPresenter(): BasePresenter<*> =
            RegisterCountryPresenter(this)

    override fun loadData() {

    }

    override fun initViews() {
        loadingDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(resources.getString(R.string.user_logging_in)).create()
        progressDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
        // The register link is shown only when the launching intent carries a non-empty
        // REGISTER_URL. Tapping it opens that URL and closes this screen.
        val registerUrl = intent.getStringExtra("REGISTER_URL")
        if (!registerUrl.isNullOrEmpty()){
            mTvRegister.visibility = View.VISIBLE
            mTvRegister.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    UrlOpener.openUrl(this@LoginOrRegisterActivity, registerUrl!!)
                    finish()
                }

            })
        }else{
            mTvRegister.visibility = View.GONE
        }
        mImgClose.setOnClickListener(this)
        mAreaRl.setOnClickListener(this)
        mBtnLogin.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id){
            R.id.mImgClose -> finish()
            R.id.mAreaRl -> showAreaPopup()
            R.id.mBtnLogin -> {
                val phoneNumStr = mEtPhone.text.toString()
                val pwdStr = mEtPwd.text.toString()
                if (TextUtils.isEmpty(phoneNumStr) || TextUtils.isEmpty(pwdStr)){
                    ToastUtil.showNormalToastResource(R.string.user_input_num_and_password)
                    return
                }
                // The phone and password check runs first, so with both fields empty the user sees
                // that toast rather than the country one.
                if (TextUtils.isEmpty(countryIso)){
                    ToastUtil.showNormalToastResource(R.string.user_input_country_area)
                    return
                }
                // The phone number is saved to UserPrefs before the check starts, and only the
                // country code and password are passed as arguments.
                UserPrefs.setPhoneNum(phoneNumStr)
                (presenter as RegisterCountryPresenter?)?.checkLogInUserData(countryIso, pwdStr)
            }
        }
    }

    private fun showAreaPopup(){
        // With no list loaded yet, this only asks the presenter to load one. showCountries then
        // calls back into this method to actually open the dropdown.
        if (countries.isNullOrEmpty()){
            (presenter as RegisterCountryPresenter?)?.loadCountries()
            return
        }
        // The popup is built once from the list as it stands and reused on later opens.
        if (null == areaPopup){
            val countryStrArray = ArrayList<String>()
            for (country in countries!!){
                countryStrArray.add(country.decs.toString())
            }
            val areaCustomDialogView = LayoutInflater.from(this).inflate(R.layout.base_listview,null)
            val areaLv = areaCustomDialogView.findViewById<ListView>(R.id.base_recycle)
            val areaAdapter = ArrayAdapter<String>(this,R.layout.country_list_item,countryStrArray)
            areaLv.adapter = areaAdapter
            areaLv.onItemClickListener = object : AdapterView.OnItemClickListener{
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    mTvArea.text = countryStrArray[position]
                    mTvArea.setTextColor(resources.getColor(R.color.color_000000))
                    // The same position indexes countries, because countryStrArray was filled from
                    // it in the same order.
                    countryIso = countries!![position].iso2
                    areaPopup!!.dismiss()
                }

            }
            areaPopup = SimplePopupWindow.Builder(this)
                    .setContentView(areaCustomDialogView)
                    .setAnimation()
                    .setOutsideTouchable()
                    .setSize(DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(52F), DisplayUtil.dp2px(194F))
                    .build()
        }
        // The isShowing check keeps a second tap on the area row from showing the popup again
        // while it is already open.
        if (null != areaPopup && !areaPopup!!.isShowing){
            areaPopup!!.showAsDropDown(mAreaRl)
        }
    }

    override fun showCountries(countries: List<Country>?) {
        if (null == this.countries){
            this.countries = ArrayList<Country>()
        }
        countries?.let {
            this.countries?.addAll(it)
        }
        showAreaPopup()
    }

    override fun showProgress() {
        progressDialog?.let {
            if(!it.isShowing){
                it.show()
            }
        }
    }

    override fun showLoading() {
        if(null != loadingDialog && !loadingDialog!!.isShowing){
            loadingDialog!!.show()
        }
    }

    override fun hideLoading() {
        if(null != loadingDialog && loadingDialog!!.isShowing){
            loadingDialog!!.dismiss()
        }
    }

    override fun hideProgress() {
        progressDialog?.let {
            if (it.isShowing){
                it.dismiss()
            }
        }
    }

    /**
     * The session is written before the event is posted, so it is already saved by the time the
     * event goes out. The screen then closes.
     */
    override fun showUserInfo(userInfo: UserInfo) {
        LogUtil.logError(  "LoginOrRegisterActivity --- get user data $userInfo")
        SessionWriter.saveUserInfo(userInfo)
        EventBus.getDefault().post(ResultState.UserInfoLoaded(userInfo))
        finish()
    }
}
