package com.miritix.headline.http.base

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Holds the one OkHttp client that every request goes through.
 */
open class BaseApiRetrofit {

    /**
     * Connect, read and write each time out after 15 seconds.
     */
    val CLIENT: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()
}
