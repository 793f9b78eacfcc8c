/*
 * Provides a menu screen with a white status bar and dark status icons, where onClick routes each
 * of five views by id. The play and sign-in buttons open two task activities. Both check buttons
 * open AuditRecordActivity, passing false for the current records and true for the old ones. The
 * back icon finishes the activity.
 */
package com.miritix.headline.mission.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.miritix.headline.R
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_private_task.*

class PrivateTaskActivity : AppCompatActivity(), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_private_task)
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .init()
        // All five views share this activity as their listener, so onClick tells them apart by id.
        mPlayBtn.setOnClickListener(this)
        mSignInBtn.setOnClickListener(this)
        mCheckBtn.setOnClickListener(this)
        mCheckOldBtn.setOnClickListener(this)
        mBackIv.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view or an unlisted id matches no branch and does nothing.
        when(v?.id){
            R.id.mPlayBtn->{
                startActivity(Intent(this, ETaskDayOneActivity::class.java))
            }
            R.id.mSignInBtn->{
                startActivity(Intent(this,FollowUpSignInActivity::class.java))
            }
            R.id.mCheckBtn->{
                startActivity(AuditRecordActivity.createIntent(this, false))
            }
            R.id.mCheckOldBtn->{
                startActivity(AuditRecordActivity.createIntent(this, true))
            }
            R.id.mBackIv->{
                finish()
            }
        }
    }
}
