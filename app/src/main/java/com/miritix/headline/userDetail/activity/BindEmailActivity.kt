/*
 * Lets the user bind an email address in two steps: request a verification code, then submit the
 * code with the email and a session id. onClick checks the input and builds each Rx request.
 * BindEmailPresenter's consumers show and hide the two loading dialogs and call back into
 * onCodeSent or onEmailBound. onCodeSent stores the session id that the bind step later reads from
 * SpUtils, and starts a Timer whose CountdownTask locks the code button until the code's duration
 * runs out. The stored email decides which of the two panels is shown, both on load and after a
 * successful bind.
 */
package com.miritix.headline.userDetail.activity

import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.userDetail.presenter.BindEmailPresenter
import com.miritix.headline.userDetail.response.VerifyCodeData
import com.miritix.headline.userDetail.verify.VerifyListener
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.TimeFormatUtil
import com.miritix.headline.util.ToastUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_bind_email.*
import org.greenrobot.eventbus.EventBus
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

class BindEmailActivity : BaseActivity(), View.OnClickListener, VerifyListener {

    /**
     * Both timer and timerTask are replaced on each code send, and cancelled when the countdown
     * reaches zero or the activity is destroyed.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Seconds left before the code button is clickable again; it is set from the server's duration
     * in onCodeSent and lowered by one on each CountdownTask tick.
     */
    private var countdown: Int = 0//验证码的有效时长(秒数)
    private lateinit var mSendingDialog: QMUITipDialog   //正在请求验证码对话框
    private lateinit var mBindingDialog: QMUITipDialog   //正在绑定邮箱对话框
    private lateinit var mCodeTv: TextView

    override fun createPresenter(): BasePresenter<*> = BindEmailPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_bind_email

    /**
     * A missing or empty stored email shows the input panel; otherwise the already-bound panel
     * shows that email. Both dialogs are built here, and they must exist before any request
     * starts, because showSendingDialog, showBindingDialog and hideDialogs use them directly.
     */
    override fun loadData() {
        val email = SpUtils.getInstance().getString("sp_user_email")
        if (email.isNullOrEmpty()) {
            mBindEmailLl.visibility = View.VISIBLE
            mHadBindLl.visibility = View.GONE
        } else {
            mBindEmailLl.visibility = View.GONE
            mHadBindLl.visibility = View.VISIBLE
            mHadBindEmailTv.text = email
        }
        mSendingDialog = QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(resources.getString(R.string.userDetail_sending_verify_code))
            .create()
        mBindingDialog = QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(resources.getString(R.string.userDetail_binding_email))
            .create()
    }

    override fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = ""
            toolbar.setNavigationOnClickListener {
                // Posts the event only when an email is stored, so listeners refresh only
                // after a bind has succeeded.
                val email = SpUtils.getInstance().getString("sp_user_email")
                if (!email.isNullOrEmpty()) {
                    //已绑定邮箱成功后：EventBus发送空消息
                    EventBus.getDefault().post(ResultState.EmailBoundEvent())
                }
                finish()
            }
        }
        // The field keeps this view because CountdownTask updates it on every timer tick.
        mCodeTv = findViewById(R.id.mGetVerifyCodeTv)
        mCodeTv.setOnClickListener(this)
        mBindEmailBtn.setOnClickListener(this)
        mEmailEt.setOnClickListener(this)
        mCleanEmailIv.setOnClickListener(this)
        mCleanCodeIv.setOnClickListener(this)
        mChangeEmailTv.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mGetVerifyCodeTv   //获取验证码
            -> {
                // The email is trimmed before every check, so spaces around it neither fail the
                // pattern nor count toward the length limit.
                val inputedEmail = mEmailEt.text.toString().trim()
                if (TextUtils.isEmpty(inputedEmail)) {
                    ToastUtil.showNormalToastResource(R.string.userDetail_please_input_email)
                    return
                }
                //  校验输入的邮箱格式
                val pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")
                if (inputedEmail.isEmpty() || !pattern.matcher(inputedEmail).matches()) {
                    ToastUtil.showNormalToastResource(R.string.userDetail_error_email)
                    return
                }
                // An address that matches the pattern is still rejected above 31 characters; for
                // example, a 32-character address gets the same invalid-email toast.
                if (inputedEmail.length > 31) {
                    ToastUtil.showNormalToastResource(R.string.userDetail_error_email)
                    return
                }
                //  发送验证码到指定邮箱
                (presenter as BindEmailPresenter?)?.apply {
                    val disposable = ApiRetrofit.INSTANCE.API
                        .requestVerifyCode(
                            RequestParam.requestVerifyCodeParam(inputedEmail),
                            RequestParamsUtil.getRequestParams(this.context)
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(
                            BindEmailPresenter.RequestCodeConsumer(
                                this,
                                inputedEmail
                            )
                        )
                        .subscribe(
                            BindEmailPresenter.VerifyCodeResponseConsumer(this),
                            BindEmailPresenter.VerifyCodeErrorConsumer(this)
                        )
                    // The subscription is kept in compositeDisposable so it can be disposed
                    // together with the others held there.
                    compositeDisposable.add(disposable)
                }
            }
            // Shows the input panel again; the stored email stays as it is until a new bind
            // succeeds.
            R.id.mChangeEmailTv //显示绑定邮箱信息的界面
            -> {
                mBindEmailLl.visibility = View.VISIBLE
                mHadBindLl.visibility = View.GONE
            }
            R.id.mBindEmailBtn  //绑定邮箱
            -> {
                val email = mEmailEt.text.toString().trim()
                val code = mVerifyCodeEt.text.toString().trim()
                // This is the session id that onCodeSent saved, so binding needs an earlier
                // successful code request.
                val sessionId = SpUtils.getInstance().getString("session_id")
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showNormalToastResource(R.string.userDetail_please_input_email)
                    mEmailEt.requestFocus()
                    return
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showNormalToastResource(R.string.userDetail_please_input_verify_code)
                    mVerifyCodeEt.requestFocus()
                    return
                }
                // Without a session id the tap is ignored, and no toast is shown.
                if (sessionId.isNullOrEmpty()) {
                    return
                }
                (presenter as BindEmailPresenter?)?.apply {
                    // The code is sent as an Int, so the text is parsed with toInt(). The same
                    // values are given to VerifyEmailConsumer, which rebuilds the parameters to
                    // decide whether to show the binding dialog.
                    val disposable = ApiRetrofit.INSTANCE.API
                        .requestVerifyEmail(
                            RequestParam.requestVerifyEmailParam(
                                email,
                                sessionId!!,
                                code.toInt()
                            ),
                            RequestParamsUtil.getRequestParams(context)
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(
                            BindEmailPresenter.VerifyEmailConsumer(
                                this,
                                email,
                                sessionId!!,
                                code.toInt()
                            )
                        )
                        .subscribe(
                            BindEmailPresenter.VerifyEmailResponseConsumer(this),
                            BindEmailPresenter.VerifyEmailErrorConsumer(this)
                        )
                    compositeDisposable.add(disposable)
                }
            }
            R.id.mEmailEt   //显示输入框的光标
            -> mEmailEt.isCursorVisible = true
            R.id.mCleanEmailIv  //清除输入框内容
            -> mEmailEt.setText("")
            R.id.mCleanCodeIv   //清除输入框内容
            -> mVerifyCodeEt.setText("")
        }
    }

    /**
     * Called by VerifyCodeResponseConsumer when the server returns code 1. With a duration of 60,
     * the first tick after one second shows formatSeconds(60) and the sixtieth shows
     * formatSeconds(1) before the button is restored, so the button stays locked for about 60
     * seconds.
     */
    override fun onCodeSent(verifyInfo: VerifyCodeData) {
        val duration = verifyInfo.duration  //验证码的持续时长
        val sessionId = verifyInfo.sessionId
        SpUtils.getInstance().putString("session_id", sessionId)
        countdown = duration
        // A fresh Timer is made on each send; a second send can come back before the first tick
        // makes the button unclickable, so the previous countdown is cancelled first.
        timer?.cancel()
        timer = Timer()
        timerTask = CountdownTask()
        timer!!.schedule(timerTask, 1000, 1000)
    }

    /**
     * The email here comes from the server response. Storing it makes loadData show the bound
     * panel next time, and makes the toolbar's back action post EmailBoundEvent.
     */
    override fun onEmailBound(email: String) {
        ToastUtil.showNormalToastResource(R.string.userDetail_bind_email_success)
        mBindEmailLl.visibility = View.GONE
        mHadBindLl.visibility = View.VISIBLE
        mHadBindEmailTv.text = email
        val spUtils = SpUtils.getInstance()
        spUtils.putString("sp_user_email", email)
    }

    override fun showSendingDialog() {
        mSendingDialog.show()
    }

    override fun showBindingDialog() {
        mBindingDialog.show()
    }

    /**
     * Dismisses both dialogs, since each presenter callback calls this without knowing which one
     * is showing.
     */
    override fun hideDialogs() {
        mSendingDialog.dismiss()
        mBindingDialog.dismiss()
    }

    /**
     * Runs on the Timer's background thread, so every view change is posted with runOnUiThread.
     * The stop check tests for equality with zero, so it only fires when the starting duration is
     * at least 1.
     */
    inner class CountdownTask : TimerTask() {

        inner class CountdownUpdater : Runnable {
            override fun run() {
                mCodeTv.text = TimeFormatUtil.formatSeconds(countdown)
                mCodeTv.isClickable = false
            }
        }

        override fun run() {
            runOnUiThread(CountdownUpdater())
            countdown--
            if (countdown == 0) {
                // 在主线程中恢复，且排在已提交的倒计时刷新之后
                runOnUiThread {
                    mCodeTv.isClickable = true
                    mCodeTv.text = resources.getString(R.string.userDetail_get_verify_code)
                }
                // Cancelling stops further ticks of the timer and task set by the latest
                // onCodeSent.
                timer!!.cancel()
                timerTask!!.cancel()
            }
        }
    }

    /**
     * Cancels any running countdown so that no tick posts updates to mCodeTv after the activity is
     * gone, and resets the count.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        timer = null
        timerTask?.cancel()
        timerTask = null
        countdown = 0
    }
}
