/*
 * Saves notices and messages through LitePal model saves and reads back every stored row of each
 * type, with no filtering or ordering.
 */
package com.miritix.headline.db

import com.miritix.headline.user.response.MessageInfo
import com.miritix.headline.user.response.NoticeInfo
import org.litepal.LitePal
import org.litepal.extension.findAll

/**
 * 消息本地存储中心
 *  ：通知列表
 *  ：切磋列表
 */
object MessageStore {
    fun saveNotice(noticeInfo: NoticeInfo) {
        noticeInfo.save()
    }

    fun findAllNotices(): List<NoticeInfo> = LitePal.findAll<NoticeInfo>()

    fun saveMessage(messageInfo: MessageInfo) {
        messageInfo.save()
    }

    fun findAllMessages(): List<MessageInfo> = LitePal.findAll<MessageInfo>()
}
