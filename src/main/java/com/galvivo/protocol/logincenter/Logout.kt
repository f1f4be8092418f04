/*
 * Logout request: adds vid and sessionkey to the common login-center fields and posts them to the
 * logout URL through the shared encrypted path. The reply is wrapped in a response that adds
 * nothing beyond the base errno, error and block fields.
 */
package com.galvivo.protocol.logincenter

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * 登出
 */
class Logout : LoginCenter() {
    /**
     * Reading this before toResponse has run throws, since it is lateinit.
     */
    lateinit var response: LogoutResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_sessionkey)
    }

    override fun toCoreRequest(): Request {
        // --- 协议定制 ↓ ---
        coreRequest.url = UrlManager.LoginCenter.logout
        // --- 协议定制 ↑ ---

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = LogoutResponse(coreResponse)
    }

    /**
     * 响应对象
     */
    class LogoutResponse(coreResponse: com.galvivo.core.Response) : LoginCenterResponse(coreResponse)
}
