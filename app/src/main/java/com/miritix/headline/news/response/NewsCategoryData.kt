/*
 * Holds the category list of a reply, which may be null.
 */
package com.miritix.headline.news.response

class NewsCategoryData(
    val categories: List<NewsCategoryEntity>?
)
