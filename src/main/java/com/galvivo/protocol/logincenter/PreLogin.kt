/*
 * Pre-login call that sends only the common login-center fields to the pre-login URL. On success
 * it reads vid, platform and uid from the decrypted reply.
 */
package com.galvivo.protocol.logincenter

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * 预登录。
 * 如果登录成功，会返回vid，platform和uid。
 */
class PreLogin : LoginCenter() {
    lateinit var response: PreLoginResponse
        private set

    override fun toCoreRequest(): Request {
        // --- 协议定制 ↓ ---
        coreRequest.url = UrlManager.LoginCenter.preLogin
        // --- 协议定制 ↑ ---

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        // Built after super.toResponse, which does nothing in the base; the response constructor
        // does all the decoding.
        response = PreLoginResponse(coreResponse)
    }

    /**
     * 响应对象
     */
    class PreLoginResponse(coreResponse: com.galvivo.core.Response) : LoginCenterResponse(coreResponse) {
        var vid: String = ""
        var platform: String = ""
        var uid: String = ""

        init {
            // Checked after the base init has run, so these fields stay empty unless errno is 0 or
            // 2300.
            if (isSuccess) {
                try {
                    // --- 协议定制 ↓ ---
                    vid = contentJSONObject.optString("vid")
                    platform = contentJSONObject.optString("platform")
                    uid = contentJSONObject.optString("uid")
                    // --- 协议定制 ↑ ---
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Resetting errno makes isSuccess false even though the base parse had
                    // succeeded.
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }
}
