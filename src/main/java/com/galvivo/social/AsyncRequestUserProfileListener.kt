/*
 * Converts a profile callback into an async request reply. A JSON object seeded with the result's
 * error fields and the sub-path as type is passed, with the profile list, to
 * SocialHiveImpl.getJSONFromProfileHive under "user". Its return value goes to the listener.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class AsyncRequestUserProfileListener(
    private val subPath: String,
    private val listener: SocialHive.AsyncRequestListener
) : SocialHive.ProfileListener
{
    override fun onProfile(result: ResultAPI, profileList: ArrayList<SocialHive.ProfileHive>?) {
        var jsonItem = JSONObject()
        try {
            jsonItem.put("error_code", result.errorCode)
            jsonItem.put("error_msg", result.errorMessage)
            jsonItem.put("type", subPath)

            jsonItem = SocialHiveImpl.getJSONFromProfileHive("user", jsonItem, profileList)
        } catch (e: Exception) {
            e.printStackTrace()
            jsonItem.put("error_code", 1201)
            jsonItem.put("error_msg", "json parse error")
            jsonItem.put("type", subPath)
        }

        listener.onComplete(result, jsonItem)
    }
}
