package com.miritix.headline.widget

import android.app.Dialog
import android.content.Context
import android.view.View

class ChoiceDialog(context: Context) : Dialog(context) {

    /**
     * Only holds settings and click handlers; it has no build step, so callers create the dialog
     * and attach the listeners themselves.
     */
    class Builder constructor(val context:Context){

        var layoutResId:Int = -1

        var cancelable:Boolean = false
        var canceledOnTouchOutside:Boolean = false

        var firstListener:((dialog:ChoiceDialog)->Unit)? = null
        var secondListener:((dialog:ChoiceDialog)->Unit)? = null
        var thirdListener:((dialog:ChoiceDialog)->Unit)? = null

        /**
         * The listener is read from the builder at click time, so a listener assigned after
         * attaching still takes effect, and a null one makes the tap do nothing.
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
