// Stand-in for the LINE SDK (com.linecorp.linesdk, not served): only what the sign-in provider calls.
package com.linecorp.linesdk

enum class LineApiResponseCode { SUCCESS, CANCEL, NETWORK_ERROR, SERVER_ERROR, AUTHENTICATION_AGENT_ERROR, INTERNAL_ERROR }

enum class Scope { PROFILE }

class LineAccessToken(val tokenString: String)

class LineCredential(val accessToken: LineAccessToken)

class LineProfile(val userId: String, val displayName: String, val pictureUrl: android.net.Uri?)

/** A call's answer: the code, and the data on success only. */
class LineApiResponse<R>(val responseCode: LineApiResponseCode, private val data: R?) {
    val responseData: R get() = data ?: throw IllegalStateException("response has no data: $responseCode")
}
