/*
 * Supplies the RxJava callbacks that a user-detail screen attaches to its network streams:
 * checking and binding a Facebook account, updating the profile and uploading an avatar. Each
 * consumer keeps only the presenter and reaches the screen through presenter.view, so every UI
 * call is skipped while view is null. Retrofit responses count as success only when HTTP succeeded
 * and the body's code is 1; other codes go to view error callbacks or presenter.handleError, and
 * thrown errors go to ExceptionUtils. Dialogs opened by the starting consumers are closed by the
 * matching result or error consumer.
 */
package com.miritix.headline.userDetail.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.base.response.BaseResponse
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.user.response.UserResponse
import com.miritix.headline.userDetail.response.FacebookIsBoundResponse
import com.miritix.headline.userDetail.response.UploadFileResponse
import com.miritix.headline.userDetail.verify.UserDetailView
import com.miritix.headline.util.LogUtil
import com.miritix.headline.util.SpUtils
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import retrofit2.Response

class UserDetailPresenter(context: Context) : BasePresenter<UserDetailView>(context) {

    class ShowLoadingConsumer<T> internal constructor(private val presenter: UserDetailPresenter) : Consumer<T> {
        @Throws(Exception::class)
        override fun accept(o: T) {
            // Shows the loading dialog whatever it receives; FacebookBindStatusConsumer and
            // FacebookErrorConsumer are the ones that hide it.
            presenter.view?.showLoadingDialog()
        }
    }


    class HandleUserInfoResponseConsumer<T> internal constructor(private val presenter: UserDetailPresenter) :
        Consumer<T> {
        @Throws(Exception::class)
        override fun accept(o: T) {
            // The cast checks only that the value is a Response, since generic arguments are
            // erased; any other input throws ClassCastException.
            val response = o as Response<BaseResponse>
            if (response.isSuccessful) {
                val msg: String? = response.body()?.msg
                // A null msg skips both view callbacks, yet the binding dialog is still hidden
                // below.
                if (response.body()?.code == 1) {
                    msg?.let { presenter.view?.onFacebookBindSuccess(it) }
                } else {
                    msg?.let { presenter.view?.onFacebookBindError(it) }
                }
            }
            // Reached for HTTP failures as well as body results.
            presenter.view?.hideBindingDialog()
        }
    }

    class RefreshOnSuccessConsumer<T> internal constructor(private val presenter: UserDetailPresenter) : Consumer<T> {
        @Throws(Exception::class)
        override fun accept(o: T) {
            // Only hides the binding dialog; the received value is ignored.
            presenter.view?.hideBindingDialog()
        }
    }

    class FacebookBindStatusConsumer<T> internal constructor(private val presenter: UserDetailPresenter) : Consumer<T> {
        @Throws(Exception::class)
        override fun accept(o: T) {
            val response = o as Response<FacebookIsBoundResponse>
            if (response.isSuccessful) {
                val result = response.body()?.data
                // Code 1 means an account is bound and its data is shown; any other code,
                // including a null body, shows the unbound state.
                if (response.body()?.code == 1) {
                    LogUtil.logError("facebook had bound----> ${result?.faceBookName}")
                    result?.let { presenter.view?.showFacebookBoundInfo(it) }
                } else {
                    LogUtil.logError("facebook not bound")
                    presenter.view?.showFacebookUnbound()
                }
            }
            presenter.view?.hideLoadingDialog()
        }
    }


    class FacebookErrorConsumer<T> internal constructor(private val presenter: UserDetailPresenter) : Consumer<T> {
        @Throws(Exception::class)
        override fun accept(o: T) {
            val throwable = o as Throwable
            presenter.view?.hideLoadingDialog()
            ExceptionUtils.handleException(throwable)
        }
    }


    /**
     * 更新用户信息
     */
    class UpdateUserInfoConsumer<T> internal constructor(private val presenter: UserDetailPresenter, private val gender: Int,
                                                        private val icon: String,
                                                        private val birthday: String,
                                                        private val name: String,
                                                        private val sign: String,
                                                        private val email: String) : Consumer<T> {
        @Throws(Exception::class)
        override fun accept(o: T) {
            // The input must be the subscription's Disposable; the parameters are built here only
            // to test whether there is anything to send.
            val disposable = o as Disposable
            val updateParam = RequestParam.requestUpdateUserInfoParam(gender, icon, birthday, name, sign, email)
            // 参数为空时取消订阅
            if (updateParam.isEmpty()) {
                // Disposing cancels the pending request, so the update dialog is hidden here
                // rather than by a result consumer.
                presenter.view?.hideUpdateDialog()
                disposable.dispose()
            } else {
                presenter.view?.showUpdateDialog()
            }
        }
    }


    /**
     * A single object suffices because it needs no presenter; any input that is not a Throwable
     * throws ClassCastException.
     */
    object ThrowableHandlerConsumer : Consumer<Any> {
        @Throws(Exception::class)
        override fun accept(o: Any) {
            ExceptionUtils.handleException(o as Throwable)
        }
    }


    class UpdateUserInfoResponseConsumer<T> internal constructor(private val presenter: UserDetailPresenter) : Consumer<T> {
        @Throws(Exception::class)
        override fun accept(o: T) {
            val response = o as Response<UserResponse>
            if (response.isSuccessful) {
                // A null body or null data throws NullPointerException out of accept; on every
                // path that returns normally the update dialog is hidden.
                if (response.body()!!.code == 1) {
                    LogUtil.logError("update user info")
                    presenter.view?.hideUpdateDialog()
                    presenter.view?.saveUserInfo(response.body()!!.data!!.userInfo)
                } else {
                    presenter.view?.hideUpdateDialog()
                    val errorCode = response.body()?.code ?: response.code()
                    presenter.handleError(errorCode, response.body()!!.msg ?: "")
                }
            } else {
                presenter.view?.hideUpdateDialog()
            }
        }
    }


    class UpdateUserInfoErrorConsumer<T> internal constructor(private val presenter: UserDetailPresenter) : Consumer<T> {
        @Throws(Exception::class)
        override fun accept(o: T) {
            val throwable = o as Throwable
            // Hides the dialog before reporting, so it is already closed even if the handler
            // throws.
            presenter.view?.hideUpdateDialog()
            ExceptionUtils.handleException(throwable)
        }
    }


    class UploadIconResponseConsumer<T> internal constructor(private val presenter: UserDetailPresenter) : Consumer<T> {
        @Throws(Exception::class)
        override fun accept(o: T) {
            val response = o as Response<UploadFileResponse>
            if (response.isSuccessful) {
                if (response.body()!!.code == 1) {
                    LogUtil.logError("upload success")
                    val fileUrl = response.body()!!.data.fileUrl
                    // On code 1 the returned URL is stored under the preference key upload_icon;
                    // no view dialog is touched here, and HTTP failures do nothing.
                    SpUtils.getInstance().put("upload_icon", fileUrl)
                } else {
                    val errorCode = response.body()!!.code
                    presenter.handleError(errorCode, response.body()!!.msg ?: "")
                }
            }
        }
    }
}
