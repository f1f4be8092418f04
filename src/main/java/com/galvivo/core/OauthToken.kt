/*
 * Base for OAuth tokens: assigning a non-null access token publishes the instance as
 * currentOauthToken, and isExpire treats a missing or undecodable JWT as expired.
 */
package com.galvivo.core

import androidx.annotation.WorkerThread
import java.io.Serializable

abstract class OauthToken : Serializable {
    var accessToken: String? = null
        set(value) {
            field = value
            // Setting null clears the shared current token, even when a different instance is the
            // current one.
            currentOauthToken = if (value == null) null else this
        }
    var refreshToken: String? = null

    fun isExpire(timeDiff: Int = 0): Boolean {
        return runCatching {
            accessToken?.let {
                Jwt(it).isExpire(timeDiff)
            } ?: true
        }.onFailure {
            Logger.w("JWT decoded Exception: $it")
        }.getOrNull() ?: true
    }

    @WorkerThread
    abstract fun refresh(): Boolean

    companion object {
        var currentOauthToken: OauthToken? = null
    }
}
