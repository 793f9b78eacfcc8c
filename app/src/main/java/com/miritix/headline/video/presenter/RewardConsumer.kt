/*
 * Handles the reward response on the main thread, logging the body code first and then branching
 * on it: 1 shows data.reward, 2 shows msg as an error, 3 shows msg as a message, and any other
 * code goes through reportError to handleError.
 */
package com.miritix.headline.video.presenter

import com.miritix.headline.news.response.RewardResponse
import com.miritix.headline.util.LogUtil
import io.reactivex.functions.Consumer
import retrofit2.Response

internal class RewardConsumer(private val presenter: VideoActionPresenter) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(response: Any) {
        val response1 = response as Response<RewardResponse>
        // A non-2xx HTTP status produces no log line and no view callback.
        if (response1.isSuccessful) {
            LogUtil.logError("get video reward ---> " + response1.body()!!.code)
            if (response1.body()!!.code == 1) {
                presenter.view?.showReward(response1.body()!!
                        .data.reward)
            } else if (response1.body()!!.code == 2)
                // A null msg makes !! throw here, and RxJava passes that throwable on to
                // RewardErrorHandler.
                presenter.view?.showError(response1.body()!!.msg!!)
            else if (response1.body()!!.code == 3)
                presenter.view?.showMessage(response1.body()!!.msg!!)
            else {
                val code = response1.body()?.code
                val msg = response1.body()?.msg
                VideoActionPresenter.reportError(presenter,
                        code!!,
                        msg!!)
            }
        }
    }

}
