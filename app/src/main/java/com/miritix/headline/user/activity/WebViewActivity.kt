/*
 * Shows a web page whose URL, toolbar title and close-button flag come from the launching intent,
 * normally one built by createIntent. onCreate sets up the toolbar, builds a WebView in code, adds
 * it to the frame and loads the URL. It then installs clients that keep every navigation inside
 * this WebView and drive the progress bar. The toolbar back icon and the hardware back key both
 * step back through the WebView history before closing the activity, so the webView field is state
 * shared by onCreate and onKeyDown.
 */
package com.miritix.headline.user.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.miritix.headline.R
import com.gyf.immersionbar.ImmersionBar

class WebViewActivity : AppCompatActivity() {
    /**
     * Read from the intent on first use only; a missing extra yields null here.
     */
    private val mUrl by lazy {
        intent.getStringExtra("url")
    }
    private val mTitle by lazy {
        intent.getStringExtra("title")
    }
    private val isShowCloseIv by lazy {
        intent.getBooleanExtra("isShowCloseIv",false)
    }

    /**
     * Null until onCreate builds the view, which is why both back handlers reach it through safe
     * calls.
     */
    private var webView: WebView? = null


    companion object {
        /**
         * The new-task flag lets callers start the page from a non-activity context. Clear-top
         * clears any activities above an instance already in the task.
         */
        fun createIntent(context: Context, title: String, url: String, isShowCloseIv: Boolean): Intent {
            return Intent(context, WebViewActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("url", url)
                    .putExtra("isShowCloseIv", isShowCloseIv)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
                .statusBarColor(R.color.status_bar)
                .init()
        setContentView(R.layout.activity_register)
        window.setFormat(PixelFormat.TRANSLUCENT)
        findViewById<TextView>(R.id.mToolbarTitle).text = mTitle

        if(isShowCloseIv){
            findViewById<ImageView>(R.id.mCloseIv).visibility = View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.mCloseIv).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.mBackIv).setOnClickListener {
            // The if/else yields Unit, so the elvis branch runs only while webView is still null.
            webView?.run {
                if (canGoBack())
                    goBack()
                else
                    finish()
            } ?: finish()
        }
        findViewById<ImageView>(R.id.mCloseIv).setOnClickListener {
            finish()
        }

        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        webView = WebView(this)
        webView!!.layoutParams = params

        findViewById<FrameLayout>(R.id.mRegisterFl).addView(webView)
        webView!!.loadUrl(mUrl)
        webView!!.webViewClient = object : WebViewClient() {
            // Loads every link in this same WebView and returns true so the navigation is not
            // handed to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view?.loadUrl(request?.url.toString())
                } else {
                    view?.loadUrl(request.toString())
                }
                return true
            }
        }
        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // At 100 the bar is filled and then hidden a second later. Any lower value shows
                // it again, so a later page load makes it reappear; for example, 40 shows the bar
                // at 40.
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.mProgress).progress = newProgress
                    findViewById<ProgressBar>(R.id.mProgress).postDelayed({
                        findViewById<ProgressBar>(R.id.mProgress).visibility = View.GONE
                    }, 1000)
                } else {
                    findViewById<ProgressBar>(R.id.mProgress).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.mProgress).progress = newProgress
                }
            }
        }
        // JavaScript, default HTTP caching, a wide viewport and zoom are turned on, with UTF-8
        // used when a page declares no encoding.
        val webSettings = webView!!.settings
        webSettings.setAppCacheEnabled(true)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.javaScriptEnabled = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.useWideViewPort = true
        webSettings.setSupportZoom(true)
        webSettings.defaultTextEncodingName = "UTF-8"
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key walks the WebView history first and falls through to the
        // default close when there is nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webView?.run {
                if (canGoBack()) {
                    goBack()
                    // Returning true consumes the key so the activity stays open; otherwise the
                    // key goes to the default handling.
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
