/*
 * Wraps one NewsBean.NewsBeanEntity under news, serializable so it can be passed along.
 */
package com.miritix.headline.invite.response

import com.miritix.headline.news.response.NewsBean
import java.io.Serializable

data class SingleNewsData(val news: NewsBean.NewsBeanEntity) : Serializable
