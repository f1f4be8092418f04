// Stand-in for the LINE SDK (com.linecorp.linesdk, not served): a client with no LINE app behind it.
package com.linecorp.linesdk.api

import android.content.Context
import com.linecorp.linesdk.LineApiResponse
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineCredential
import com.linecorp.linesdk.LineProfile

/** No LINE session can exist on this device, so token and profile calls answer NETWORK_ERROR. */
class LineApiClient internal constructor(private val channelId: String) {
    fun verifyToken(): LineApiResponse<LineCredential> = LineApiResponse(LineApiResponseCode.NETWORK_ERROR, null)
    val profile: LineApiResponse<LineProfile> get() = LineApiResponse(LineApiResponseCode.NETWORK_ERROR, null)
    fun logout(): LineApiResponse<*> = LineApiResponse(LineApiResponseCode.SUCCESS, null)
}

class LineApiClientBuilder(context: Context?, private val channelId: String) {
    fun build() = LineApiClient(channelId)
}
