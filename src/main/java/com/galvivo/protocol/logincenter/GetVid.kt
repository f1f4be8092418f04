/*
 * Sends a uid_list with the vid, session key and platform, and collects the returned vid_list into
 * a string list. toCoreRequest sets the URL before delegating, and response stays lateinit until
 * toResponse runs.
 */
package com.galvivo.protocol.logincenter

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class GetVid : LoginCenter() {

    class GetVidResponse(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        /**
         * Declared above init so the list exists when init fills it, since initializers and init
         * blocks run in source order.
         */
        val vidList: MutableList<String> = mutableListOf()
        init {
            if (isSuccess) {
                try {
                    // A missing vid_list leaves the list empty while the response still counts as
                    // successful.
                    contentJSONObject.optJSONArray("vid_list")?.let {
                        for (i in 0 until it.length()) {
                            vidList.add(it.optString(i))
                        }
                    }
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    // Marks the response failed; vids added before the exception remain in
                    // vidList.
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }

    lateinit var response: GetVidResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_sessionkey)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_uid_list)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.getVid
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetVidResponse(coreResponse)
    }
}
