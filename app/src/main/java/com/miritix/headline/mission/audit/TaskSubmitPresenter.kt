/*
 * Drives the task submit screen: it reads installed user apps in the background, uploads files,
 * loads source apps and sends the first submission. Server requests subscribe on the IO scheduler,
 * deliver on the main thread and are kept in the base presenter's compositeDisposable. The
 * source-app and first-submission results are handled by separate callback classes. These
 * callbacks reach back into this presenter's view and its reportResult helper, while the app
 * lookup and file upload handle their results inline.
 */
package com.miritix.headline.mission.audit

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.base.response.AppInfo
import com.miritix.headline.http.Api
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.mission.response.ETaskSubmitData
import com.miritix.headline.mission.view.ETaskView
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Presenter for the task submit screen; every view call goes through view, which may be
 * null, so each call is skipped when no view is present.
 */
class TaskSubmitPresenter constructor(context: Context): BasePresenter<ETaskView>(context) {

    /**
     * The context argument, not the presenter's own context, is the one handed to AppInfoSource
     * for the app lookup.
     */
    fun loadInstalledApps(context: Context) {
        view?.showLoading()
        Observable.create(AppInfoSource(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<AppInfo>> {
                    override fun onComplete() {
                        view?.hideLoading()
                    }

                    override fun onSubscribe(d: Disposable) {
                        if (d.isDisposed) return
                    }

                    override fun onNext(t: List<AppInfo>) {
                        // The loader is hidden here as well as in onComplete, because
                        // AppInfoSource emits its one list right before completing.
                        view?.hideLoading()
                        view?.onAppInfosLoaded(t)
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoading()
                        // A failed lookup is reported to the view through onPhoneAppsFailed
                        // instead of going through ExceptionUtils.
                        view?.onPhoneAppsFailed()
                    }
                })
    }

    /**
     * index plays no part in the request. It is handed back unchanged to onUploadResult together
     * with the uploaded data.
     */
    fun uploadFiles(files: List<File>, index: Int) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNetworkIssueToast()
            view?.hideLoading()
            return
        }
        view?.showLoading()
        val api: Api = ApiRetrofit.INSTANCE.API
        val parts = ArrayList<MultipartBody.Part>()
        // Each file becomes one part under the field "files", named by file.name, so three files
        // give three parts in a single request.
        for (file in files) {
            val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            parts.add(MultipartBody.Part.createFormData("files", file.name, body))
        }
        val disposable = api
            .uploadFiles(parts)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccessful) {
                    // Code 1 marks success. Any other code goes to reportResult with the server
                    // code and message.
                    if (it.body()!!.code == 1) {
                        view?.onUploadResult(it.body()!!.data, index, it.body()!!.msg!!)
                    } else {
                        reportResult(this, it.body()?.code!!, it.body()?.msg!!)
                    }
                }
                view?.hideLoading()
            }, { it ->
                view?.hideLoading()
                ExceptionUtils.handleException(it)
            })
        compositeDisposable.add(disposable)
    }

    fun requestSourceApps() {
        view?.showLoading()
        compositeDisposable.add(ApiRetrofit.INSTANCE.API.requestSourceApps(RequestParamsUtil.getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SourceAppResponseCallback(this), SourceAppErrorCallback(this)))
    }

    fun firstSubmitETask(data: ETaskSubmitData) {
        view?.showLoading()
        compositeDisposable.add(ApiRetrofit.INSTANCE.API.requestConfirmInfo(RequestParam.requestFirstSubmitParam(data),
                RequestParamsUtil.getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FirstSubmitResponseCallback(this), FirstSubmitErrorCallback(this)))
    }

    companion object {
        /**
         * Lets the callback classes route a non-1 code through this presenter's handleError, and
         * returns the string that handleError produces.
         */
        fun reportResult(presenter: TaskSubmitPresenter, code: Int, msg: String): String {
            return presenter.handleError(code, msg)
        }
    }
}
