/*
 * Requests the uids tied to a list of vids and collects the returned uid_list into a string list.
 * toCoreRequest sets the URL before the parent builds the request, and response is only available
 * after toResponse.
 */
package com.galvivo.protocol.logincenter

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class GetUid : LoginCenter() {

    class GetUidResponse(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        /**
         * Declared above init so the list already exists when init adds to it; property
         * initializers and init blocks run in source order.
         */
        val uidList: MutableList<String> = mutableListOf()
        init {
            if (isSuccess) {
                try {
                    // A missing uid_list leaves the list empty while the response still counts as
                    // successful.
                    contentJSONObject.optJSONArray("uid_list")?.let {
                        for (i in 0 until it.length()) {
                            uidList.add(it.optString(i))
                        }
                    }
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    // Marks the response failed; any uids added before the exception stay in
                    // uidList.
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }

    lateinit var response: GetUidResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_sessionkey)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_vid_list)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.getUid
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetUidResponse(coreResponse)
    }
}
