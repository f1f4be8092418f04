/*
 * Gives SendMessageListenerEx the original result plus the response content JSON on success.
 */
package com.galvivo.social

import com.galvivo.protocol.socialfriendapi.MessageWrite
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class SendMessageWithUidParamCallback(
    private val listener: SocialHive.SendMessageListenerEx) : (ResultAPI, MessageWrite) -> Unit {
    override fun invoke(result: ResultAPI, messageWrite: MessageWrite) {
        if (result.isSuccess) {
            listener.onSendMessage(result, messageWrite.response.contentJSONObject)
        } else {
            // Any failure reaches the listener as the send-message network-error code, an empty
            // message and a null JSON object.
            val resultApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSendMessage, "")
            listener.onSendMessage(resultApi, null)
        }

    }
}
