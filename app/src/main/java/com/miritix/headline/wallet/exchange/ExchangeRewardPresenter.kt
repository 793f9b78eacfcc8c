/*
 * Sends a reward-exchange request and uploads a QR code image, reporting results to a RedeemView.
 * exchangeItem follows a fixed sequence: a connectivity check, io and main-thread scheduling, a
 * subscribe-time parameter check, and loading calls around the response. upload posts a file as
 * multipart data. On code 1 it saves the returned URL in SpUtils and calls nothing on the view.
 * Both methods add their subscriptions to compositeDisposable. ErrorConsumer is a stateless
 * object, while the other consumers keep the presenter for view and handleError calls.
 */
package com.miritix.headline.wallet.exchange

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.userDetail.response.UploadFileResponse
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.wallet.response.RedeemItemResponse
import com.miritix.headline.wallet.view.RedeemView
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import java.io.File

class ExchangeRewardPresenter(context: Context) : BasePresenter<RedeemView?>(context){

    /**
     * 兑换奖励
     */
    fun exchangeItem(itemId:String, payee:String?, accountId:String, qrCode:String?) {
        // With no network, only a toast is shown and the method returns before any request is
        // built.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNetworkIssueToast()
            return
        }
        val disposable = ApiRetrofit.INSTANCE.API.requestExchangeReward(
            RequestParam.requestExchangeRewardParam(itemId,payee,accountId,qrCode),
            RequestParamsUtil.getRequestParams(context)).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The exchange parameters are rebuilt from the same four arguments. An empty map
                // hides loading and disposes the subscription at subscribe time.
                if (RequestParam.requestExchangeRewardParam(itemId,payee,accountId,qrCode).isEmpty()) {
                    view?.hideLoading()
                    it.dispose()
                } else {
                    view?.showLoading()
                }
            }.subscribe({
                if (it.isSuccessful) {
                    // Code 1 hides loading before onExchangeRewardSuccess. Any other code goes to
                    // handleError with code and msg asserted non-null.
                    if (it.body()!!.code == 1) {
                        view?.hideLoading()
                        view?.onExchangeRewardSuccess()
                    } else {
                        handleError(it.body()?.code!!, it.body()?.msg!!)
                    }
                }
                // hideLoading runs after every response, whether or not the HTTP call succeeded.
                view?.hideLoading()
            }, {
                view?.hideLoading()
                ExceptionUtils.handleException(it)
            })

        // Registering the subscription lets the base presenter's compositeDisposable release it
        // together with the others.
        compositeDisposable.add(disposable)
    }

    /**
     * 上传二维码
     */
    fun upload(path: String) {
        val file = File(path)
        val part = MultipartBody.Part.createFormData("file", file.name,
            RequestBody.create(MediaType.parse("image/*"), file))
        val disposable = ApiRetrofit.INSTANCE.API.uploadFile(part)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UploadResponseConsumer(this), ErrorConsumer)
        compositeDisposable.add(disposable)
    }

    class RewardLoadStartConsumer(presenter: ExchangeRewardPresenter) :
            Consumer<Disposable> {

        private var presenter:ExchangeRewardPresenter = presenter

        override fun accept(t: Disposable) {
            // The check uses requestParamByUid rather than the exchange parameters. Empty
            // parameters hide loading and dispose; otherwise loading is shown.
            if (RequestParam.requestParamByUid().isEmpty()) {
                presenter.view?.hideLoading()
                t.dispose()
            } else {
                presenter.view?.showLoading()
            }
        }
    }

    class RedeemResponseConsumer(presenter: ExchangeRewardPresenter) :
            Consumer<Response<RedeemItemResponse>> {

        private var presenter:ExchangeRewardPresenter = presenter

        /**
         * On HTTP success with code 1, loading is hidden and the body goes to onRedeemItemLoaded.
         * Other codes go to handleError, and hideLoading runs after every response.
         */
        override fun accept(t: Response<RedeemItemResponse>) {
            if (t.isSuccessful) {
                if (t.body()!!.code == 1) {
                    presenter.view?.hideLoading()
                    presenter.view?.onRedeemItemLoaded(t.body()!!)
                } else {
                    presenter.handleError(t.body()?.code!!, t.body()?.msg!!)
                }
            }
            presenter.view?.hideLoading()
        }

    }

    class RewardErrorConsumer(presenter: ExchangeRewardPresenter) : Consumer<Throwable> {

        private var presenter:ExchangeRewardPresenter = presenter

        override fun accept(t: Throwable) {
            // Hides loading before passing the throwable to ExceptionUtils, so the view never
            // keeps an indicator on after a failure.
            presenter.view?.hideLoading()
            ExceptionUtils.handleException(t)
        }
    }

    private class UploadResponseConsumer(presenter: ExchangeRewardPresenter) : Consumer<Response<UploadFileResponse>> {

        private var presenter:ExchangeRewardPresenter = presenter

        override fun accept(t: Response<UploadFileResponse>) {
            if (t.isSuccessful) {
                if (t.body()!!.code == 1) {
                    // On code 1 the uploaded file's URL is stored under "sp_user_qrcode", and the
                    // method returns without reporting anything to the view.
                    val url = t.body()!!.data.fileUrl
                    SpUtils.getInstance().put("sp_user_qrcode", url)
                    return
                }
                // For non-1 codes, the HTTP status from t.code() is used only when body() is null,
                // while msg is still asserted non-null. Unsuccessful HTTP responses reach no
                // handler in this method.
                presenter.handleError(t.body()?.code ?: t.code(), t.body()?.msg!!)
            }
        }
    }

    /**
     * As a singleton, one instance serves every upload and holds no presenter, so errors are only
     * passed to ExceptionUtils.
     */
    object ErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ExceptionUtils.handleException(t)
        }
    }

}
