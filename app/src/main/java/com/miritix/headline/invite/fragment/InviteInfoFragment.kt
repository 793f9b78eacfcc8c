/*
 * Shows the user's own invite reward, success count and code, fetched when lazyLoad asks the
 * presenter, which answers through showInviteInfo. That callback also saves the server's disabled
 * value under the key InviteFragment reads, and keeps the share URL. Taps copy the code to the
 * clipboard, open a share sheet for that URL, or start ApprenticeActivity. Activity results go on
 * to ShareHelper so share flows started from the sheet can finish.
 */
package com.miritix.headline.invite.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.miritix.headline.R
import com.miritix.headline.base.fragment.BaseFragment
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.invite.activity.ApprenticeActivity
import com.miritix.headline.invite.dialog.ShareBottomDialog
import com.miritix.headline.invite.presenter.InviteInfoPresenter
import com.miritix.headline.invite.response.InviteInfo
import com.miritix.headline.invite.share.ShareHelper
import com.miritix.headline.invite.view.InviteView
import com.miritix.headline.util.SpUtils

class InviteInfoFragment : BaseFragment(), View.OnClickListener, InviteView{

    private var shareDialog: ShareBottomDialog ?=null
    /**
     * Stays null until showInviteInfo runs; until then, tapping invite-now does nothing.
     */
    private var shareUrl : String ?=null

    override fun createPresenter(): BasePresenter<InviteView> = InviteInfoPresenter(context!!)

    override fun initViews() {
        getView()!!.findViewById<TextView>(R.id.mInvitationCode).setOnClickListener(this)
        getView()!!.findViewById<TextView>(R.id.mInviteNowTv).setOnClickListener(this)
        getView()!!.findViewById<LinearLayout>(R.id.mInviteSuccessLl).setOnClickListener(this)
    }

    override fun lazyLoad() {
        (presenter as InviteInfoPresenter?)?.getInviteInfo()
    }

    override fun showLoading() {}

    override fun hideLoading() {}

    override fun getLayoutId(): Int = R.layout.fragment_invite_info

    override fun showInviteInfo(inviteInfo: InviteInfo) {
        getView()!!.findViewById<TextView>(R.id.mCommissionCoinTv).text = inviteInfo.inviteReward.toString()
        getView()!!.findViewById<TextView>(R.id.mInviteSuccessTv).text = inviteInfo.inviteNumber.toString()
        getView()!!.findViewById<TextView>(R.id.mInvitationCode).text = inviteInfo.inviteCoder
        // The disabled flag from the server overwrites the saved invited state that InviteFragment
        // uses to lock its form.
        SpUtils.getInstance().put("has_user_been_invited_key", inviteInfo.disabled)
        shareUrl = inviteInfo.shareUrl
    }

    override fun showReward(amount: Int) {}

    override fun onClick(view: View?) {
        when(view?.id){

            R.id.mInviteNowTv -> {
                if(null != shareUrl){
                    // A new dialog is built on each tap, with the URL received most recently.
                    shareDialog= ShareBottomDialog(requireActivity(),shareUrl!!,1)
                    shareDialog?.show()
                }
            }

            R.id.mInviteSuccessLl ->{
                val intent = Intent(requireContext(), ApprenticeActivity::class.java)
                startActivity(intent)
            }

            R.id.mInvitationCode ->{
                val cmb = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the code as currently shown, trimmed, as plain text labelled "text", then
                // confirms with a long toast.
                cmb.primaryClip = ClipData.newPlainText("text", getView()!!.findViewById<TextView>(R.id.mInvitationCode).text.toString().trim())
                Toast.makeText(context!!, R.string.invite_code_copied, Toast.LENGTH_LONG).show()
            }

            else -> {}
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed on after the base handling, whatever its request code.
        ShareHelper.handleActivityResult(requestCode,resultCode,data)
    }

}
