/*
 * Requests invite info and submits an invite code, then hands the results to the attached
 * InviteView. Each request runs on the io scheduler, delivers on the main thread and is added to
 * compositeDisposable. Before each request, a doOnSubscribe consumer rebuilds the request
 * parameters and disposes the subscription when they are empty. Responses with code 1 go to the
 * view, other codes go to handleError, and errors go to ExceptionUtils after the loading state is
 * hidden.
 */
package com.miritix.headline.invite.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.invite.response.InviteFriendResponse
import com.miritix.headline.invite.response.InviteResponse
import com.miritix.headline.invite.view.InviteView
import com.miritix.headline.util.RequestParamsUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * Invite Presenter
 */

class InviteInfoPresenter(context: Context) : BasePresenter<InviteView>(context) {

    /**
     * The uid parameter map is built twice: once here for the request and again inside
     * UidCheckConsumer for the check.
     */
    fun getInviteInfo() {
        compositeDisposable.add(ApiRetrofit.INSTANCE.API
                .requestInvite(RequestParam.requestParamByUid(), RequestParamsUtil.getRequestParams(context))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(UidCheckConsumer)
                .subscribe(InviteResponseConsumer(), InviteErrorConsumer()))
    }

    fun inviteFriend(code: String) {
        compositeDisposable.add(ApiRetrofit.INSTANCE.API
                .requestInviteFriend(RequestParam.requestInviteFriendsParam(code), RequestParamsUtil.getRequestParams(context))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(InviteFriendsParamConsumer(code))
                .subscribe(InviteFriendConsumer(), InviteErrorConsumer()))
    }

    @Suppress("UNCHECKED_CAST")
    inner class InviteResponseConsumer : Consumer<Any> {
        override fun accept(t: Any) {
            // The consumer is typed Any, so the response type is only assumed by this unchecked
            // cast.
            t as Response<InviteResponse>
            if (t.isSuccessful) {
                // A successful status with a null body throws here; a response that is not
                // successful reaches neither branch.
                t.body()!!.apply {
                    if (code == 1) {
                        // view is null when no view is attached, in which case the
                        // result is dropped.
                        view?.apply {
                            // data is asserted non-null on code 1.
                            showInviteInfo(data!!.info)
                        }
                    } else {
                        handleError(code, msg!!)
                    }
                }
            }
        }
    }

    inner class InviteErrorConsumer : Consumer<Any> {
        override fun accept(t: Any) {
            t as Throwable
            // The loading state is hidden before the exception is handled.
            view?.hideLoading()
            ExceptionUtils.handleException(t)
        }
    }


    @Suppress("UNCHECKED_CAST")
    inner class InviteFriendConsumer : Consumer<Any> {
        override fun accept(t: Any) {
            t as Response<InviteFriendResponse>
            if (t.isSuccessful) {
                t.body()!!.apply {
                    if (code == 1) {
                        view?.apply {
                            showReward(data.reward)
                        }
                    } else {
                        handleError(code, msg!!)
                    }
                }
            }
            // hideLoading runs after every invite-friend response, whatever its code, and ends the
            // loading that InviteFriendsParamConsumer started.
            view?.apply {
                hideLoading()
            }
        }
    }


    inner class InviteFriendsParamConsumer(private val param: String) : Consumer<Any> {
        override fun accept(t: Any) {
            t as Disposable
            // If the parameters are empty, the subscription is disposed before showLoading is
            // reached, so no loading indicator is shown for a request that was cancelled.
            if (RequestParam.requestInviteFriendsParam(param).isEmpty()) {
                t.dispose()
                return
            }
            view?.showLoading()
        }
    }

    /**
     * Holds no state, so one shared object serves every invite-info request.
     */
    object UidCheckConsumer : Consumer<Any> {

        override fun accept(t: Any) {
            t as Disposable
            if (RequestParam.requestParamByUid().isEmpty()) {
                t.dispose()
            }
        }
    }

    object ExceptionConsumer : Consumer<Any> {
        override fun accept(t: Any) {
            ExceptionUtils.handleException(t as Throwable)
        }
    }
}
