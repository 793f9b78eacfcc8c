/*
 * Holds a gold amount, and is Serializable so it can be passed as a whole.
 */
package com.miritix.headline.invite.response

import java.io.Serializable

data class DoubleRewardData(val gold: Int) : Serializable
