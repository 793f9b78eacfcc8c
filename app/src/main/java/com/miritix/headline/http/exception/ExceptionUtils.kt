package com.miritix.headline.http.exception

import com.miritix.headline.R
import com.miritix.headline.util.LogUtil
import com.miritix.headline.util.ToastUtil
import retrofit2.HttpException
import java.io.IOException

/**
 * A failed request: no connection gets the network toast, anything else the server-error one.
 */
object ExceptionUtils {

    @JvmStatic
    fun handleException(e: Throwable) {
        LogUtil.logError("request failed: $e")
        // Only I/O failures count as network trouble. HTTP error responses and any other throwable
        // get the server-error toast.
        if (e is IOException && e !is HttpException) {
            ToastUtil.showNetworkIssueToast()
        } else {
            ToastUtil.showNormalToastResource(R.string.common_server_error_tyr_later)
        }
    }
}
