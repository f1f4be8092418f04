/*
 * Turns a profile callback into an async request reply for a comment. The reply JSON carries the
 * result's error code and message, the sub-path as type, and the comment text copied from the
 * request data given at construction.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class AsyncRequestCommentProfileListener(
    private val subPath: String,
    private val jsonData: JSONObject,
    private val listener: SocialHive.AsyncRequestListener
) : SocialHive.ProfileListener {
    override fun onProfile(result: ResultAPI, profileList: ArrayList<SocialHive.ProfileHive>?) {
        var jsonItem = JSONObject()
        try {
            jsonItem.put("error_code", result.errorCode)
            jsonItem.put("error_msg", result.errorMessage)
            jsonItem.put("type", subPath)

            // comment
            jsonItem.put("comment", jsonData.optString("comment"))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // The listener still gets the original ResultAPI here; only the error fields inside
            // the JSON change.
            jsonItem.put("error_code", 1201)
            jsonItem.put("error_msg", "json parse error")
            jsonItem.put("type", subPath)
        }
        listener.onComplete(result, jsonItem)
    }
}
