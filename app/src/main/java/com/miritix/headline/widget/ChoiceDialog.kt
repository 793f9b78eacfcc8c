/*
 * Shows a dialog with three tappable choices, each forwarding to a handler supplied by the caller.
 * The nested Builder collects the layout, the cancel flags and the three handlers. Its build()
 * creates the dialog and wires each choice view to a small listener class that holds both the
 * builder and the dialog. Handlers are read from the builder when a choice is clicked, not copied
 * when the dialog is built.
 */
package com.miritix.headline.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import com.miritix.headline.R

class ChoiceDialog(context: Context) : Dialog(context) {

    /**
     * Holds the settings and click handlers; build() makes the dialog and attaches the listeners.
     */
    class Builder constructor(val context:Context){

        /**
         * Set this to a real layout before build(), because the default of -1 names no resource.
         * The layout must also contain all three choice ids, or attaching a listener fails.
         */
        var layoutResId:Int = -1

        /**
         * Both flags default to false, so back presses and outside taps leave the dialog open, and
         * closing it rests on a handler calling dismiss().
         */
        var cancelable:Boolean = false
        var canceledOnTouchOutside:Boolean = false

        /**
         * Each handler receives the dialog so it can dismiss it. A null handler makes its click do
         * nothing.
         */
        var firstListener:((dialog:ChoiceDialog)->Unit)? = null
        var secondListener:((dialog:ChoiceDialog)->Unit)? = null
        var thirdListener:((dialog:ChoiceDialog)->Unit)? = null

        fun layoutResId(id: Int): Builder { layoutResId = id; return this }
        fun cancelable(value: Boolean): Builder { cancelable = value; return this }
        fun canceledOnTouchOutside(value: Boolean): Builder { canceledOnTouchOutside = value; return this }
        fun firstListener(listener: (dialog: ChoiceDialog) -> Unit): Builder { firstListener = listener; return this }
        fun secondListener(listener: (dialog: ChoiceDialog) -> Unit): Builder { secondListener = listener; return this }
        fun thirdListener(listener: (dialog: ChoiceDialog) -> Unit): Builder { thirdListener = listener; return this }

        /** The layout's three choices are mChoiceFirstTv, mChoiceSecondTv and mChoiceThirdTv. */
        fun build(): ChoiceDialog {
            val dialog = ChoiceDialog(context)
            dialog.setContentView(layoutResId)
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            dialog.findViewById<View>(R.id.mChoiceFirstTv).setOnClickListener(FirstClickListener(this, dialog))
            dialog.findViewById<View>(R.id.mChoiceSecondTv).setOnClickListener(SecondClickListener(this, dialog))
            dialog.findViewById<View>(R.id.mChoiceThirdTv).setOnClickListener(ThirdClickListener(this, dialog))
            return dialog
        }

        /**
         * Reads builder.secondListener at click time, so assigning a new handler on the builder
         * after build() still changes what the tap does.
         */
        class SecondClickListener(private val builder: Builder,private val dialog:ChoiceDialog):View.OnClickListener{
            override fun onClick(v: View?) {
                builder.secondListener?.invoke(dialog)
            }

        }

        class FirstClickListener(private val builder: Builder,private val dialog:ChoiceDialog):View.OnClickListener{
            override fun onClick(v: View?) {
                builder.firstListener?.invoke(dialog)
            }

        }

        class ThirdClickListener(private val builder: Builder,private val dialog:ChoiceDialog):View.OnClickListener{
            override fun onClick(v: View?) {
                builder.thirdListener?.invoke(dialog)
            }

        }

    }


}
