/*
 * Handles the recommend-video response on the main thread: body code 1 hands the whole body to the
 * view, and any other code goes through VideoActionPresenter.reportError to handleError.
 */
package com.miritix.headline.video.presenter

import com.miritix.headline.video.response.RecommendVideoResponse
import io.reactivex.functions.Consumer
import retrofit2.Response

internal class RecommendConsumer(private val presenter: VideoActionPresenter) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(response: Any) {
        val response1 = response as Response<RecommendVideoResponse>
        // A non-2xx HTTP status falls through with no view callback and no error handling.
        if (response1.isSuccessful) {
            if (response1.body()!!.code == 1) {
                presenter.view?.showRecommendVideos(response1.body()!!)
            } else {
                val code = response1.body()?.code
                val msg = response1.body()?.msg
                VideoActionPresenter.reportError(presenter,
                        code!!,
                        msg!!)
            }
        }
    }

}
