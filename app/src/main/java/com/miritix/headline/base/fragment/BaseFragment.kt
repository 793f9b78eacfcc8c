/*
 * Base class for fragments that inflate a layout, create and attach a presenter in onCreate, and
 * call lazyLoad at most once. The load waits until the user-visible hint is true and
 * onActivityCreated has run. Both of those callbacks set a flag and then call loadIfReady, so they
 * may arrive in either order. onDestroy detaches the presenter, disposes the disposable set and
 * unregisters from EventBus. Subclasses opt in to EventBus through useEventBus.
 */
package com.miritix.headline.base.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.config.state.ResultState.ResultEvent
import com.miritix.headline.util.LogUtil
import com.squareup.leakcanary.LeakCanary
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment : Fragment() {

    private val TAG by lazy {
        javaClass.simpleName
    }

    private val mDisposable by lazy { CompositeDisposable() }

    @JvmField
    var presenter: BasePresenter<*>? = null
    private var visible: Boolean = false
    private var activityCreated: Boolean = false
    /**
     * This flag is never reset, so a single instance loads only once, even if it is hidden and
     * shown again.
     */
    private var loaded: Boolean = false
    private var mActivity: FragmentActivity? = null

    /**
     * If the hint arrives before onActivityCreated, loadIfReady returns early and the later
     * onActivityCreated call performs the load.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            visible = true
            loadIfReady()
        } else {
            visible = false
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mActivity = context as FragmentActivity?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.logMessage("BaseFragment on create")
        super.onCreate(savedInstanceState)
        // This falls back to the host activity when onAttach left the field null.
        if (mActivity == null) {
            mActivity = activity
        }
        // The unchecked cast lets attachView take this fragment whatever the presenter's type
        // argument is; a null presenter skips attaching.
        presenter = createPresenter()
        (presenter as BasePresenter<Any>?)?.attachView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initViews runs before activityCreated becomes true, so the views exist whenever lazyLoad
        // runs.
        initViews()
        // The isRegistered check avoids registering the same instance twice, which EventBus
        // rejects.
        if (useEventBus() && !EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        activityCreated = true
        loadIfReady()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
        mDisposable.dispose()
        LeakCanary.installedRefWatcher()
        // Registration depends on useEventBus, so unregister only when this instance was
        // registered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    // Loads once, after the fragment is both visible and its activity is created
    private fun loadIfReady() {
        if (!loaded && visible && activityCreated) {
            lazyLoad()
            loaded = true
        }
    }

    /**
     * This is called on the first moment both visible and activityCreated are true.
     */
    abstract fun lazyLoad()

    abstract fun createPresenter(): BasePresenter<*>?

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    /**
     * Return true to have onActivityCreated register this fragment so that onMainEvent receives
     * events.
     */
    open fun useEventBus(): Boolean {
        return false
    }

    /**
     * Empty by default; it is only delivered, on the main thread, while the fragment is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMainEvent(event: ResultEvent) {

    }

}
