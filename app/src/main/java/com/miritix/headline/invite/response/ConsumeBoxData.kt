/*
 * Wraps one ConsumeBoxInfo, and both are Serializable so the whole payload serializes.
 */
package com.miritix.headline.invite.response

import java.io.Serializable

data class ConsumeBoxData(val info: ConsumeBoxInfo) : Serializable
