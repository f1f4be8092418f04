// Stand-in for the LINE SDK (com.linecorp.linesdk, not served): the login screen's intent and result.
package com.linecorp.linesdk.auth

import android.content.Context
import android.content.Intent
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineCredential
import com.linecorp.linesdk.LineProfile
import com.linecorp.linesdk.Scope

class LineAuthenticationParams private constructor(val scopes: List<Scope>, val botPrompt: BotPrompt?) {
    enum class BotPrompt { normal, aggressive }

    class Builder {
        private var scopes: List<Scope> = emptyList()
        private var botPrompt: BotPrompt? = null
        fun scopes(scopes: List<Scope>) = apply { this.scopes = scopes }
        fun botPrompt(botPrompt: BotPrompt) = apply { this.botPrompt = botPrompt }
        fun build() = LineAuthenticationParams(scopes, botPrompt)
    }
}

class LineLoginResult(val responseCode: LineApiResponseCode, val lineCredential: LineCredential?, val lineProfile: LineProfile?)

object LineLoginApi {
    /** An intent for the LINE login screen; no activity answers it here. */
    @JvmStatic
    fun getLoginIntent(context: Context, channelId: String, params: LineAuthenticationParams): Intent =
        Intent("com.linecorp.linesdk.auth.LOGIN").putExtra("channel_id", channelId)

    /** Without a LINE app no login came back, so the result is a cancel. */
    @JvmStatic
    fun getLoginResultFromIntent(intent: Intent?): LineLoginResult = LineLoginResult(LineApiResponseCode.CANCEL, null, null)
}
