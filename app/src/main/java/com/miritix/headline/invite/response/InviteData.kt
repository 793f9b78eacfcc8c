/*
 * Bundles one InviteInfo with a list of notice strings and an inviteImage string.
 */
package com.miritix.headline.invite.response

class InviteData(val info: InviteInfo,val inviteNotice: List<String>,val inviteImage: String)
