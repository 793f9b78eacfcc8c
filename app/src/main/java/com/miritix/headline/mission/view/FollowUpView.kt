package com.miritix.headline.mission.view

import com.miritix.headline.mission.response.UploadedAppInfo
import com.miritix.headline.userDetail.response.MutilFileData

/**
 * The follow-up check-in form, as FollowUpPresenter and its callbacks report to it.
 */
interface FollowUpView {

    fun showMessage(msg: String)

    fun showErrorMessage(msg: String)

    fun onFilesUploaded(result: MutilFileData, msg: String)

    fun onAppListLoaded(result: MutableList<UploadedAppInfo>)

    /**
     * A failed request reports here with its message; showErrorMessage is a separate path.
     */
    fun onRequestFailed(msg: String)

    fun showLoading()

    fun hideLoading()
}
