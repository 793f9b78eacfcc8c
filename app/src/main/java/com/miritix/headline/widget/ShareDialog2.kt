/*
 * Builds a bottom-anchored share sheet from a caller-supplied layout. The Builder collects the
 * layout, the cancel flags and the per-target callbacks. build then inflates the layout, styles
 * the window and connects the image, Facebook and other-platform views to their callbacks. Each
 * callback receives the dialog, so it can dismiss it or otherwise act on it.
 */
package com.miritix.headline.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.miritix.headline.R

class ShareDialog2(context: Context) : Dialog(context) {
    class Builder(private val context: Context) {
        /**
         * Must be set to a real layout resource before build, and that layout must contain the
         * three view ids build looks up.
         */
        var layoutRes = -1
        /**
         * Both flags default to false, so the sheet stays open on back press and on outside touch
         * unless they are enabled.
         */
        var cancelable = false
        var canceledOnTouchOutside = false
        /**
         * Each callback is optional; when one is null, its click does nothing.
         */
        internal var secondaryListener: ((ShareDialog2) -> Unit)? = null
        internal var thirdListener: ((ShareDialog2) -> Unit)? = null
        internal var fourthListener: ((ShareDialog2) -> Unit)? = null
        internal var facebookListener: ((ShareDialog2) -> Unit)? = null
        internal var otherPlatformListener: ((ShareDialog2) -> Unit)? = null
        internal var imageListener: ((ShareDialog2) -> Unit)? = null

        fun setFacebookListener(listener: (ShareDialog2) -> Unit): Builder {
            this.facebookListener = listener
            return this
        }

        fun setSecondaryListener(listener: (ShareDialog2) -> Unit): Builder {
            this.secondaryListener = listener
            return this
        }

        fun setThirdListener(listener: (ShareDialog2) -> Unit): Builder {
            this.thirdListener = listener
            return this
        }

        fun setFourthListener(listener: (ShareDialog2) -> Unit): Builder {
            this.fourthListener = listener
            return this
        }

        fun setOtherPlatformListener(listener: (ShareDialog2) -> Unit): Builder {
            this.otherPlatformListener = listener
            return this
        }

        fun setImageListener(listener: (ShareDialog2) -> Unit): Builder {
            this.imageListener = listener
            return this
        }

        fun build(): ShareDialog2 {
            // Inflated without a parent, so the root view's own layout params are not applied
            // here.
            val layout = LayoutInflater.from(context).inflate(layoutRes, null)
            return ShareDialog2(context).apply {
                setContentView(layout)
                setCancelable(cancelable)
                setCanceledOnTouchOutside(canceledOnTouchOutside)
                val mWindow = window
                // A transparent window background, bottom gravity and match-parent width make the
                // content span the bottom edge of the screen.
                mWindow?.setBackgroundDrawableResource(android.R.color.transparent)
                mWindow?.setGravity(Gravity.BOTTOM)
                val params = mWindow!!.attributes
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                mWindow.setWindowAnimations(R.style.share_animation)

                val imageView = this.findViewById<ImageView>(R.id.ivQRCodeEilger)
                val facebookTv = this.findViewById<TextView>(R.id.mFacebookTv)
                val otherPlatformTv = this.findViewById<TextView>(R.id.mOtherPlatformTv)

                imageView.setOnClickListener {
                    // Inside apply, this is the new dialog, so each callback gets the instance it
                    // can dismiss.
                    imageListener?.invoke(this)
                }

                facebookTv.setOnClickListener {
                    facebookListener?.invoke(this)
                }

                otherPlatformTv.setOnClickListener {
                    otherPlatformListener?.invoke(this)
                }

            }
        }
    }
}
