/*
 * Holds one page of RanksInfo entries and the next page number.
 */
package com.miritix.headline.invite.response

class ApprenticeData(val ranks: List<RanksInfo>,val nextPage:Int)
