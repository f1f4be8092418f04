/*
 * Maps an invitation-send response onto SendMessageListener: success passes the original result
 * through, and any failure becomes a fixed invitation network-error code.
 */
package com.galvivo.social

import com.galvivo.protocol.socialfriendapi.MessageWrite
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class InvitationMessageCallback(
    private val listener: SocialHive.SendMessageListener) : (ResultAPI, MessageWrite) -> Unit {
    override fun invoke(result: ResultAPI, messageWrite: MessageWrite) {
        if (result.isSuccess) {
            listener.onSendMessage(result)
        } else {
            // The failure's own code and message are dropped, and the MessageWrite is unused.
            val resultApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSendInvitationMessage, "")
            listener.onSendMessage(resultApi)
        }

    }
}
