/*
 * Shows the about screen: a toolbar whose back arrow closes the activity, a version line made of
 * the app name and the installed version name, and two rows that each open WebViewActivity with a
 * title and a fixed address. It loads no data.
 */
package com.miritix.headline.user.activity

import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.user.presenter.MessagePresenter
import com.miritix.headline.util.DeviceInfoUtil
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {


    override fun createPresenter(): BasePresenter<*> {
        return MessagePresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun loadData() {
    }

    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        // The name and the version are joined with no separator, so any spacing between them has
        // to come from the string resource.
        mVersionTv.text = resources.getString(R.string.common_app_name) + DeviceInfoUtil.getAppVersionName(this)
        mUserProtocolTv.setOnClickListener {
            val title = getString(R.string.user_protocol_ace)
            val urlAddress = "https://web.example/eula"
            // The same final false argument goes to createIntent for both rows, so the two pages
            // open the same way.
            startActivity(WebViewActivity.createIntent(this, title, urlAddress, false))
        }

        mUserPrivacy.setOnClickListener {
            val title = getString(R.string.user_privacy)
            val urlAddress = "https://web.example/privacyProtection"
            startActivity(WebViewActivity.createIntent(this, title, urlAddress, false))
        }
    }
}
