/*
 * Holds a nullable Facebook name; Serializable so it can travel in Bundles.
 */
package com.miritix.headline.userDetail.response

import java.io.Serializable

 data class FacebookIsBoundData(val faceBookName: String?) :Serializable
