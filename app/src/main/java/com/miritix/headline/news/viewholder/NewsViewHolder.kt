/*
 * Declares a view holder for NewsEntity rows that adds nothing to BaseRvViewHolder.
 */
package com.miritix.headline.news.viewholder

import android.view.View

import com.miritix.headline.base.viewholder.BaseRvViewHolder
import com.miritix.headline.news.response.NewsEntity

class NewsViewHolder(itemView: View) : BaseRvViewHolder<NewsEntity>(itemView)
