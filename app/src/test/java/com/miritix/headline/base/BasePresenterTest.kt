/*
 * Tests BasePresenter. handleError with status 403 must clear the stored token, name, uid and
 * status and show one toast. detachView must drop the view and dispose the presenter's
 * compositeDisposable.
 */
package com.miritix.headline.base

import com.miritix.headline.TestBackend
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.config.prefs.UserPrefs
import com.miritix.headline.util.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BasePresenterTest {
    companion object {
        // Before Robolectric creates App, whose start-up reads the settings TestBackend sets.
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.baseUrl
        }
    }


    @Test
    fun status403EndsTheSession() {
        // A signed-in session is stored first, so that each cleared value can be seen.
        UserPrefs.setUserToken("token-1")
        UserPrefs.setUid(7)
        UserPrefs.setUserStatus(1)
        UserPrefs.setUserName("reader")

        BasePresenter<Any>(RuntimeEnvironment.getApplication()).handleError(403, "signed out")

        val sp = SpUtils.getInstance()
        assertNull(UserPrefs.userToken)
        assertNull(sp.getString("sp_user_name"))
        // After clearing, the uid reads -1 and the status 0, while the token and name read null.
        assertEquals(-1, sp.getInt("sp_key_uid"))
        assertEquals(0, UserPrefs.getUserStatus())
        // One toast is shown; its text is not checked.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun aPresenterLetsGoOfItsViewAndRequestsWhenUnbound() {
        val presenter = BasePresenter<String>(RuntimeEnvironment.getApplication())
        presenter.attachView("view")
        assertEquals("view", presenter.view)
        presenter.detachView()
        assertNull(presenter.view)
        // A disposed CompositeDisposable also disposes anything added to it later.
        assertEquals(true, presenter.compositeDisposable.isDisposed)
    }
}
