package com.miritix.headline.mission.view

import com.miritix.headline.base.response.AppInfo
import com.miritix.headline.mission.response.SourceAppData
import com.miritix.headline.userDetail.response.MutilFileData

/**
 * The first-day e-task form, as TaskSubmitPresenter and its callbacks report to it.
 */
interface ETaskView {

    fun showToast(msg: String)

    /**
     * uploadType tells the view which upload the result belongs to, since one callback serves
     * every upload.
     */
    fun onUploadResult(result: MutilFileData, uploadType: Int, msg: String)

    fun onAppInfosLoaded(result: List<AppInfo>)

    fun onPhoneAppsFailed()

    fun onSourceAppsLoaded(result: SourceAppData)

    fun showLoading()

    fun hideLoading()
}
