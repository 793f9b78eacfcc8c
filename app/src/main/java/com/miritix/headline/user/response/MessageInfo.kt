/*
 * A message item that LitePal can store as a row, kept unique by messageId, and that a multi-type
 * list shows by its view type.
 */
package com.miritix.headline.user.response

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

data class MessageInfo constructor(
    @Column(unique = true)
    val messageId: String = "",
    val uid: Int? = null,
    val title: String = "",
    val url: String = "",
    val status: Int? = null,
    val time: String = "",
    var mType: Int = 1,
) : LitePalSupport(), MultiItemEntity, Serializable {
    /**
     * Returns mType, which is 1 by default and can be reassigned, as the view type.
     */
    override fun getItemType(): Int {
        return mType
    }
}
