/*
 * Converts a finished GetPlayer request into a ResultAPI and a list of ProfileInfo for the
 * callback. On success, each element of the response data array is read into a profile; on
 * failure, the list passed on is null.
 */
package com.galvivo.authv4

import com.galvivo.protocol.profileapi.GetPlayer
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class GetPlayerCallbackAdapter(private val callback: (ResultAPI, ArrayList<AuthV4.ProfileInfo>?) -> Unit) : (GetPlayer) -> Unit {
    override operator fun invoke(request: GetPlayer) {

        // Null marks a failed response, while a successful one always yields a list, which is
        // empty when the data array is absent.
        var resultList: ArrayList<AuthV4.ProfileInfo>? = null
        if (request.response.isSuccess) {
            resultList = ArrayList()
            val profileInfoJSONArray = request.response.data
            if (profileInfoJSONArray != null) {
                val length = profileInfoJSONArray.length()
                for (idx in 0 until length) {
                    val profileInfo = AuthV4.ProfileInfo()
                    // A malformed element, such as one without a long player_id, is logged and
                    // skipped, so the list may be shorter than the array.
                    try {
                        val childJO = profileInfoJSONArray.getJSONObject(idx)
                        profileInfo.playerId = childJO.getLong("player_id")
                        profileInfo.playerName = childJO.optString("profile_name")
                        profileInfo.playerImageUrl = childJO.optString("profile_img")
                        resultList.add(profileInfo)
                    } catch (exception: Exception) {
                        LoggerImpl.w("invaild profile info. : $profileInfoJSONArray")
                    }

                }
            }
        }

        callback.invoke(AuthV4Network.toResultAPI(request.response), resultList)
    }
}
