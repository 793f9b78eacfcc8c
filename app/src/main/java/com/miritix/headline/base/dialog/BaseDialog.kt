/*
 * Base dialog that sets its layout in the constructor, builds views in onCreate and calls loadData
 * on every onStart, so each show reloads. show adjusts the window type for non-Activity contexts
 * and swallows failures. Subclasses may subscribe to EventBus, and any registration is dropped on
 * dismiss.
 */
package com.miritix.headline.base.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.WindowManager
import com.miritix.headline.config.state.ResultState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * dialog基类
 */
abstract class BaseDialog : Dialog{

    /**
     * getLayoutId runs from the constructor, before subclass properties are initialised, so it
     * must not read them.
     */
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        attachLayout(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    override fun onStart() {
        super.onStart()
        loadData()
    }

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    abstract fun loadData()

    override fun show() {
        var context : Context? = this.context
        // Only one ContextThemeWrapper layer is unwrapped; any non-Activity result gets the
        // keyguard dialog window type.
        if (context is ContextThemeWrapper) {
            context = context.baseContext
        }
        if (context !is Activity) {
            window!!.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG)
        }
        // Exceptions from showing are printed and swallowed, so the dialog simply does not appear.
        try {
            super.show()
        } catch(e : Exception) {
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        super.dismiss()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    open fun attachLayout(context: Context) {
        setContentView(getLayoutId())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMainEvent(eventBus: ResultState.ResultEvent) {

    }
}
