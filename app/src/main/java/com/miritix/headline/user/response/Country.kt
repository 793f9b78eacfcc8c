package com.miritix.headline.user.response

/**
 * @Description: 描述信息
 */
data class Country(val decs: String?, val dialCode: String?, val iso2: String?)
