package com.miritix.headline.news.response

/**
 * NewsData mirrors NewsBean.NewsBeanData (news list plus isLast), so its item is the existing news
 * row class, reused under this name.
 */
typealias NewsEntity = NewsBean.NewsBeanEntity
