/*
 * Checks the first-day e-task form against the backend in three tests. The first shows that a form
 * with steps missing is refused, both by the screen's toast and by the server when submitted
 * directly. The second shows that each screenshot pick writes only into its own field of the form
 * object, even when one pick is made offline. The third submits an e-task on screen and checks
 * that the audit record appears, expands, and keeps the reward and status widths when the row is
 * narrowed. Each test signs in with its own device id, which gives it a fresh user.
 */
package com.miritix.headline.mission

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.base.response.AppInfo
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.mission.activity.ETaskDayOneActivity
import com.miritix.headline.mission.response.ETaskLog
import com.miritix.headline.mission.response.ETaskSubmitData
import com.miritix.headline.util.RequestParamsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ETaskTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.baseUrl
        }
    }

    /**
     * Holds the activities built in a test so they stay referenced until the test ends.
     */
    private val opened = ArrayList<Any>()
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Posts the form straight to the confirm endpoint, bypassing the screen, and blocks for the
     * first emission; an empty body fails on the !!.
     */
    private fun submit(data: ETaskSubmitData) = ApiRetrofit.INSTANCE.API.requestConfirmInfo(
        RequestParam.requestFirstSubmitParam(data), RequestParamsUtil.getRequestParams(context)).blockingFirst().body()!!

    @Test
    fun aFormWithAStepMissingIsRefusedWithTheToastOfThatStep() {
        signIn("etask-missing-1")
        val form = Robolectric.buildActivity(ETaskDayOneActivity::class.java).setup().get()
        opened.add(form)
        // Confirm with nothing filled in: the toast must be the one for the first step, selecting
        // the ad unit, shown in the custom toast's mNormalTv.
        form.findViewById<View>(R.id.mConfirmBtn).performClick()
        assertTrue(ShadowToast.showedCustomToast(context.getString(R.string.mission_please_select_ad_unit), R.id.mNormalTv))

        // the server refuses a submission without its screenshots as well
        val data = ETaskSubmitData(sourceAppId = "s1", appInfo = AppInfo("Star Farm", "com.example.farm"))
        // The data has a source app and app info but no screenshots, and the server answers with
        // code 0.
        assertEquals(0, submit(data).code)
    }

    @Test
    fun eachUploadFillsOnlyItsOwnPartOfTheForm() {
        signIn("etask-slots-3")
        val form = Robolectric.buildActivity(ETaskDayOneActivity::class.java).setup().get()
        opened.add(form)
        // The activity's private form object, read by reflection. Later picks change this same
        // object, so reading it after they finish shows their uploads.
        val data = field<ETaskSubmitData>(form, "eTaskData")
        // levels 1 and 2, then level 3 alone: the form keeps all three
        form.findViewById<View>(R.id.mAppLevelScreenshot_1).performClick()
        pickPictures(form, 2)
        form.findViewById<View>(R.id.mAppLevelScreenshot_3).performClick()
        pickPictures(form, 1)
        // 2 pictures at slot 1 plus 1 at slot 3 gives 3 comma-separated entries.
        assertEquals(3, data.lvImages!!.split(",").size)
        // a level picked offline is not sent as the ad screenshot picked next
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = shadowOf(manager)
        val online = manager.activeNetworkInfo
        // With no active network the app sees no connection while slot 1 is picked; the saved info
        // is put back before the ad pick.
        network.setActiveNetworkInfo(null)
        form.findViewById<View>(R.id.mAppLevelScreenshot_1).performClick()
        pickPictures(form, 1)
        network.setActiveNetworkInfo(online)
        form.findViewById<View>(R.id.mAdPlacementScreenshotIv).performClick()
        // The picked file's name is what the stored ad image path must end with.
        val ad = File(pickPictures(form, 1)[0].path!!).name
        assertTrue(data.adImg!!.endsWith(ad))
    }

    @Test
    fun anETaskFilledOnTheScreenShowsInTheAuditRecordsAndExpands() {
        signIn("etask-submit-2")
        submitETaskOnScreen(opened)

        val records = openAuditRecords(opened)
        assertEquals("Star Farm", (records.data[0] as ETaskLog).appName)
        assertEquals(3, records.itemCount) // the record, day 1 under it (in review), the footer (last page)
        // a day's row narrower than its texts: the remark gives way, the reward and status keep their size
        val list = (opened.last() as android.app.Activity).findViewById<android.support.v7.widget.RecyclerView>(R.id.mRecyclerView)
        // Position 1 is the day-1 row under the expanded record.
        val day = list.findViewHolderForAdapterPosition(1)!!.itemView
        // Measured unconstrained, each child takes its natural width.
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        day.measure(unspecified, unspecified)
        val kept = listOf(R.id.audit_record_reward, R.id.audit_record_check_status).map { day.findViewById<View>(it) }
        val natural = kept.map { it.measuredWidth }
        // The width is the row's natural width minus half the remark's natural width. For example,
        // a 600 px row with a 200 px remark gets exactly 500 px, so only the remark has room to
        // give.
        val narrow = day.measuredWidth - day.findViewById<View>(R.id.audit_record_remark).measuredWidth / 2
        day.measure(View.MeasureSpec.makeMeasureSpec(narrow, View.MeasureSpec.EXACTLY), unspecified)
        // The two widths must be unchanged after the narrow measure.
        assertEquals(natural, kept.map { it.measuredWidth })
    }
}
