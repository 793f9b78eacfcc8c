/*
 * Holds one page of exchange records and the page number to request next.
 */
package com.miritix.headline.wallet.response

class ExchangeRecordData (val log: MutableList<LogInfo>,
                          val nextPage: Int)
