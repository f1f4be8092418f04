package com.galvivo.authv4

import com.galvivo.protocol.membership.GetSession
import com.galvivo.ResultAPI

internal class GetSessionCallbackAdapter(private val callback: (ResultAPI, GetSession, String, String) -> Unit) : (GetSession) -> Unit {
    /**
     * The certificate and session object are passed on as the response holds them, without
     * checking success, so either may be empty.
     */
    override operator fun invoke(request: GetSession) {
        val resultMessage = AuthV4Network.toResultAPI(request.response)
        val sessionCertificate = request.response.hiveSession
        val sessionObject = request.response.memberSession
        callback.invoke(resultMessage, request, sessionCertificate, sessionObject)
    }
}
