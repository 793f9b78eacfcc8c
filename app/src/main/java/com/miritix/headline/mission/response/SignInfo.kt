package com.miritix.headline.mission.response

/**
 * One day of the sign-in strip; status 2 is signed, 0 is not yet signed.
 */
data class SignInfo(val gold: Int, val status: Int)
