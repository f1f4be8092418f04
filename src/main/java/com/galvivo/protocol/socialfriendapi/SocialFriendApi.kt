/*
 * Base class for the social friend calls. Subclasses set the URL and then call toCoreRequest here,
 * which adds the CI fields, serializes jsonBody as a plain-text body and asks for a JSON reply.
 * SocialFriendApiResponse turns the reply's error_code into the success flag that the subclasses
 * test.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class SocialFriendApi : ProtocolRequest() {

    override fun toCoreRequest(): Request {

        jsonBody.putCI()
        coreRequest.header.put(
            "Accept",
            Request.ContentType.JSON.value
        )

        coreRequest.contentType = Request.ContentType.TEXT_PLAIN
        coreRequest.body = jsonBody.toString().toByteArray()

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }

    open class SocialFriendApiResponse(coreResponse: Response) : ProtocolResponse(coreResponse){

        var errorCode : Int = -1
        var errorMsg : String = ""

        init {
            try {
                if(coreResponse.isSuccess)
                {
                    errorCode = contentJSONObject.getInt("error_code")
                    errorMsg = contentJSONObject.optString("error_msg")
                }
            }
            catch (e : Exception)
            {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] $e"
            }

        }

        /**
         * Overrides the transport-level flag: a reply counts as a success only when its error_code
         * was 0. errorCode stays -1 when the transport failed or when error_code was missing.
         */
        override val isSuccess : Boolean
            get() = (errorCode == 0)

    }
}
