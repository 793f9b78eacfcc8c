package com.miritix.headline.mission

import android.support.v7.widget.RecyclerView
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.base.response.AppInfo
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.mission.activity.AuditRecordActivity
import com.miritix.headline.mission.activity.ETaskDayOneActivity
import com.miritix.headline.mission.response.ETaskLog
import com.miritix.headline.mission.response.ETaskSubmitData
import com.miritix.headline.util.RequestParamsUtil
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ETaskTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.baseUrl
        }
    }

    private val opened = ArrayList<Any>()
    private val context = RuntimeEnvironment.getApplication()

    private fun upload(): String {
        val file = File.createTempFile("shot", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val part = MultipartBody.Part.createFormData("files", file.name,
            RequestBody.create(MediaType.parse("multipart/form-data"), file))
        return ApiRetrofit.INSTANCE.API.uploadFiles(listOf(part)).blockingFirst().body()!!.data.fileUrls[0]
    }

    private fun submit(data: ETaskSubmitData) = ApiRetrofit.INSTANCE.API.requestConfirmInfo(
        RequestParam.requestFirstSubmitParam(data), RequestParamsUtil.getRequestParams(context)).blockingFirst().body()!!

    @Test
    fun aFormWithAStepMissingIsRefusedWithTheToastOfThatStep() {
        signIn("etask-missing-1")
        val form = Robolectric.buildActivity(ETaskDayOneActivity::class.java).setup().get()
        opened.add(form)
        form.findViewById<View>(R.id.mConfirmBtn).performClick()
        assertTrue(ShadowToast.showedCustomToast(context.getString(R.string.mission_please_select_ad_unit), R.id.mNormalTv))

        // the server refuses a submission without its screenshots as well
        val data = ETaskSubmitData(sourceAppId = "s1", appInfo = AppInfo("Star Farm", "com.example.farm"))
        assertEquals(0, submit(data).code)
    }

    @Test
    fun aSubmittedETaskShowsInTheAuditRecordsAndExpands() {
        signIn("etask-submit-1")
        val data = ETaskSubmitData(adImg = upload(), appStoreImg = upload(), lvImages = upload() + "," + upload(),
            sourceAppId = "s2", appInfo = AppInfo("Star Farm", "com.example.farm"))
        assertEquals(1, submit(data).code)
        assertEquals(0, submit(data).code) // once per app

        val records = Robolectric.buildActivity(AuditRecordActivity::class.java,
            AuditRecordActivity.createIntent(context, false)).setup().get()
        opened.add(records)
        val list = records.findViewById<RecyclerView>(R.id.mRecyclerView)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 && (list.adapter as com.miritix.headline.mission.adapter.AuditRecordRvAdapter).data[0] is ETaskLog }
        val adapter = list.adapter as com.miritix.headline.mission.adapter.AuditRecordRvAdapter
        assertEquals("Star Farm", (adapter.data[0] as ETaskLog).appName)
        // the group row, then the footer (last page)
        assertEquals(2, adapter.itemCount)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil()
        assertEquals(3, adapter.itemCount) // day 1 under it, in review
    }
}
