/*
 * Holds the account's gold balance as text, an empty string by default.
 */
package com.miritix.headline.user.response

/**
 * @Description: 余额
 */
class BalanceData {
    val gold: String = ""
}
