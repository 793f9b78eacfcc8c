package com.miritix.headline.mission.response

import com.miritix.headline.base.response.BaseResponse

/**
 * Daily tasks and mission sections of the task centre.
 */
class MissionResponse(code: Int, msg: String, val data: MissionData) : BaseResponse(code, msg) {

    /**
     * Both lists are declared non-null, though either may be empty.
     */
    class MissionData(val dailyTask: List<DailyTaskInfo>, val missions: List<MissionInfo>)
}
