/*
 * A notice item that LitePal can store, kept unique by noticeId, and that a multi-type list shows
 * by view type like MessageInfo.
 */
package com.miritix.headline.user.response

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

data class NoticeInfo constructor(
    @Column(unique = true)
    val noticeId: String = "",
    val title: String = "",
    val url: String = "",
    val time: String = "",
    var mType: Int = 1,
) : LitePalSupport(), MultiItemEntity, Serializable {
    /**
     * Returns mType, which defaults to 1 and may be reassigned.
     */
    override fun getItemType(): Int {
        return mType
    }
}
