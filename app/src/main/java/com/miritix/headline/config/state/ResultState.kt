/*
 * Declares event classes for the outcomes of profile, message, notice, channel, tab and comment
 * operations, all extending one ResultEvent base so a receiver can branch on the subclass. Most
 * events carry no data. The list events store their constructor list in a read-only property,
 * while FailureEvent and TabSelectedEvent have mutable fields that are set after creation. A
 * private table maps server result codes, held as strings, to message texts.
 */
package com.miritix.headline.config.state

import com.miritix.headline.community.bean.CommentListBean
import com.miritix.headline.user.response.MessageInfo
import com.miritix.headline.user.response.NoticeInfo
import com.miritix.headline.user.response.UserInfo

object ResultState {

    /**
     * Open so the nested events can extend it; it carries no data of its own.
     */
    open class ResultEvent
    class ProfileSavedEvent : ResultEvent()
    class EmailBoundEvent : ResultEvent()
    class MessageListLoaded(data: List<MessageInfo>) : ResultEvent() {
        val messages: List<MessageInfo> = data
    }
    class MessageListRefreshed(data: List<MessageInfo>) : ResultEvent() {
        val messages: List<MessageInfo> = data
    }
    class NoticeListLoaded(data: List<NoticeInfo>) : ResultEvent() {
        val notices: List<NoticeInfo> = data
    }
    class NoticeListRefreshed(data: List<NoticeInfo>) : ResultEvent() {
        val notices: List<NoticeInfo> = data
    }
    class MessagesReadEvent : ResultEvent()
    class LuckyWheelRewardedEvent : ResultEvent()
    class NewsChannelsSavedEvent : ResultEvent()
    class VideoChannelsSavedEvent : ResultEvent()
    class ShowNewsTabEvent : ResultEvent()
    class ShowVideoTabEvent : ResultEvent()
    class NewsTabReselectedEvent : ResultEvent()
    class VideoTabReselectedEvent : ResultEvent()
    class FailureEvent : ResultEvent() {
        var message: String? = null

        /**
         * Stays -1 when no code is assigned after the event is constructed.
         */
        var code: Int = -1
    }

    class TabSelectedEvent() : ResultEvent() {
        /**
         * -1 marks a tab event whose position was never set.
         */
        var position: Int = -1
    }

    /**
     * comment is a var, so it can be replaced after the event is built.
     */
    class CommentLoaded(data: CommentListBean.Comment) : ResultEvent() {
        var comment: CommentListBean.Comment = data
    }

    class CommunityTabReselectedEvent : ResultEvent()

    class IgnoredEvent : ResultEvent()

    // Server result codes and their messages
    private val errorMessages = HashMap<String, String>()

    /**
     * Runs once, when the ResultState object itself is initialized; referring only to a nested
     * event class does not trigger it. Keys are strings, so a numeric code must be converted
     * before lookup, for example 404 becomes "404", which maps to "Not Found".
     */
    init {
        errorMessages["-1"] = "Server Error"
        errorMessages["0"] = "Failed"
        errorMessages["1"] = "Success"
        errorMessages["403"] = "Illegal Access"
        errorMessages["404"] = "Not Found"
        errorMessages["500"] = "500"
    }

    class UserInfoLoaded(var userInfo: UserInfo) : ResultEvent()
}
