/*
 * Describes one consumed box: its texts, its action, and whether canDouble allows doubling. It is
 * Serializable, and every field it holds is serializable too.
 */
package com.miritix.headline.invite.response

import java.io.Serializable

data class ConsumeBoxInfo(val infoId: String,
                          val title: String,
                          val content: String,
                          val highlight: String,
                          val remarks: String,
                          val actionType: Int,
                          val canDouble:Boolean,
                          val actionTitle:String) : Serializable
