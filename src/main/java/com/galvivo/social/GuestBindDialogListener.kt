/*
 * Wraps a Peppermint dialog listener for the guest bind dialog, tagging non-null result JSON with
 * type "guest/bind" before forwarding it through getSocialDialogResultJson.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

class GuestBindDialogListener(val listener: SocialHive.ShowPeppermintDialogListener) :
    SocialHive.ShowHiveDialogDataListener {
    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        if (jsonData != null) {
            try {
                jsonData.put(
                    "type",
                    "guest/bind"
                )
            } catch (e: Exception) {
                // A failed put is only logged, and the untagged JSON is still forwarded.
                e.printStackTrace()
            }
        }
        listener.onPeppermintDialog(
            result,
            SocialHiveImpl.getSocialDialogResultJson(result, jsonData)
        )
        // Cleared only after the listener returns, so the auth hub counts as busy until then.
        SocialHiveImpl.isAuthHubInProgress = false
    }
}
