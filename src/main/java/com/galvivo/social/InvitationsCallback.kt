/*
 * Adapts an invitations fetch to an AsyncRequestListener: success passes the JSON on with a new
 * default ResultAPI, and a failure becomes a friends network-error code with null data.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

class InvitationsCallback(val listener: SocialHive.AsyncRequestListener) :
    (ResultAPI, JSONObject) -> Unit {
    override fun invoke(resultApi: ResultAPI, jsonData: JSONObject) {
        if (resultApi.isSuccess) {
            listener.onComplete(ResultAPI(), jsonData)
        } else {
            val r =
                ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGetFriends, "")
            listener.onComplete(r, null)
        }
    }
}
