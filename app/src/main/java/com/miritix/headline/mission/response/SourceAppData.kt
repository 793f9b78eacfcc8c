/*
 * Wraps the sourceApps list, the data payload of SourceAppResponse.
 */
package com.miritix.headline.mission.response

class SourceAppData(val sourceApps: List<SourceAppInfo>)
