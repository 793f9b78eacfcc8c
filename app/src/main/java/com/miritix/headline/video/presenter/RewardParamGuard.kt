/*
 * Disposes the reward subscription at subscribe time when the reward params for videoId are empty;
 * kind 2 matches the presenter's value.
 */
package com.miritix.headline.video.presenter

import com.miritix.headline.http.RequestParam
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class RewardParamGuard(private val videoId: String) : Consumer<Any> {
    private val kind: Int = 2

    @Throws(Exception::class)
    override fun accept(disposable: Any) {
        if (RequestParam.requestRewardParam(videoId, kind).isEmpty()) {
            (disposable as Disposable).dispose()
        }
    }
}
