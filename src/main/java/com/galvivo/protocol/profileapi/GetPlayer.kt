/*
 * Builds the profile request that fetches player data for the appid, player_id and origin entries,
 * and parses its reply. ProfileApi serializes, signs and encrypts the body; toResponse then
 * decrypts through ProfileApiResponse and exposes the "data" array.
 */
package com.galvivo.protocol.profileapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

internal class GetPlayer : ProfileApi() {

    /**
     * Set only by toResponse, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: GetPlayerResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_origin)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ProfileApi.getPlayer
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetPlayerResponse(coreResponse)
    }

    class GetPlayerResponse(coreResponse: Response) : ProfileApiResponse(coreResponse) {
        var data: JSONArray? = null

        init {
            // Runs only when result_code parsed as zero or more. A missing or non-array "data"
            // field sets resultCode to -1, so isSuccess becomes false for callers.
            if (isSuccess) {
                try {
                    data = contentJSONObject.getJSONArray("data")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
