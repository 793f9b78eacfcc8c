package com.miritix.headline.user.response

/**
 * @Description: 国际区号数据
 */
data class AreaData(val country: List<Country>?)
