/*
 * Error callback for the collect request: casts the RxJava error to Throwable and hands it to
 * ExceptionUtils.handleException.
 */
package com.miritix.headline.video.presenter

import com.miritix.headline.http.exception.ExceptionUtils
import io.reactivex.functions.Consumer

internal object CollectErrorHandler : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(throwable: Any) {
        ExceptionUtils.handleException(throwable as Throwable)
    }
}
