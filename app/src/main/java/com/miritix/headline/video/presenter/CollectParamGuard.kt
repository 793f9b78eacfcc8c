/*
 * Runs when the collect request is subscribed and disposes that subscription if the collect params
 * rebuilt from type and entityId are empty, so no result is handled.
 */
package com.miritix.headline.video.presenter

import com.miritix.headline.http.RequestParam
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class CollectParamGuard(private val type: Int, private val entityId: String) : Consumer<Any> {
    private val kind: Int = 2

    @Throws(Exception::class)
    override fun accept(disposable: Any) {
        if (RequestParam.requestCollectedParam(type, entityId, kind).isEmpty()) {
            (disposable as Disposable).dispose()
        }
    }
}
