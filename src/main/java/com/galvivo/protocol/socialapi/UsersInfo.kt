/*
 * Follows the same flow as Users but targets UrlManager.SocialApi.usersV2. HiveKeys.KEY_uid_list
 * goes into jsonBody at construction, and the "user_list" array of a successful reply becomes
 * uidListJsonArray.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class UsersInfo : SocialApi() {

    init {
        jsonBody.put(HiveKeys.KEY_uid_list)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.usersV2
        return super.toCoreRequest()
    }
    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UsersInfoResponse(
            coreResponse
        )

    }

    lateinit var response: UsersInfoResponse
        private set

    class UsersInfoResponse(coreResponse: Response) : SocialApi.SocialApiResponse(coreResponse) {

        /**
         * Null unless isSuccess holds and the content carries "user_list" as a JSON array. A
         * thrown exception also leaves it null and sets errorCode to -1.
         */
        var uidListJsonArray: JSONArray? = null

        init {
            if (this.isSuccess) {
                try {
                    uidListJsonArray = contentJSONObject.optJSONArray("user_list")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    this.errorCode = -1
                    this.errorMsg = "[Exception] $e"
                }
            }
        }
    }

}
