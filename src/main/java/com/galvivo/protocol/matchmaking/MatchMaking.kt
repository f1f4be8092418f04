/*
 * Serves as the base of the matchmaking requests. Each subclass sets url and method, then calls
 * this toCoreRequest, which sends jsonBody as UTF-8 JSON before ProtocolRequest finishes the
 * request. Replies go through MatchMakingResponse, which reduces every outcome to msgCode, msg and
 * data.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import kotlin.text.Charsets
import org.json.JSONObject

open class MatchMaking : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        coreRequest.contentType = Request.ContentType.JSON
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    /**
     * 匹配ID
     */
    var matchId: Int = 0

    // The response object is built by each subclass
    override fun toResponse(coreResponse: Response) {
    }

    open class MatchMakingResponse(coreResponse: Response) :
        ProtocolResponse(coreResponse) {

        /**
         * when msgCode is 0, means success
         */
        var msgCode: Int = -1

        /**
         * details: "success" when success, otherwise the error reason
         */
        var msg: String = ""

        var data: JSONObject? = null

        init {
            try {
                // A successful transport reply sets msgCode 0 and exposes the body as data. A
                // failed one whose body has code 3 and no reason gives msgCode 3 and msg "failed".
                if (coreResponse.isSuccess) {
                    msgCode = 0
                    msg = "success"
                    data = contentJSONObject
                } else {
                    msgCode = contentJSONObject.optInt("code", -1)
                    msg = contentJSONObject.optString("reason", "failed")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                msgCode = -1
                msg = "[Exception] $e"
            }
        }

        override val isSuccess: Boolean get() = msgCode == 0
    }
}
