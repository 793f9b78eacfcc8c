/*
 * Disposes the recommend-video subscription at subscribe time when the params for videoId are
 * empty; kind 2 matches the value the presenter used to build the request.
 */
package com.miritix.headline.video.presenter

import com.miritix.headline.http.RequestParam
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class RecommendParamGuard(private val videoId: String) : Consumer<Any> {
    private val kind: Int = 2

    @Throws(Exception::class)
    override fun accept(disposable: Any) {
        if (RequestParam.requestRecommendVideoParam(videoId, kind).isEmpty()) {
            (disposable as Disposable).dispose()
        }
    }
}
