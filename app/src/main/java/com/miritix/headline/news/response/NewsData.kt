/*
 * Holds one page of news entries and whether it is the last.
 */
package com.miritix.headline.news.response

class NewsData(
    val news: List<NewsEntity>,
    val isLast: Boolean
)
