/*
 * Checks the app's Retrofit API against the local test backend under Robolectric. Device auth must
 * return code 1 and a token. A client aimed at a second backend with a different key must get a
 * refusal with no data. The share call must go out as POST, and the jwt header must follow the
 * token stored in user prefs. The class setup reads TestBackend.baseUrl so that TestBackend exists
 * before Robolectric builds the application.
 */
package com.miritix.headline.http

import android.app.Application
import com.miritix.headline.TestBackend
import com.miritix.headline.config.prefs.UserPrefs
import com.miritix.headline.server.BackendServer
import com.miritix.headline.user.response.UserResponse
import com.miritix.headline.util.RequestParamsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class ApiRetrofitTest {
    companion object {
        // Before Robolectric creates App, whose start-up reads the settings TestBackend sets.
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Only the read matters and its value is dropped: the first access to a Kotlin object
            // runs its initialisation.
            TestBackend.baseUrl
        }
    }

    private val backend = TestBackend
    /**
     * This is the application Robolectric built for the test, and both request-param helpers read
     * their values through it.
     */
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun deviceAuthReachesTheBackendAndIssuesAToken() {
        // blockingFirst waits for the observable's first emission, so the HTTP round trip finishes
        // before the assertions run.
        val response = ApiRetrofit.INSTANCE.API
            .getDeviceCertification(RequestParam.requestParamLoginStatus(context), RequestParamsUtil.getRequestParams(context))
            .blockingFirst()
        val body = response.body()!!
        assertEquals(1, body.code)
        assertTrue(body.data!!.userInfo.token.isNotEmpty())
    }

    @Test
    fun aRequestEncryptedWithAnotherKeyIsRefused() {
        // This is a second backend with its own key, and it is stopped in finally so it never
        // outlives the test.
        val other = BackendServer.start(0, "0123456789abcdef")
        try {
            // This guards the premise: if the shared backend used the same key, the request below
            // would not be refused.
            assertNotEquals(backend.key, "0123456789abcdef")
            // The app's own HTTP client is reused, so the request is built and encrypted as in the
            // app, but the base URL points at the other backend.
            val api = Retrofit.Builder().baseUrl(other.baseUrl()).client(ApiRetrofit.INSTANCE.CLIENT)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Api::class.java)
            val body: UserResponse = api
                .getDeviceCertification(RequestParam.requestParamLoginStatus(context), RequestParamsUtil().getRequestParams(context))
                .blockingFirst().body()!!
            // A refusal still parses into a body; it shows as a code other than 1 with no data.
            assertNotEquals(1, body.code)
            assertEquals(null, body.data)
        } finally {
            other.stop()
        }
    }

    @Test
    fun theShareCallGoesOutAsAFormPost() {
        val response = ApiRetrofit.INSTANCE.API.getShare(RequestParam.requestParamByUid(), RequestParamsUtil.getRequestParams(context))
            .blockingFirst()
        // raw() exposes the underlying OkHttp response, whose request records the method actually
        // sent.
        assertEquals("POST", response.raw().request().method())
    }

    @Test
    fun theTokenHeaderIsEmptyBeforeAuthAndCarriesTheStoredToken() {
        // With no token stored, the jwt header is present but empty; after setUserToken it carries
        // the stored value unchanged.
        assertEquals("", RequestParamsUtil.getRequestParams(context)["jwt"])
        UserPrefs.setUserToken("t-1")
        assertEquals("t-1", RequestParamsUtil.getRequestParams(context)["jwt"])
    }
}
