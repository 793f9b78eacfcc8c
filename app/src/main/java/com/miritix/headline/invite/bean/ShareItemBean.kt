/*
 * Holds a share option's name and an integer image value, both nullable and null by default.
 */
package com.miritix.headline.invite.bean

data class ShareItemBean(
  var itemName:String?= null,
  var itemImage:Int?= null
)
