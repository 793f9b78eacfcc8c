/*
 * Groups the BoxInfo entries with a treasuresTime Long that comes alongside them.
 */
package com.miritix.headline.invite.response

class BoxData(val boxInfo: List<BoxInfo>,val treasuresTime:Long)
