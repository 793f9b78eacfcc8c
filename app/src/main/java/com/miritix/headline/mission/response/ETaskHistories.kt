package com.miritix.headline.mission.response

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * Child row of an ETaskLog. checkStatus 0 is in review, 1 passed, 2 failed, 3 invalid.
 * Serializable because the Serializable ETaskLog holds a list of these.
 */
data class ETaskHistories(
    val day: String?,
    val remark: String?,
    val time: String?,
    val reward: String?,
    val checkStatus: Int
) : MultiItemEntity, Serializable {
    /**
     * Always 1, the child row type of AuditRecordRvAdapter.
     */
    override fun getItemType(): Int = 1
}
