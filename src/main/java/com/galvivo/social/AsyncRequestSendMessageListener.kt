/*
 * Adapts a send-message callback into an async request reply. The result's error fields and the
 * sub-path as type go into a new JSON object, and selected fields of the response are copied over.
 * The wrapped listener then receives it with the original result.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class AsyncRequestSendMessageListener(
    private val subPath: String,
    private val listener: SocialHive.AsyncRequestListener
) : SocialHive.SendMessageListenerEx
{
    override fun onSendMessage(result: ResultAPI, responseJson: JSONObject?) {
        val jsonItem = JSONObject()
        try {
            jsonItem.put("error_code", result.errorCode)
            jsonItem.put("error_msg", result.errorMessage)
            jsonItem.put("type", subPath)

            // Each field is copied only when has() finds its key, so absent keys stay absent
            // instead of becoming defaults. uid and fbid are copied as strings, and push_result
            // and invite_result as booleans.
            if (responseJson != null) {
                if (responseJson.has("uid")) {
                    jsonItem.put("uid", responseJson.optString("uid"))
                }
                if (responseJson.has("fbid")) {
                    jsonItem.put("fbid", responseJson.optString("fbid"))
                }
                if (responseJson.has("push_result")) {
                    jsonItem.put("push_result", responseJson.optBoolean("push_result"))
                }
                if (responseJson.has("invite_result")) {
                    jsonItem.put("invite_result", responseJson.optBoolean("invite_result"))
                }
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
