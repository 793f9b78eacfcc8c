package com.miritix.headline.user.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.user.response.UserResponse
import com.miritix.headline.user.view.UserInfoView
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * Loads the list of registration countries into a UserInfoView.
 */
class RegisterCountryPresenter(context: Context) : BasePresenter<UserInfoView>(context) {

    fun loadCountries() {
        // Unlike the other presenters this does not return when offline, so the request is still
        // made and usually ends in the error consumer.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNetworkIssueToast()
        }

        view?.showProgress()

        val countryDisposable = ApiRetrofit.INSTANCE.API
                .getRegisterCountry(RequestParamsUtil().getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response ->
                    if (response.isSuccessful) {
                        // The body is checked for null first, so an empty successful response is
                        // ignored and not thrown.
                        if (response.body() != null && response.body()!!.code == 1) {
                            val countryResponse = response.body()
                            val countryBean = countryResponse!!.data.country
                            view?.showCountries(countryBean)
                        }
                    }
                    // hideProgress runs after every response, including right after showCountries
                    // has drawn a list.
                    view?.hideProgress()
                }, Consumer { e ->
                    ExceptionUtils.handleException(e)
                    // The error path also ends with hideProgress, so the view always leaves the
                    // loading state.
                    view?.hideProgress()
                })

        compositeDisposable.add(countryDisposable)
    }

    /** Signs in with the stored phone and the typed password (kept in memory only) in the picked country (iso2). */
    fun checkLogInUserData(iso: String?, password: String) {
        val param = iso ?: ""
        view?.showLoading()
        val loginDisposable = ApiRetrofit.INSTANCE.API
                .getAccountLogin(RequestParam.requestLoginParam(context, param, password), RequestParamsUtil.getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(LoginCheckConsumer(this, param, password))
                .subscribe(UserInfoConsumer(this), ErrorConsumer(this))
        compositeDisposable.add(loginDisposable)
    }

    /**
     * Consumer for a user info response: shows userInfo when code is 1, otherwise reports the
     * server code and message. hideLoading always runs last, also after a non-successful HTTP
     * status.
     */
    private class UserInfoConsumer(private val presenter: RegisterCountryPresenter) :
            Consumer<Response<UserResponse>> {
        @Throws(Exception::class)
        override fun accept(userResponseResponse: Response<UserResponse>) {
            if (userResponseResponse.isSuccessful) {
                if (userResponseResponse.body()!!.code == 1) {
                    presenter.view?.showUserInfo(userResponseResponse.body()!!.data!!.userInfo)
                } else {
                    // A refused sign-in leaves no phone behind, so the user tab still offers sign-in.
                    SpUtils.getInstance().put("sp_phone_num", null)
                    presenter.handleError(userResponseResponse.body()!!.code, userResponseResponse.body()!!.msg ?: "")
                }
            }

            presenter.view?.hideLoading()
        }
    }

    /**
     * Subscribe-time check that cancels the request when the login parameters built from param are
     * empty; the loading dialog is hidden first because no later callback will run.
     */
    private class LoginCheckConsumer(private val presenter: RegisterCountryPresenter,
                                     private val param: String,
                                     private val password: String) : Consumer<Disposable> {

        @Throws(Exception::class)
        override fun accept(disposable: Disposable) {
            if (RequestParam.requestLoginParam(presenter.context, param, password).isEmpty()) {
                presenter.view?.hideLoading()
                disposable.dispose()
            }
        }
    }

    /**
     * Error handler that hides the loading dialog before passing the exception on.
     */
    private class ErrorConsumer(private val presenter: RegisterCountryPresenter) : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            SpUtils.getInstance().put("sp_phone_num", null)
            presenter.view?.hideLoading()
            ExceptionUtils.handleException(throwable)
        }
    }
}
