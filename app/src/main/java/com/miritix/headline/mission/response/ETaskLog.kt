/*
 * Task log entry that expands into its histories within a multi-type adapter list.
 */
package com.miritix.headline.mission.response

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class ETaskLog(
    val appName: String? = null,
    val reward: String? = null,
    val createTime: String? = null,
    val histories: List<ETaskHistories>? = null,
    val mType: Int = 0
) : AbstractExpandableItem<ETaskHistories>(), MultiItemEntity, Serializable{
    /**
     * Always level 0, a top row; the view type is mType, which defaults to 0.
     */
    override fun getLevel(): Int = 0
    override fun getItemType(): Int = mType
}
