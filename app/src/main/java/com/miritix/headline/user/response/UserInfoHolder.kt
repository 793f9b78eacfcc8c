/*
 * Wraps a UserInfo as the data object of a UserResponse.
 */
package com.miritix.headline.user.response

class UserInfoHolder(val userInfo: UserInfo)
