/*
 * Wraps the user-app lookup as an Observable source that emits the whole list once and then
 * completes.
 */
package com.miritix.headline.mission.audit

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import android.content.Context
import com.miritix.headline.base.response.AppInfo
import com.miritix.headline.util.AppInfoUtil

internal class AppInfoSource(private val mContext: Context) : ObservableOnSubscribe<List<AppInfo>> {
    override fun subscribe(it: ObservableEmitter<List<AppInfo>>) {
        // This runs on the subscribing thread, and a throw here reaches the observer's onError
        // through Observable.create.
        val list = AppInfoUtil.getUserApps(mContext)
        it.onNext(list)
        it.onComplete()
    }
}
