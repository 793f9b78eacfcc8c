/*
 * A reward log entry shown in a multi-type list, which, unlike messages and notices, does not
 * extend LitePalSupport.
 */
package com.miritix.headline.user.response

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class RewardLog constructor(
    val description: String = "",
    val reward: String = "",
    val image: String = "",
    val createTime: String = "",
    val mType: Int = 1,
) : MultiItemEntity, Serializable {
    /**
     * mType is fixed at construction and is 1 unless given.
     */
    override fun getItemType(): Int {
        return mType
    }
}
