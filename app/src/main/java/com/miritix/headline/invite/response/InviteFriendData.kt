/*
 * Holds the single reward Int carried by InviteFriendResponse.
 */
package com.miritix.headline.invite.response

class InviteFriendData(val reward: Int)
