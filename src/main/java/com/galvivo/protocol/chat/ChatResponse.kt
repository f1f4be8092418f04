package com.galvivo.protocol.chat

import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolResponse

/**
 * Answer of the chat REST server: a delivered answer carries its payload under "data"; an error
 * answer its "message" (kept in resultMessage, like parse errors).
 */
open class ChatResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
    var resultMessage: String = if (coreResponse.isSuccess) "" else contentJSONObject.optString("message")
}
