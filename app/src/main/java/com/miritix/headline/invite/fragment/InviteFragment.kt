/*
 * Lets the user type an invitation code once and submit it through InviteInfoPresenter, then locks
 * the form after a reward comes back. A boolean saved in SpUtils under "has_user_been_invited_key"
 * is read in initViews and written in showReward. InviteInfoFragment writes the same key, so
 * either screen can lock this one. The code field only becomes typeable after the user taps it.
 * That tap also enables the commit button, and the presenter's showReward callback ends the flow.
 */
package com.miritix.headline.invite.fragment

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.base.fragment.BaseFragment
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.invite.presenter.InviteInfoPresenter
import com.miritix.headline.invite.response.InviteInfo
import com.miritix.headline.invite.view.InviteView
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.ToastUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

class InviteFragment: BaseFragment(), View.OnClickListener, InviteView{

    /**
     * In-memory copy of the saved invited flag; while true, taps on the code field do nothing, and
     * it turns true once a reward arrives.
     */
    private var invited: Boolean = false

    private var loadingDialog: QMUITipDialog?= null

    override fun createPresenter(): BasePresenter<InviteView> = InviteInfoPresenter(context!!)

    override fun initViews() {
        getView()!!.findViewById<TextView>(R.id.mCommitTv).setOnClickListener(this)
        getView()!!.findViewById<EditText>(R.id.mCodeInput).setOnClickListener(this)

        // If an invite was saved earlier, the form opens already locked.
        invited = SpUtils.getInstance().getBoolean("has_user_been_invited_key", false)!!
        if (invited) {
            showInvitedState()
        }

        // Built last, so showLoading and hideLoading do nothing if the presenter calls them before
        // initViews has run.
        loadingDialog = QMUITipDialog.Builder(activity).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
    }

    override fun lazyLoad() {}

    override fun showLoading() {
        if (loadingDialog == null) return

        loadingDialog?.also {
            // The isShowing check means repeated showLoading calls leave the single dialog
            // showing; hideLoading mirrors this.
            if (!it.isShowing) it.show()
        }
    }

    override fun hideLoading() {
        if (loadingDialog == null) return

        loadingDialog?.also {
            if(it.isShowing) it.dismiss()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_invite

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.mCodeInput ->{
                // Typing is switched on only here: the field gets touch focus and the soft
                // keyboard, and the commit button is enabled at the same time.
                if (!invited) {
                    (view as EditText).apply {
                        isFocusableInTouchMode = true
                        requestFocus()
                    }

                    getView()!!.findViewById<TextView>(R.id.mCommitTv).isEnabled = true
                    val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(view, 0)
                }
            }
            R.id.mCommitTv ->{
                // Trimmed, so input made only of spaces counts as empty, shows a toast and sends
                // no request.
                val code = getView()!!.findViewById<EditText>(R.id.mCodeInput).text.toString().trim()
                if (code ==""){
                    ToastUtil.showNormalToastResource(R.string.invite_please_input_code)
                    return
                } else {
                    (presenter as InviteInfoPresenter?)?.inviteFriend(code)
                }
            }
            else ->{}
        }
    }

    override fun showInviteInfo(inviteInfo: InviteInfo) {}

    /**
     * Presenter callback after inviteFriend succeeds; with amount 50 the invite_successful format
     * string is filled with 50. The flag is saved so the form stays locked when the screen is
     * opened again.
     */
    override fun showReward(amount: Int) {
        invited = true
        showInvitedState()
        val string = getString(R.string.invite_successful)
        ToastUtil.showNormalToast(String.format(string, amount))
        SpUtils.getInstance().put("has_user_been_invited_key", true)
    }

    /**
     * Disables the button and the field, drops any pending keyboard composition and focus, and
     * swaps the hint to say the user was already invited.
     */
    private fun showInvitedState() {
        getView()!!.findViewById<TextView>(R.id.mCommitTv).isEnabled = false
        getView()!!.findViewById<EditText>(R.id.mCodeInput).apply {
            isEnabled = false
            isFocusableInTouchMode = false
            clearComposingText()
            clearFocus()
            hint = getString(R.string.invite_been_invited)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
