package com.miritix.headline.mission.response

import com.miritix.headline.base.response.BaseResponse

/**
 * Shared by the current and the old audit log.
 */
class ETaskAuditRecordResponse(code: Int, msg: String, val data: ETaskAuditRecordData) :
    BaseResponse(code, msg)
