/*
 * Wraps one VideoEntity under video; unlike SingleNewsData, it is not Serializable.
 */
package com.miritix.headline.invite.response

import com.miritix.headline.video.response.VideoEntity

class SingleVideoData(val video: VideoEntity)
