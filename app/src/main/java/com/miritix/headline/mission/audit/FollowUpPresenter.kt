/*
 * Drives the follow-up screen: it uploads local files as one multipart request, loads the list of
 * uploaded apps and submits follow-up data. Each request subscribes on the IO scheduler, delivers
 * on the main thread and is added to the base presenter's compositeDisposable. Results reach the
 * view through nullable view calls, so they are dropped when no view is attached. The app-list and
 * submit requests use separate callback classes, while the file upload handles its result inline.
 */
package com.miritix.headline.mission.audit

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.Api
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.mission.response.FollowUpSubmitData
import com.miritix.headline.mission.view.FollowUpView
import com.miritix.headline.userDetail.response.UploadMutilFileResponse
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import java.io.File

class FollowUpPresenter constructor(context: Context) : BasePresenter<FollowUpView>(context) {
    fun uploadFilePaths(filePaths: List<String>) {
        // With no network the method returns before any request is built, and hideLoading clears
        // any indicator the caller may have shown.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNetworkIssueToast()
            view?.hideLoading()
            return
        }
        view?.showLoading()
        val api: Api = ApiRetrofit.INSTANCE.API
        val parts = ArrayList<MultipartBody.Part>()
        for (path in filePaths) {
            // Each path becomes one part under the form field "files", named after the file, so
            // two paths give two parts that share the same field name.
            val file = File(path)
            val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            parts.add(MultipartBody.Part.createFormData("files", file.name, body))
        }
        val disposable = api.uploadFiles(parts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Response<UploadMutilFileResponse>> {
                    if (it.isSuccessful) {
                        // Code 1 marks success and passes the returned data and message to the
                        // view. Any other code goes to handleError with the server code and
                        // message.
                        if (it.body()!!.code == 1) {
                            view?.onFilesUploaded(it.body()!!.data,
                                    it.body()!!.msg!!)
                        } else {
                            handleError(it.body()?.code!!, it.body()?.msg!!)
                        }
                    }
                    // This runs after both branches and also after a non-2xx response, which gets
                    // no other handling.
                    view?.hideLoading()
                },  Consumer<Throwable> { it ->
                    view?.hideLoading()
                    ExceptionUtils.handleException(it)
                })
        compositeDisposable.add(disposable)
    }

    fun requestUploadedAppsInfo() {
        // UidCheckCallback runs at subscribe time. It disposes the request before it starts when
        // the uid parameter is empty, and otherwise shows the loader, so this method does not call
        // showLoading itself.
        compositeDisposable.add(ApiRetrofit.INSTANCE.API.requestUploadedAppList(RequestParam.requestParamByUid(),
                RequestParamsUtil.getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(UidCheckCallback(this))
                .subscribe(UploadedAppResponseCallback(this), UploadedAppErrorCallback(this)))
    }

    fun requestSubmitFollowUpInfo(data: FollowUpSubmitData) {
        view?.showLoading()
        // The submit data is turned into request parameters by RequestParam.requestFollowUpParam
        // and sent with the common request parameters.
        compositeDisposable.add(ApiRetrofit.INSTANCE.API.requestSubmitFollowUpInfo(RequestParam.requestFollowUpParam(data),
                RequestParamsUtil.getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FollowUpResponseCallback(this), FollowUpErrorCallback(this)))
    }
}
