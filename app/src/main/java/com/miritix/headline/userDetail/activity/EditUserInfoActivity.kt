/*
 * Lets the user edit their profile (avatar, nickname, birthday, signature, gender), shows their
 * id, phone and email, and binds a Facebook account. loadData fills the fields from SpUtils
 * preferences and the edits are sent in one update request when the complete button is pressed.
 * saveUserInfo then writes the returned UserInfo back to preferences, posts ProfileSavedEvent and
 * closes the screen. A picked avatar arrives in onActivityResult, which uploads the compressed
 * file and previews it. Facebook binding runs login, then a Graph "me" request, then
 * parseFacebookProfile; all four network calls run on the io scheduler, report on the main thread
 * and join the presenter's compositeDisposable.
 */
package com.miritix.headline.userDetail.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.RadioGroup

import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.config.session.SessionWriter
import com.miritix.headline.config.prefs.UserPrefs
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.user.response.UserInfo
import com.miritix.headline.userDetail.presenter.BindFacebookConsumer
import com.miritix.headline.userDetail.presenter.UserDetailPresenter.FacebookBindStatusConsumer
import com.miritix.headline.userDetail.presenter.UserDetailPresenter.FacebookErrorConsumer
import com.miritix.headline.userDetail.presenter.HandleUserInfoErrorConsumer
import com.miritix.headline.userDetail.presenter.UserDetailPresenter.HandleUserInfoResponseConsumer
import com.miritix.headline.userDetail.presenter.UserDetailPresenter.ShowLoadingConsumer
import com.miritix.headline.userDetail.presenter.UserDetailPresenter.ThrowableHandlerConsumer
import com.miritix.headline.userDetail.presenter.UserDetailPresenter.UpdateUserInfoConsumer
import com.miritix.headline.userDetail.presenter.UserDetailPresenter.UpdateUserInfoErrorConsumer
import com.miritix.headline.userDetail.presenter.UserDetailPresenter.UpdateUserInfoResponseConsumer
import com.miritix.headline.userDetail.presenter.UserDetailPresenter.UploadIconResponseConsumer
import com.miritix.headline.userDetail.presenter.UserDetailPresenter
import com.miritix.headline.userDetail.verify.UserDetailView
import com.miritix.headline.userDetail.response.FacebookIsBoundData
import com.miritix.headline.userDetail.response.FacebookLoginResultBean
import com.miritix.headline.util.FileUtil
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.util.LogUtil
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.ToastUtil
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_edit_user_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Acts as the UserDetailView for UserDetailPresenter. The presenter's consumers drive the dialogs,
 * the bind-status text and saveUserInfo through the view methods below.
 */
class EditUserInfoActivity : BaseActivity(), View.OnClickListener, RadioGroup.OnCheckedChangeListener, UserDetailView {

    /**
     * File-URI string of the last compressed avatar, used only to show the local preview; it is
     * not what the update request sends.
     */
    private var avatarPath: String? = null
    /**
     * Created in initViews; showUpdateDialog or hideUpdateDialog before that throws, because the
     * property is lateinit.
     */
    private lateinit var updateDialog: QMUITipDialog
    /**
     * Nullable, unlike updateDialog, so showing or hiding it before initViews is a silent no-op.
     */
    private var bindingDialog: QMUITipDialog? = null
    private var loadingDialog: QMUITipDialog? = null
    /**
     * Created in loadData and fed every activity result in onActivityResult, so loadData must run
     * before any result arrives.
     */
    private lateinit var fbCallbackManager: CallbackManager
    /**
     * True only after a bound status or a bind success; while it is true, tapping mBindFbTv does
     * nothing.
     */
    private var fbBound = false
    /**
     * Gender codes shared by the radio buttons and the "sp_user_gender" preference: 0 girl, 1 boy,
     * 2 secret. It defaults to secret.
     */
    private var gender: Int = 2
    /**
     * Read permissions requested at login; "email" is what lets the Graph request return the email
     * field.
     */
    private val fbPermissions = listOf("public_profile", "email")

    /**
     * A nested (not inner) class holding an explicit activity reference; it receives the login
     * outcome that the CallbackManager dispatches from onActivityResult.
     */
    public class FacebookLoginCallback(val activity: EditUserInfoActivity) :
            FacebookCallback<LoginResult> {

        companion object {
            /**
             * Bridges the Graph "me" response to parseFacebookProfile, reaching the activity
             * through the login callback it was built with.
             */
            public class FacebookProfileCallback(
                    private val loginCallback: FacebookLoginCallback) :
                    GraphRequest.GraphJSONObjectCallback {

                override fun onCompleted(profile: JSONObject?, response: GraphResponse?) {
                    EditUserInfoActivity.parseFacebookProfile(loginCallback.activity, profile)
                }
            }
        }

        // Cancelling the login changes no state: fbBound and the bind text stay as they were, and
        // only a toast appears.
        override fun onCancel() {
            val cancelText = activity.getString(R.string.userDetail_unbind)
            ToastUtil.showNormalToast(cancelText)

        }

        override fun onError(e: FacebookException?) {
            val errorText = activity.getString(R.string.userDetail_bind_error)
            ToastUtil.showNormalToast(errorText)
        }

        override fun onSuccess(result: LoginResult?) {
            // A null result passes a null access token to the request.
            val request = GraphRequest.newMeRequest(result?.accessToken,
                    FacebookProfileCallback(this))
            val bundle = Bundle()
            // Limits the response to these four fields; "picture" comes back as a nested object,
            // which parseFacebookProfile unwraps through picture.data.url.
            bundle.putString("fields", "id,name,email,picture")
            request.parameters = bundle
            request.executeAsync()
        }
    }


    override fun createPresenter(): BasePresenter<*> {
        return UserDetailPresenter(this)
    }

    override fun loadData() {
        fbCallbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(fbCallbackManager,
                FacebookLoginCallback(this))
        (presenter as UserDetailPresenter?)?.let {
            // Asks the server whether this uid already has Facebook bound; the consumers then
            // update the bind text and fbBound through the showFacebook... view methods.
            ApiRetrofit.INSTANCE.API.requestIsBoundFacebook(RequestParam.requestParamByUid(),
                    RequestParamsUtil().getRequestParams(it.context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(ShowLoadingConsumer(it))
                    .subscribe(FacebookBindStatusConsumer(it), FacebookErrorConsumer(it)).also {
                        // Inside this lambda, "it" is still the presenter from the outer let,
                        // because the also block names its own parameter.
                        disposable ->
                        it.compositeDisposable.add(disposable)
                    }
        }

        // The Glide load is skipped when no icon is stored, leaving the layout's own image in
        // place.
        SpUtils.instance.getString("sp_user_icon")?.let {
            GlideUtil.loadImageWithPlaceholder(this,
                    it,
                    R.drawable.icon_user_default,
                    mUserAvatarIv)
        }
        mNickEt.setText(SpUtils.instance.getString("sp_user_name"))
        if (SpUtils.instance.getString("sp_user_birthday").isNullOrEmpty()) {
            mBirthTv.text = resources.getString(R.string.userDetail_choose_date)
        }
        val uid = UserPrefs.uid.toString()
        tv_id_content.text = uid

        val phone = UserPrefs.getPhoneNum()
        tv_account_num.text = phone
        mBirthTv.text = SpUtils.instance.getString("sp_user_birthday")
        mSignEt.setText(SpUtils.instance.getString("sp_user_sign"))
        val email = SpUtils.instance.getString("sp_user_email")
        if (!email.isNullOrEmpty()) mEmailTv.text = email

        // A stored value other than 0, 1 or 2 leaves no radio button checked, and the gender field
        // keeps its current value.
        when (SpUtils.instance.getInt("sp_user_gender")) {
            0 -> mGenderRg.check(R.id.mGirlRb)
            1 -> mGenderRg.check(R.id.mBoyRb)
            2 -> mGenderRg.check(R.id.mSecretRb)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_user_info
    }

    override fun showLoadingDialog() {
        loadingDialog?.show()
    }

    override fun hideLoadingDialog() {
        loadingDialog?.dismiss()
    }

    override fun showFacebookBoundInfo(result: FacebookIsBoundData) {
        this.fbBound = true
        val faceBookName = result.faceBookName
        // A bound account without a name still shows the generic "bound" label.
        if (faceBookName == null) {
            mBindFbTv.text = getString(R.string.userDetail_bound)
        } else {
            mBindFbTv.text = faceBookName
        }
    }

    override fun showFacebookUnbound() {
        this.fbBound = false
        mBindFbTv.text = getString(R.string.userDetail_bind)
    }

    override fun showBindingDialog() {
        bindingDialog?.show()
    }

    override fun hideBindingDialog() {
        bindingDialog?.dismiss()
    }

    override fun onFacebookBindSuccess(message: String) {
        this.fbBound = true
        val fbName = SessionWriter.getFbName()
        if (fbName == null) {
            mBindFbTv.text = getString(R.string.userDetail_bound)
        } else {
            mBindFbTv.text = fbName
        }
        ToastUtil.showNormalToast(message)
    }

    override fun onFacebookBindError(message: String) {
        this.fbBound = false
        // Logging out of the Facebook SDK means the next tap on mBindFbTv starts a fresh login
        // rather than reusing the failed session.
        LoginManager.getInstance().logOut()
        mBindFbTv.text = getString(R.string.userDetail_bind)
        ToastUtil.showNormalToast(message)
    }

    /**
     * Sets up the toolbar, builds the three tip dialogs and routes every tappable view to onClick,
     * and the gender group to onCheckedChanged.
     */
    override fun initViews() {
        //设置toolbar按钮
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = ""
            toolbar.setNavigationOnClickListener { finish() }
        }
        loadingDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
        updateDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(resources.getString(R.string.userDetail_modifying)).create()
        bindingDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(resources.getString(R.string.userDetail_binding)).create()
        mUserAvatarRl.setOnClickListener(this)
        mBirthTv.setOnClickListener(this)
        mGenderRg.setOnCheckedChangeListener(this)
        mCleanNickIv.setOnClickListener(this)
        mCleanBirthIv.setOnClickListener(this)
        mCleanSignIv.setOnClickListener(this)
        mCompleteBtn.setOnClickListener(this)
        mNickEt.setOnClickListener(this)
        mGoToBindEmailIv.setOnClickListener(this)
        mEmailTv.setOnClickListener(this)
        mBindFbTv.setOnClickListener(this)
    }

    /**
     * Only keeps the field in step with the radio group; nothing is saved until the complete
     * button sends it.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.mGirlRb -> gender = 0

            R.id.mBoyRb -> gender = 1

            R.id.mSecretRb -> gender = 2
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.mGoToBindEmailIv, R.id.mEmailTv ->
                startActivity(Intent(this, BindEmailActivity::class.java))


            R.id.mCleanNickIv -> mNickEt.setText("")

            // Shows the cursor only once the nickname field is tapped.
            R.id.mNickEt -> mNickEt.isCursorVisible = true

            R.id.mBirthTv ->
                BirthdayPickerListener(this).run {
                    // The picked date reaches mBirthTv through
                    // BirthdayPickerListener.onTimeSelect.
                    TimePickerBuilder(this@EditUserInfoActivity, this).build().show()
                }

            // A cleared birthday is sent as an empty string by the complete button.
            R.id.mCleanBirthIv -> mBirthTv.text = ""

            R.id.mCleanSignIv -> mSignEt.setText("")

            R.id.mCompleteBtn -> {
                // 先获取最新上传的头像，如果没有，再获取之前的头像
                var icon = SpUtils.instance.getString("upload_icon")
                if (icon.isNullOrEmpty()) {
                    icon = SpUtils.instance.getString("sp_user_icon")
                }
                val name = mNickEt.text.toString()
                val birth = mBirthTv.text.toString()
                val sign = mSignEt.text.toString()
                val email = mEmailTv.text.toString()
                // With no icon in either key, or no presenter, pressing complete does nothing and
                // shows no message.
                if (icon.isNullOrEmpty() || presenter == null) {
                    return
                }
                // The current gender is copied into a local so that the request and
                // UpdateUserInfoConsumer get the same value.
                val gender = this.gender

                (presenter as UserDetailPresenter?)?.let { presenter ->
                    if (!NetworkUtils.isNetworkAvailable(presenter.context)) {
                        ToastUtil.showNetworkIssueToast()
                        return
                    }
                    // The icon is non-empty here because of the check above. The same six values
                    // go both to the request parameters and to the consumer that runs on
                    // subscribe.
                    ApiRetrofit.INSTANCE.API.requestUpdateUserInfo(
                            RequestParam.requestUpdateUserInfoParam(gender, icon!!, birth, name, sign, email),
                            RequestParamsUtil().getRequestParams(presenter.context))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(UpdateUserInfoConsumer(
                                    presenter,
                                    gender, icon!!, birth, name, sign, email
                            ))
                            .subscribe(
                                    UpdateUserInfoResponseConsumer(presenter),
                                    UpdateUserInfoErrorConsumer(presenter))
                            .also { disposable ->
                                presenter.compositeDisposable.add(disposable)
                            }
                }
            }

            // Opens a single-image picker with camera, crop and compression; the choice returns to
            // onActivityResult under PictureConfig.CHOOSE_REQUEST.
            R.id.mUserAvatarRl -> {
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .theme(R.style.picture_default_style)//主题样式
                        .maxSelectNum(1)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .selectionMode(PictureConfig.SINGLE)// 单选PictureConfig.SINGLE 多选 PictureConfig.MULTIPLE
                        .previewImage(true)// 是否可预览图片
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)
                        .enableCrop(true)// 是否裁剪
                        .setOutputCameraPath(FileUtil.getCameraPath())//自定义拍照保存路径
                        .compress(true)// 是否压缩
                        .cropCompressQuality(90)//裁剪压缩质量
                        .synOrAsy(true)//同步true或异步false 压缩
                        .compressSavePath(FileUtil.getLubanPath())//压缩图片保存地址
                        .glideOverride(160, 160)// glide 加载宽高
                        .isGif(false)//是否显示gif图片
                        .minimumCompressSize(600) // 小于多少kb的图片不压缩
                        .forResult(PictureConfig.CHOOSE_REQUEST) //结果回调onActivityResult code
            }

            R.id.mBindFbTv -> {
                // Starts Facebook login only when unbound. The SDK result comes back through
                // onActivityResult into fbCallbackManager, and then to FacebookLoginCallback.
                if (!fbBound) {
                    LoginManager.getInstance().logInWithReadPermissions(this, fbPermissions)
                }
            }
        }
    }

    /**
     * Gender and name are always written. The icon is written only when non-empty; birthday, sign
     * and email only when non-null. A missing value therefore keeps the older stored one.
     */
    override fun saveUserInfo(userInfo: UserInfo) {
        // 本地保存用户信息
        SpUtils.instance.put("sp_user_gender", userInfo.gender)
        SpUtils.instance.put("sp_user_name", userInfo.name)
        if (userInfo.icon.isNotEmpty()) {
            SpUtils.instance.put("sp_user_icon", userInfo.icon)
        }
        if (null != userInfo.birthday) {
            SpUtils.instance.put("sp_user_birthday", userInfo.birthday)
        }
        if (null != userInfo.sign) {
            SpUtils.instance.put("sp_user_sign", userInfo.sign)
        }
        if (null != userInfo.email) {
            SpUtils.instance.put("sp_user_email", userInfo.email)
        }

        // Posted after the writes, so any subscriber that reads these keys when the event arrives
        // finds the new values. The screen then closes.
        EventBus.getDefault().post(ResultState.ProfileSavedEvent())
        val finishModify = resources.getString(R.string.userDetail_finish_modify)
        ToastUtil.showNormalToast(finishModify)
        finish()
    }

    override fun showUpdateDialog() {
        updateDialog.show()
    }

    override fun hideUpdateDialog() {
        updateDialog.dismiss()
    }

    /**
     * 选择结果回调
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Every result goes to the Facebook callback manager first, so login results are handled
        // even though the branch below only checks for the picker request.
        fbCallbackManager.onActivityResult(requestCode, resultCode, intent)

        super.onActivityResult(requestCode, resultCode, intent)
        // Only the request code and a non-null intent are checked; with no intent, nothing is
        // uploaded and no preview appears.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && intent != null) {
            // 图片选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(intent)
            for (localMedia in selectList) {
                // The picker is limited to one image, so this loop runs once and avatarPath ends
                // up holding that single compressed file as a file URI (null without one).
                avatarPath = localMedia.compressPath?.let { Uri.fromFile(File(it)).toString() }
                (presenter as UserDetailPresenter?)?.let { presenter ->
                    val path = localMedia.compressPath
                    // With no network, the upload is skipped but the local preview below still
                    // loads.
                    if (!NetworkUtils.isNetworkAvailable(presenter.context)) {
                        ToastUtil.showNetworkIssueToast()
                    } else {
                        // 创建 RequestBody，用于封装构建RequestBody
                        var body: MultipartBody.Part? = null
                        // When the picker returns no compressed path, the body stays null and the
                        // upload call is still made; a multipart body with no part fails it with an
                        // error, handled by ThrowableHandlerConsumer.
                        if (path != null) {
                            val file = File(path)
                            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                            // MultipartBody.Part 的 partName 为 file
                            body = MultipartBody.Part.createFormData("file", file.name, requestFile)
                        }

                        // Upload results go to UploadIconResponseConsumer. Errors go to the shared
                        // ThrowableHandlerConsumer instead of a presenter-specific one.
                        ApiRetrofit.INSTANCE.API.uploadFile(body)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(UploadIconResponseConsumer(presenter), ThrowableHandlerConsumer)
                                .also { disposable ->
                                    presenter.compositeDisposable.add(disposable)

                                }
                    }
                }
                // The preview is loaded at once from the local file, whatever the upload outcome.
                avatarPath?.let {
                    GlideUtil.loadImageWithPlaceholder(this,
                            it,
                            R.drawable.icon_user_default,
                            mUserAvatarIv)
                }

            }
        }
    }

    override fun onMainEvent(event: ResultState.ResultEvent) {
        super.onMainEvent(event)
        // After the email is bound in BindEmailActivity, an EmailBoundEvent refreshes the displayed
        // email from preferences.
        if (event is ResultState.EmailBoundEvent) mEmailTv.text = SpUtils.instance.getString("sp_user_email")
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    /**
     * 生日选择监听
     */
    class BirthdayPickerListener(private val activity: EditUserInfoActivity) : OnTimeSelectListener {
        override fun onTimeSelect(date: Date, v: View?) {
            // The birthday is formatted as a four-digit year, then a two-digit month and a
            // two-digit day, joined by hyphens; it is the same text the update request sends.
            val birthday = SimpleDateFormat("yyyy-MM-dd").format(date)
            activity.mBirthTv.text = birthday
        }
    }

    companion object {

        /**
         * Turns the Graph profile into a FacebookLoginResultBean, stores it through SessionWriter
         * and sends it to the bind endpoint.
         */
        public fun parseFacebookProfile(activity: EditUserInfoActivity, profile: JSONObject?) {
            val picture = profile?.optJSONObject("picture")
            val data = picture?.optJSONObject("data")
            var pic = data?.optString("url")
            val id = profile?.optString("id")
            val name = profile?.optString("name")
            var email = profile?.optString("email")
            // When profile is null, every field reads as null; email and pic then take the
            // "unknown" text while id and name stay null.
            if (email == null) {
                email = activity.getString(R.string.userDetail_unknown)
            }
            if (pic == null) {
                pic = activity.getString(R.string.userDetail_unknown)
            }
            val loginResult = FacebookLoginResultBean(id, name, email, pic)
            // It is saved before the bind request goes out, so it is in place before
            // onFacebookBindSuccess reads SessionWriter.getFbName.
            SessionWriter.saveFacebookLogin(loginResult)
            val presenter = activity.presenter as UserDetailPresenter?
            presenter?.let {
                // BindFacebookConsumer runs on subscribe, and the server response goes to
                // HandleUserInfoResponseConsumer or HandleUserInfoErrorConsumer.
                ApiRetrofit.INSTANCE.API
                        .requestBindFacebook(
                                RequestParam.requestSendFbInfo(loginResult),
                                RequestParamsUtil().getRequestParams(it.context)
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(BindFacebookConsumer(presenter))
                        .subscribe(HandleUserInfoResponseConsumer(presenter),
                                HandleUserInfoErrorConsumer(presenter)).also {
                            disposable ->
                            it.compositeDisposable.add(disposable)
                        }
            }
            // The log line is written even when there is no presenter and no bind request was
            // sent.
            LogUtil.logError("get fb login result ----> $loginResult")
        }
    }
}
