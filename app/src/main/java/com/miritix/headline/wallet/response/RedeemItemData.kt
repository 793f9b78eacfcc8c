/*
 * Pairs a gold count with a list of gift card entries.
 */
package com.miritix.headline.wallet.response

class RedeemItemData(val gold: Int, val giftCards: List<GiftCardsInfo>)
