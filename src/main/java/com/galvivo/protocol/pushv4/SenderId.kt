/*
 * Posts the push v4 JSON body with the CI fields to the senderId URL and reads the list of sender
 * ids out of the answer.
 */
package com.galvivo.protocol.pushv4

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/** Asks for the FCM sender ids of the app: `{"senderIds":[...]}`. */
class SenderId : PushV4() {
    lateinit var response: SenderIdResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.senderId
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SenderIdResponse(coreResponse)
    }

    class SenderIdResponse(coreResponse: Response) : PushV4Response(coreResponse) {
        var senderIds: ArrayList<String>? = null

        init {
            // The list is read whether or not the answer succeeded. Without a "senderIds" array,
            // senderIds stays null, and ["a","b"] gives [a, b].
            contentJSONObject.optJSONArray("senderIds")?.let { array ->
                senderIds = ArrayList((0 until array.length()).map { array.optString(it) })
            }
        }
    }
}
