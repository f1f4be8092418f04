/*
 * Updates an account binding. The request adds vid, sessionkey, platform, uid, token and
 * update_vid to the common fields and goes to the update URL. On a successful reply the response
 * reads a vid, a sessionkey and an authorization code from the decrypted JSON.
 */
package com.galvivo.protocol.logincenter

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * 更新账号绑定。
 */
class Update : LoginCenter() {
    lateinit var response: UpdateResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_sessionkey)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_token)
        jsonBody.put(HiveKeys.KEY_update_vid)
    }

    override fun toCoreRequest(): Request {
        // --- 协议定制 ↓ ---
        coreRequest.url = UrlManager.LoginCenter.update
        // --- 协议定制 ↑ ---

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = UpdateResponse(coreResponse)
    }

    /**
     * 响应对象
     */
    class UpdateResponse(coreResponse: com.galvivo.core.Response) : LoginCenterResponse(coreResponse) {
        /**
         * Read from the reply's vid key, separate from the vid sent in the request.
         */
        var accountVid: String = ""
        var accountSessionkey: String = ""
        var authorizationCode: String = ""

        init {
            // Runs only after the base decrypt and errno check pass; otherwise all three fields
            // stay empty strings.
            if (isSuccess) {
                try {
                    // --- 协议定制 ↓ ---
                    accountVid = contentJSONObject.optString("vid")
                    accountSessionkey = contentJSONObject.optString("sessionkey")
                    authorizationCode = contentJSONObject.optString("authorization_code")
                    // --- 协议定制 ↑ ---
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Any exception here turns the response into a failure with errno -1.
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }
}
