/*
 * Shows a forced-update dialog whose only action opens updateUrl through UrlOpener. The tap does
 * not dismiss the dialog, and loadData does nothing.
 */
package com.miritix.headline.splash.update

import android.content.Context
import com.miritix.headline.R
import com.miritix.headline.base.dialog.BaseDialog
import com.miritix.headline.util.UrlOpener
import kotlinx.android.synthetic.main.dialog_force_update.*

class ForceUpdateDialog(context: Context, private val updateUrl: String) : BaseDialog(context, R.style.dialog_cancel_focus) {

    override fun getLayoutId():Int = R.layout.dialog_force_update

    override fun initViews() {
        mUpdateNowTv.setOnClickListener{
            UrlOpener.openUrl(context, updateUrl)
        }
    }
    override fun loadData() {}
}
