/*
 * Holds one ranking row's name, gold and share link; mType, default 1, is returned as its adapter
 * item type.
 */
package com.miritix.headline.invite.response

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class RanksInfo(
    val name: String = "",
    val gold: String = "",
    val shareUrl: String = "",
    var mType: Int = 1
) :
    MultiItemEntity, Serializable {

    override fun getItemType(): Int {
        return mType
    }

}
