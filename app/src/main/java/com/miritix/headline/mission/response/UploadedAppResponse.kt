package com.miritix.headline.mission.response

import com.miritix.headline.base.response.BaseResponse

/**
 * Apps already submitted in an E-task, offered for the follow-up check-in.
 */
class UploadedAppResponse(code: Int, msg: String, val data: UploadedAppData) : BaseResponse(code, msg) {

    /**
     * Mutable, matching the MutableList type that FollowUpView.onAppListLoaded accepts.
     */
    class UploadedAppData(val tasks: MutableList<UploadedAppInfo>)
}
