/*
 * Summarises the user's messages and notices as counts, a gold balance and two optional lists,
 * null by default, and is Serializable like its items.
 */
package com.miritix.headline.user.response

import java.io.Serializable

data class MessageData constructor(
    val todayReading: Int,     //今日已读消息数量
    val messagesSize: Int,            //消息总数量
    val noticeSize: Int,            //未读公告数量
    val gold: Int,            //用户余额
    val messages: List<MessageInfo>? = null,     //消息数据
    val notice: List<NoticeInfo>? = null,         //公告数据
) : Serializable
