/*
 * Base activity that fixes the setup and teardown order for screens. onCreate adds the activity to
 * AppManager's stack, creates and attaches a presenter, sets the layout, optionally registers with
 * EventBus, styles the status bar, then calls initViews and loadData. onDestroy reverses this by
 * disposing subscriptions, detaching the presenter and removing the activity from the stack.
 * Subclasses supply the layout, presenter and data loading, and get a throttled click helper.
 */
package com.miritix.headline.base.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import com.miritix.headline.R
import com.miritix.headline.application.AppManager
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.config.state.ResultState
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

/**
 * BaseActivity
 */
abstract class BaseActivity : AppCompatActivity() {
    var presenter: BasePresenter<*>? = null
    private var decorView: ViewGroup? = null
    private var contentView: View? = null
    abstract fun initViews()
    abstract fun loadData()
    abstract fun getLayoutId(): Int
    abstract fun createPresenter(): BasePresenter<*>?
    private var velocityTracker: VelocityTracker? = null
    // Dialog缓存标记
    private val loadingDialogFlag = "flag_loading_dialog"

    protected val disposables = CompositeDisposable()


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        AppManager.instance.activityStack.add(this)
        presenter = createPresenter()
        (presenter as BasePresenter<Any>?)?.attachView(this)
        setContentView(getLayoutId())
        // Only subclasses overriding isEventBusEnabled to return true are registered; the
        // isRegistered check avoids EventBus throwing on a second register.
        if (isEventBusEnabled()) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }

        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .init()
        // initViews runs after setContentView so views can be looked up, and before loadData.
        initViews()
        loadData()
        decorView = window.decorView as ViewGroup
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause so Umeng session tracking sees each resume and pause.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        // Detaching also disposes the presenter's own subscriptions.
        presenter?.detachView()
        velocityTracker?.apply {
            recycle()
            velocityTracker = null
        }
        AppManager.instance.activityStack.apply {
            // Inside apply, remove acts on the activity stack; the stack has no finish, so
            // finish is this activity's own.
            finish()
            remove(this@BaseActivity)
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    open fun isEventBusEnabled(): Boolean = false

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(event)
    }

    override fun finish() {
        contentView?.setX(0f)
        super.finish()
    }


    /**
     * 按钮点击防抖
     */
    companion object {
        fun View.bindClick() : Observable<View> {
            // The click listener is set only when the Observable is subscribed; throttleFirst
            // passes the first click and drops others for one second, so clicks at 0, 400 and 1200
            // ms emit at 0 and 1200.
            return Observable.create<View> { emitter ->
                setOnClickListener {
                    emitter.onNext(it)
                }
            }.throttleFirst(1000, TimeUnit.MILLISECONDS)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMainEvent(event : ResultState.ResultEvent) {
    }
}
