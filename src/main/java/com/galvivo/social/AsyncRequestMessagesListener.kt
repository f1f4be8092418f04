/*
 * Sits between a messages request and its caller. It rebuilds the raw response into a reply JSON
 * with the error code, error message, sub-path type and messages array, then forwards that JSON
 * with the unchanged result.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class AsyncRequestMessagesListener(
    private val subPath: String,
    private val listener: SocialHive.AsyncRequestListener
): SocialHive.AsyncRequestListener
{
    override fun onComplete(result: ResultAPI, responseJsonData: JSONObject?) {
        val jsonItem = JSONObject()
        try {
            jsonItem.put("error_code", result.errorCode)
            jsonItem.put("error_msg", result.errorMessage)
            jsonItem.put("type", subPath)

            // With a null response the reply simply has no messages key. A response that lacks the
            // key makes getJSONArray throw, which takes the catch path.
            if (responseJsonData != null) {
                jsonItem.put("messages", responseJsonData.getJSONArray("messages"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            jsonItem.put("error_code", 1201)
            jsonItem.put("error_msg", "json parse error")
            jsonItem.put("type", subPath)
        }
        listener.onComplete(result, jsonItem)
    }
};
