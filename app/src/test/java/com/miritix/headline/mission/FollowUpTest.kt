/*
 * Runs a follow-up check-in end to end. An e-task is first submitted on screen, so its app appears
 * in the follow-up screen's popup. The test then picks that app, fills the three level-screenshot
 * slots and confirms. Afterwards the audit records must show a second day under the record.
 * Re-picking one slot must replace only that slot's entry in the comma-joined image list.
 */
package com.miritix.headline.mission

import android.view.View
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.mission.activity.FollowUpSignInActivity
import com.miritix.headline.mission.response.ETaskHistories
import com.miritix.headline.mission.response.FollowUpSubmitData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FollowUpTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.baseUrl
        }
    }

    /**
     * Keeps the screens built in the test referenced until it ends.
     */
    private val opened = ArrayList<Any>()

    @Test
    fun aCheckInOnTheScreenShowsInTheRecordHistory() {
        signIn("followup-1")
        submitETaskOnScreen(opened)

        val screen = Robolectric.buildActivity(FollowUpSignInActivity::class.java).setup().get()
        opened.add(screen)
        screen.findViewById<View>(R.id.mSelectAppTv).performClick()
        // "Star Farm" is listed only because submitETaskOnScreen ran first.
        pickFromPopup("Star Farm")
        screen.findViewById<View>(R.id.mAppLevel_1).performClick()
        pickPictures(screen, 1)
        // slots 2 and 3 picked later join slot 1 in the form; slot 2 picked again replaces only its own
        screen.findViewById<View>(R.id.mAppLevel_3).performClick()
        pickPictures(screen, 2)
        screen.findViewById<View>(R.id.mAppLevel_2).performClick()
        val again = File(pickPictures(screen, 1)[0].path!!).name
        // 1 picture plus 2 pictures gives 3 entries; re-picking slot 2 replaces index 1, so the
        // count stays 3.
        val images = field<FollowUpSubmitData>(screen, "mFollowUpData").lvImages!!.split(",")
        assertEquals(3, images.size)
        assertTrue(images[1].endsWith(again))
        screen.findViewById<View>(R.id.mConfirmBtn).performClick()
        assertTrue(idleUntil { ShadowToast.showedCustomToast("Checked in, it will be reviewed", R.id.mNormalTv) })

        val records = openAuditRecords(opened)
        assertEquals(4, records.itemCount) // the record, days 1 and 2, the footer
        // Index 0 is the record and index 1 is day 1, so day 2 is at index 2.
        assertEquals("Day 2", (records.data[2] as ETaskHistories).day)
    }
}
