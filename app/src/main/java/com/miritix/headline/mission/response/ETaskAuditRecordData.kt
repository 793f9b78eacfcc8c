package com.miritix.headline.mission.response

/**
 * One page of audit logs; nextPage 0 means there is no further page.
 */
class ETaskAuditRecordData(val eTaskLog: List<ETaskLog>, val nextPage: Int)
