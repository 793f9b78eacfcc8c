/*
 * Declares the app's HTTP endpoints as a Retrofit interface, from which ApiRetrofit builds one
 * proxy whose methods each describe a single request. Most calls post one form field named param
 * plus a caller-built header map, so callers serialize their request data into that string
 * themselves; a few are plain GETs or multipart uploads. Every method returns an RxJava Observable
 * of Retrofit's Response, which is cold: nothing is sent until subscription, and each new
 * subscription sends the request again. A non-2xx status arrives as a Response with isSuccessful
 * false rather than as an error, while network and decoding failures reach onError.
 */
package com.miritix.headline.http

import io.reactivex.Observable

import com.miritix.headline.ad.bean.GLNativeBean
import com.miritix.headline.base.response.BaseResponse
import com.miritix.headline.community.bean.CommentListBean
import com.miritix.headline.community.bean.CommunityPageDataBean
import com.miritix.headline.community.bean.FocusShouldUpdateBean
import com.miritix.headline.community.bean.FollowUserBean
import com.miritix.headline.community.bean.HotSearchBean
import com.miritix.headline.community.bean.PublishCommentBean
import com.miritix.headline.community.bean.SearchFollowBean
import com.miritix.headline.community.bean.SearchGetDetailsBean
import com.miritix.headline.community.bean.SearchGetUserBean
import com.miritix.headline.community.bean.SuggestionBean
import com.miritix.headline.community.bean.UserFollowBean
import com.miritix.headline.invite.response.ApprenticeResponse
import com.miritix.headline.invite.response.ConsumeResponse
import com.miritix.headline.invite.response.DoubleRewardResponse
import com.miritix.headline.invite.response.InviteFriendResponse
import com.miritix.headline.invite.response.InviteResponse
import com.miritix.headline.invite.response.OpenBoxResponse
import com.miritix.headline.invite.response.OpenRewardBoxResponse
import com.miritix.headline.invite.response.SingleNewsResponse
import com.miritix.headline.invite.response.SingleVideoResponse
import com.miritix.headline.mission.response.CarouselResponse
import com.miritix.headline.mission.response.DailyTaskRewardResponse
import com.miritix.headline.mission.response.ETaskAuditRecordResponse
import com.miritix.headline.mission.response.ETaskFirstSubmitResponse
import com.miritix.headline.mission.response.FollowUpSubmitResponse
import com.miritix.headline.mission.response.LuckyWheelResponse
import com.miritix.headline.mission.response.LuckyWheelRewardResponse
import com.miritix.headline.mission.response.MissionResponse
import com.miritix.headline.mission.response.SignResponse
import com.miritix.headline.mission.response.SourceAppResponse
import com.miritix.headline.mission.response.UploadedAppResponse
import com.miritix.headline.news.response.NewsBean
import com.miritix.headline.news.response.NewsCategoryResponse
import com.miritix.headline.news.response.NewsDetailResponse
import com.miritix.headline.news.response.NewsResponse
import com.miritix.headline.news.response.RecommendNewsResponse
import com.miritix.headline.news.response.RewardResponse
import com.miritix.headline.splash.response.ActivitiesResponse
import com.miritix.headline.splash.response.SubmitChannelResponse
import com.miritix.headline.splash.response.UpdateResponse
import com.miritix.headline.user.response.AccountGoldResponse
import com.miritix.headline.user.response.IncomeResponse
import com.miritix.headline.user.response.MessageResponse
import com.miritix.headline.user.response.RegisterAreaResponse
import com.miritix.headline.user.response.UserResponse
import com.miritix.headline.userDetail.response.FacebookIsBoundResponse
import com.miritix.headline.userDetail.response.UploadFileResponse
import com.miritix.headline.userDetail.response.UploadMutilFileResponse
import com.miritix.headline.userDetail.response.VerifyEmailCodeResponse
import com.miritix.headline.userDetail.response.VerifyEmailResponse
import com.miritix.headline.video.response.RecommendVideoResponse
import com.miritix.headline.video.response.VideoCategoryResponse
import com.miritix.headline.video.response.VideoResponse
import com.miritix.headline.wallet.response.ExchangeRecordResponse
import com.miritix.headline.wallet.response.ExchangeRewardResponse
import com.miritix.headline.wallet.response.RedeemItemResponse

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Paths starting with a slash resolve against the host root of the base URL and drop any path the
 * base URL has. Paths without one, such as news/category/subscribe or invite/rank, are appended to
 * the base URL's path. The two forms therefore reach the same place only when the base URL has no
 * path segment.
 */
interface Api {

    /**
     * Retrofit form-URL-encodes the param value, so a caller passes it unencoded; an empty string
     * still sends param with no value. Sign-in, device auth and profile edit all decode into
     * UserResponse, so one handler can read the result of any of them.
     */
    @FormUrlEncoded
    @POST("/account/signIn")
    fun getAccountLogin(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<UserResponse>>

    /**
     * A GET with no body or query, so the header map is its only input; an empty map adds no
     * headers.
     */
    @GET("/app/registerCountry")
    fun getRegisterCountry(@HeaderMap headers: Map<String, String>): Observable<Response<RegisterAreaResponse>>

    @FormUrlEncoded
    @POST("/device/auth")
    fun getDeviceCertification(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<UserResponse>>

    //====================新闻模块start====================
    //咨询导航
    @GET("/news/category")
    fun getNewsCategory(): Observable<Response<NewsCategoryResponse>>

    //新闻详情
    @FormUrlEncoded
    @POST("/news/info")
    fun requestNewsInfo(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<NewsDetailResponse>>

    //咨询数据
    @FormUrlEncoded
    @POST("/news/load")
    fun getNewsList(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<NewsResponse>>

    //咨询推荐数据
    @FormUrlEncoded
    @POST("/news/read")
    fun getRecommendNewsList(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<RecommendNewsResponse>>

    //咨询订阅频道
    @FormUrlEncoded
    @POST("news/category/subscribe")
    fun requestSubmitChannel(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<SubmitChannelResponse>>

    //咨询getreward
    @FormUrlEncoded
    @POST("/reward/read")
    fun requestReward(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<RewardResponse>>

    //咨询全部
    @FormUrlEncoded
    @POST("news/user/category")
    fun requestSubscribeNewsChannel(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<NewsCategoryResponse>>

    /**
     * Sends no query or field, so the header map is the only per-call input; requestSingleVideo
     * below has the same shape.
     */
    @GET("/news/openNewInfo")
    fun requestSingleNews(@HeaderMap headers: Map<String, String>): Observable<Response<SingleNewsResponse>>

    //====================新闻模块stop====================

    @GET("/video/category")
    fun getVideoCategory(@HeaderMap headers: Map<String, String>): Observable<Response<VideoCategoryResponse>>

    /**
     * Decodes into VideoCategoryResponse, the same type as the GET getVideoCategory, so both
     * results can go through the same code; unlike that GET, this one posts param, and its path
     * has no leading slash.
     */
    @FormUrlEncoded
    @POST("video/user/category")
    fun requestSubscribeVideoChannel(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<VideoCategoryResponse>>

    /**
     * Video list, recommendations, collection log and read log all share this param-plus-headers
     * shape, and the collection and read logs also decode into VideoResponse like this list.
     */
    @FormUrlEncoded
    @POST("/video/load")
    fun getVideoList(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<VideoResponse>>

    @FormUrlEncoded
    @POST("/video/read")
    fun getRecommendVideoList(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<RecommendVideoResponse>>

    @GET("/video/openVideoInfo")
    fun requestSingleVideo(@HeaderMap headers: Map<String, String>): Observable<Response<SingleVideoResponse>>

    // 收藏
    @FormUrlEncoded
    @POST("/news/collect")
    fun collect(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<BaseResponse>>

    /**
     * Decodes NewsBean, as do requestNewsHistory and requestNews, rather than the NewsResponse of
     * getNewsList, so code handling this result cannot reuse a NewsResponse handler.
     */
    @FormUrlEncoded
    @POST("news/userCollectLog")
    fun reqeuestNewsCollection(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<NewsBean>>

    @FormUrlEncoded
    @POST("video/userCollectLog")
    fun requestVideoCollection(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<VideoResponse>>

    // 历史
    @FormUrlEncoded
    @POST("news/userReadLog")
    fun requestNewsHistory(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<NewsBean>>

    @FormUrlEncoded
    @POST("video/userReadLog")
    fun requestVideoHistory(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<VideoResponse>>

    /**
     * Because the Observable is cold, re-subscribing to it sends a fresh balance request without
     * building a new Observable.
     */
    @FormUrlEncoded
    @POST("/account/gold")
    fun requestAccountGold(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<AccountGoldResponse>>

    @FormUrlEncoded
    @POST("/account/editProfile")
    fun requestUpdateUserInfo(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<UserResponse>>

    /**
     * With the Response wrapper, a non-2xx reply must be detected through isSuccessful, since
     * body() is null then and the payload is only in errorBody().
     */
    @FormUrlEncoded
    @POST("/app/check/version")
    fun requestUpdateVersion(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<UpdateResponse>>

    @FormUrlEncoded
    @POST("account/rewardLog")
    fun requestIncomeRecord(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<IncomeResponse>>

    @FormUrlEncoded
    @POST("/aceNews/activity")
    fun requestActivities(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<ActivitiesResponse>>

    /**
     * This is a multipart call with no header map. When the part is left at its default null,
     * the multipart body has no part, so Retrofit fails the call with an error and sends nothing.
     */
    @Multipart
    @POST("/app/uploadFile")
    fun uploadFile(@Part body: MultipartBody.Part? = null): Observable<Response<UploadFileResponse>>

    /**
     * Invite info and invite/rank use the same form shape, but only invite/rank lacks a leading
     * slash and so keeps the base URL's path.
     */
    @FormUrlEncoded
    @POST("/invite/info")
    fun requestInvite(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<InviteResponse>>

    @FormUrlEncoded
    @POST("invite/rank")
    fun requestApprentice(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<ApprenticeResponse>>

    @FormUrlEncoded
    @POST("/news/list")
    fun requestNews(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<NewsBean>>

    /**
     * Box open, consume and double-reward are separate posts. Because each subscription re-sends,
     * a retry operator or a second subscriber on one of these Observables sends the reward request
     * again.
     */
    @FormUrlEncoded
    @POST("/box/open")
    fun requestOpenBox(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<OpenBoxResponse>>

    @FormUrlEncoded
    @POST("/box/consumer")
    fun requestConsumeBox(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<ConsumeResponse>>

    /**
     * Each element of the list becomes its own part, in list order, and no header map is sent. An
     * empty list leaves the body with no parts, which fails the same way as a null part in
     * uploadFile.
     */
    @Multipart
    @POST("/app/uploadImages")
    fun uploadFiles(@Part body: List<MultipartBody.Part>): Observable<Response<UploadMutilFileResponse>>

    @FormUrlEncoded
    @POST("/box/double")
    fun requestDoubleReward(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<DoubleRewardResponse>>

    /**
     * As with every method here, disposing the subscription before the reply cancels the HTTP
     * call, but the request may already have reached the server.
     */
    @FormUrlEncoded
    @POST("/reward/sign")
    fun requestDailySign(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<SignResponse>>

    @FormUrlEncoded
    @POST("/reward/inviteFriend")
    fun requestInviteFriend(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<InviteFriendResponse>>

    @FormUrlEncoded
    @POST("/reward/treasures")
    fun requestOpenRewardBox(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<OpenRewardBoxResponse>>

    @FormUrlEncoded
    @POST("/reward/missions/center")
    fun requestMission(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<MissionResponse>>

    @FormUrlEncoded
    @POST("/reward/missions/goldBag")
    fun requestDailyTaskReward(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<DailyTaskRewardResponse>>

    @FormUrlEncoded
    @POST("message/list")
    fun requestMessage(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<MessageResponse>>

    /**
     * Decodes FacebookIsBoundResponse, while the bind call below decodes only BaseResponse, so the
     * bind result carries only what BaseResponse holds.
     */
    @FormUrlEncoded
    @POST("/account/faceBook/isBind")
    fun requestIsBoundFacebook(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<FacebookIsBoundResponse>>

    @FormUrlEncoded
    @POST("/account/faceBook/bind")
    fun requestBindFacebook(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<BaseResponse>>

    @FormUrlEncoded
    @POST("/app/email/auth")
    fun requestVerifyEmail(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<VerifyEmailResponse>>

    @FormUrlEncoded
    @POST("/app/email/send")
    fun requestVerifyCode(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<VerifyEmailCodeResponse>>

    /**
     * An exchange reply that fails with a non-2xx status still arrives through onNext, so
     * subscribers must check isSuccessful before reading body().
     */
    @FormUrlEncoded
    @POST("/reward/giftCard/exchange")
    fun requestExchangeReward(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<ExchangeRewardResponse>>

    @FormUrlEncoded
    @POST("/reward/giftCard/list")
    fun requestRedeemCard(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<RedeemItemResponse>>

    @FormUrlEncoded
    @POST("/reward/giftCard/log")
    fun requestExchangeRecord(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<ExchangeRecordResponse>>

    /**
     * Wheel items and wheel reward both lack a leading slash, so they resolve under the base URL's
     * path.
     */
    @FormUrlEncoded
    @POST("roulette/item")
    fun requestLuckyWheelData(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<LuckyWheelResponse>>

    @FormUrlEncoded
    @POST("roulette/reward")
    fun requestLuckyWheelReward(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<LuckyWheelRewardResponse>>

    @FormUrlEncoded
    @POST("/moment/follow/update")
    fun getIsFocusShouldUpdate(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<FocusShouldUpdateBean>>

    @GET("/extra/sourceApp")
    fun requestSourceApps(@HeaderMap headers: Map<String, String>): Observable<Response<SourceAppResponse>>

    @FormUrlEncoded
    @POST("/extra/task/log")
    fun requestAuditRecord(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<ETaskAuditRecordResponse>>

    /**
     * task/log and helloRead/log decode the same ETaskAuditRecordResponse, so one handler can
     * process either record list.
     */
    @FormUrlEncoded
    @POST("/extra/helloRead/log")
    fun requestOldAuditRecord(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<ETaskAuditRecordResponse>>

    @FormUrlEncoded
    @POST("/extra/subsequent/save")
    fun requestSubmitFollowUpInfo(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<FollowUpSubmitResponse>>

    @FormUrlEncoded
    @POST("/extra/task/list")
    fun requestUploadedAppList(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<UploadedAppResponse>>

    @FormUrlEncoded
    @POST("/extra/first")
    fun requestConfirmInfo(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<ETaskFirstSubmitResponse>>

    @FormUrlEncoded
    @POST("/advertising/glkj/load")
    fun requestGLAD(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<GLNativeBean>>

    //===========社区=============
    @FormUrlEncoded
    @POST("/moment/photo/load")
    fun requestPhotoTabData(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<CommunityPageDataBean>>

    /**
     * Photo, text, video and recommended tabs each post to their own path but decode the same
     * CommunityPageDataBean, so one handler can process any tab's result.
     */
    @FormUrlEncoded
    @POST("/moment/text/load")
    fun requestTextTabData(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<CommunityPageDataBean>>

    @FormUrlEncoded
    @POST("/moment/video/load")
    fun requestVideoTabData(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<CommunityPageDataBean>>

    @FormUrlEncoded
    @POST("/moment/load")
    fun requestRecommendTabData(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<CommunityPageDataBean>>

    /**
     * Like, share, report, block, not-interested, content-repeat, comment-like and comment-delete
     * all decode into BaseResponse, so no endpoint-specific type comes back to callers.
     */
    @FormUrlEncoded
    @POST("/moment/like")
    fun momentForLike(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<BaseResponse>>

    @FormUrlEncoded
    @POST("/view/moment/share")
    fun getShare(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<BaseResponse>>

    @FormUrlEncoded
    @POST("/moment/report")
    fun requestReport(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<BaseResponse>>

    @FormUrlEncoded
    @POST("/moment/block")
    fun requestShield(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<BaseResponse>>

    @FormUrlEncoded
    @POST("/moment/notInterested")
    fun requestNoInterested(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<BaseResponse>>

    /**
     * Decodes FollowUserBean rather than BaseResponse, so unlike like or block it returns its own
     * typed payload.
     */
    @FormUrlEncoded
    @POST("/follow/user")
    fun followUser(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<FollowUserBean>>

    @FormUrlEncoded
    @POST("/follow/followed/list")
    fun getUserFollowList(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<UserFollowBean>>

    @FormUrlEncoded
    @POST("/moment/contentRepeat")
    fun requestContentRepeat(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<BaseResponse>>

    /**
     * Multipart, not form-encoded: param goes as a text part. The scalars converter, registered
     * first in ApiRetrofit, turns it into plain text rather than a JSON-quoted string. A null
     * imgList is skipped, so a text-only comment still sends the param part, and each image
     * becomes its own part.
     */
    @Multipart
    @POST("/momentComment/comment")
    fun publishComment(
        @Part("param") body: String,
        @Part imgList: List<MultipartBody.Part>? = null,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<PublishCommentBean>>

    @FormUrlEncoded
    @POST("/momentComment/list")
    fun getCommentList(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<CommentListBean>>

    @FormUrlEncoded
    @POST("/momentComment/like")
    fun commentSendLike(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<BaseResponse>>

    /**
     * Same shape as publishComment; because param is always present, the body never ends up with
     * zero parts even with no images.
     */
    @Multipart
    @POST("/momentComment/secondary/publish")
    fun publishSecondaryComment(
        @Part("param") body: String,
        @Part imgList: List<MultipartBody.Part>? = null,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<PublishCommentBean>>

    /**
     * The two list calls decode the same CommentListBean and the two publish calls the same
     * PublishCommentBean, so top-level comments and replies can share handling.
     */
    @FormUrlEncoded
    @POST("/momentComment/secondary/list")
    fun secondaryCommentList(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<CommentListBean>>

    @FormUrlEncoded
    @POST("/momentComment/delComment")
    fun deleteComment(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<BaseResponse>>

    @FormUrlEncoded
    @POST("/search/suggestion")
    fun getSuggestion(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<SuggestionBean>>

    @FormUrlEncoded
    @POST("/search/getUser")
    fun getSearchUser(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ):  Observable<Response<SearchGetUserBean>>

    @FormUrlEncoded
    @POST("/search/getDetailstype")
    fun getSearchDetailsType(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<SearchGetDetailsBean>>

    /**
     * Sends neither a body nor a header map, so unlike most calls here it carries no per-call
     * headers at all.
     */
    @GET("/search/hotSearch")
    fun getHotSearch(): Observable<Response<HotSearchBean>>

    @FormUrlEncoded
    @POST("/follow/search")
    fun searchFollow(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<SearchFollowBean>>

    /**
     * The path lacks a leading slash and is appended to the base URL's path.
     */
    @FormUrlEncoded
    @POST("accountCenter/carousels")
    fun requestLoopImages(
        @Field("param") body: String,
        @HeaderMap headers: Map<String, String>
    ): Observable<Response<CarouselResponse>>
}
