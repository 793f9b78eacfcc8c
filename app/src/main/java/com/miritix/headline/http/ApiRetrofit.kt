/*
 * Builds one shared Retrofit proxy for Api: the nested holder creates a single ApiRetrofit,
 * INSTANCE exposes it, and API configures Retrofit once with the inherited CLIENT, base URL,
 * RxJava2 call adapter and converters.
 */
package com.miritix.headline.http

import com.miritix.headline.config.UrlConfig
import com.miritix.headline.http.base.BaseApiRetrofit
import com.google.gson.GsonBuilder

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ApiRetrofit : BaseApiRetrofit() {

    private object InstanceHolder {
        val instance = ApiRetrofit()
    }

    companion object {
        val INSTANCE: ApiRetrofit by lazy { InstanceHolder.instance }
    }

    /**
     * Built on first access under lazy's default lock, so UrlConfig.baseUrl is read only once. The
     * lenient Gson accepts some malformed JSON instead of failing.
     */
    val API: Api by lazy {
        val gson = GsonBuilder()
            .setLenient()
            .create()
        Retrofit.Builder()
            .baseUrl(UrlConfig.baseUrl)
            .client(CLIENT)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())         //返回数据用String
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(Api::class.java)
    }
}
