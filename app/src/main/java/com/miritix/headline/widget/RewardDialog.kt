/*
 * Shows a reward dialog with a title, body, highlight text, remark and action button, plus a close
 * image. A Builder gathers the layout, the texts, the cancel flags and two handlers. Its build()
 * inflates the layout, makes the window background transparent, fills the five text views, and
 * wires the close image and the action text to the handlers. Both handlers receive the dialog, and
 * the click listeners read them from the builder only when tapped.
 */
package com.miritix.headline.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.miritix.headline.R

class RewardDialog(context: Context) : Dialog(context) {

    class Builder constructor(private val context:Context){

        /**
         * Set this to a real layout before build(), because -1 is passed straight to inflate. The
         * layout must contain all six view ids looked up there.
         */
        private var layoutResId:Int = -1

        private var titleText:String? = null
        private var contentText:String? = null
        private var highlightText:String? = null
        /**
         * Set through setRemarkText, like the other texts.
         */
        private var remarkText:String? = null
        private var actionText:String? = null

        /**
         * Both flags default to false, so back presses and outside taps leave the dialog open, and
         * closing it rests on a handler calling dismiss().
         */
        private var cancelable:Boolean = false
        private var canceledOnTouchOutside:Boolean = false

        private var receiveListener:((dialog:RewardDialog)->Unit)? = null
        private var closeListener:((dialog:RewardDialog)->Unit)? = null

        fun setLayoutResId(id:Int): Builder {
            this.layoutResId = id
            return this
        }

        fun setCancelable(value:Boolean): Builder {
            this.cancelable = value
            return this
        }

        fun setCanceledOnTouchOutside(value:Boolean): Builder {
            this.canceledOnTouchOutside = value
            return this
        }

        fun setRemarkText(content:String): Builder {
            this.remarkText = content
            return this
        }

        fun setTitle(content:String): Builder {
            this.titleText = content
            return this
        }

        fun setContent(content:String): Builder {
            this.contentText = content
            return this
        }

        fun setHighlight(content:String): Builder {
            this.highlightText = content
            return this
        }

        fun setAction(content:String): Builder {
            this.actionText = content
            return this
        }

        /**
         * 颁发奖励
         */
        fun setReceiveListener(listener:(dialog:RewardDialog)->Unit): Builder {
            receiveListener = listener
            return this
        }

        /**
         * 关闭弹窗
         */
        fun setCloseListener(listener:(dialog:RewardDialog)->Unit): Builder {
            closeListener = listener
            return this
        }

        fun build():RewardDialog{
            // Inflating with a null parent drops the root view's layout_ attributes before the
            // view is handed to the dialog.
            val view = LayoutInflater.from(context).inflate(layoutResId,null)
            val dialog = RewardDialog(context)
            dialog.setContentView(view)
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            // Clearing the default window background lets the layout's own background show instead
            // of the platform dialog frame.
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            val mCloseDialogImageView = dialog.findViewById<ImageView>(R.id.mCloseDialogImageView)
            val mRewardDialogTittleTv = dialog.findViewById<TextView>(R.id.mRewardDialogTittleTv)
            val mRewardDialogContentTv = dialog.findViewById<TextView>(R.id.mRewardDialogContentTv)
            val mOpenBoxRewardTv = dialog.findViewById<TextView>(R.id.mOpenBoxRewardTv)
            val mRewardDialogRemarkTv = dialog.findViewById<TextView>(R.id.mRewardDialogRemarkTv)
            val mReceiveRewardTv = dialog.findViewById<TextView>(R.id.mReceiveRewardTv)
            // Any text left unset stays null, and a TextView shows null as empty text, so that
            // field is simply blank.
            mRewardDialogTittleTv.text = titleText
            mRewardDialogContentTv.text = contentText
            mOpenBoxRewardTv.text = highlightText
            mRewardDialogRemarkTv.text = remarkText
            mReceiveRewardTv.text = actionText
            // Neither listener dismisses the dialog by itself, and a null handler leaves the tap
            // with no effect.
            mCloseDialogImageView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    closeListener?.invoke(dialog)
                }
            })
            mReceiveRewardTv.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    receiveListener?.invoke(dialog)
                }
            })
            return dialog
        }


    }

}
