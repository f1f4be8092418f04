/*
 * Uploads session records and reads back session limits from the reply's config object.
 * Construction registers the request keys, including sessions. toCoreRequest sets the sessionLog
 * URL before the base builder runs, and toResponse runs the base handling before
 * SessionLogResponse parses the limits.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * sessionLog request protocol
 */
class SessionLog() : ActiveUser() {
    /**
     * sessionLog response protocol
     */
    class SessionLogResponse(coreResponse: Response) : ActiveUserResponse(coreResponse) {
        /**
         * The defaults of 1 and 0 remain when the reply fails, lacks config, or config lacks
         * either key.
         */
        var session_max_num = 1
        var session_max_time = 0

        init {
            if (isSuccess) {
                try {
                    contentJSONObject.optJSONObject("config")?.let {
                        // optInt falls back to the same defaults for absent or non-numeric values;
                        // for example, config {"session_max_num":"x"} keeps 1 and 0.
                        session_max_num = it.optInt("session_max_num", 1)
                        session_max_time = it.optInt("session_max_time", 0)
                    }
                } catch (e: Exception) {
                    // Failures are logged and become errno -1 with the exception text.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }

    lateinit var response: SessionLogResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_sessions)
        jsonBody.put(HiveKeys.KEY_timezone)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.sessionLog
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SessionLogResponse(coreResponse)
    }
}
