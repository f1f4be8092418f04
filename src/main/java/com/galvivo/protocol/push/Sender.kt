/*
 * Fetches the push sender for the appid in the body, through Push. The response reads the sender
 * string after PushResponse has parsed errno.
 */
package com.galvivo.protocol.push

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Logger.protocolLog
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Sender : Push() {
    init {
        jsonBody.run {
                put(HiveKeys.KEY_appid)
        }
    }

    override fun toCoreRequest(): Request {
        // Assigned before super, since Push.toCoreRequest sets no URL.
        coreRequest.url = UrlManager.Push.sender
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = SenderResponse(coreResponse)
    }

    lateinit var response: SenderResponse

    class SenderResponse(coreResponse: Response) : PushResponse(coreResponse) {
        var sender = ""

        init {
            // PushResponse's init has already run, so isSuccess reflects the parsed errno.
            if (isSuccess) {
                try {
                    contentJSONObject.also {
                        // getString throws if sender is missing, and the catch sets errno to -1,
                        // making isSuccess false.
                        sender = it.getString("sender")
                    }
                } catch (e: Exception) {
                    e.toString().protocolLog(Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }
}
