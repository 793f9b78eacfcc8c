package com.miritix.headline.news.viewholder

import com.miritix.headline.base.viewholder.BaseRvViewHolder
import com.miritix.headline.news.response.NewsEntity

/**
 * Binds NewsEntity rows; all behaviour comes from BaseRvViewHolder.
 */
class NewsViewHolder : BaseRvViewHolder<NewsEntity>()
