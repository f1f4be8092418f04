/*
 * Wraps a Peppermint dialog listener for the guest uid-acquire dialog: it tags non-null result
 * JSON with type "guest/acquire_uid", forwards it through getSocialDialogResultJson, then clears
 * the auth-hub flag.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

class GuestAcquireUidDialogListener(val listener: SocialHive.ShowPeppermintDialogListener) :
    SocialHive.ShowHiveDialogDataListener {
    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        if (jsonData != null) {
            try {
                jsonData.put("type", "guest/acquire_uid")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        listener.onPeppermintDialog(
            result,
            SocialHiveImpl.getSocialDialogResultJson(result, jsonData)
        )
        // Cleared even when jsonData was null or the put failed.
        SocialHiveImpl.isAuthHubInProgress = false
    }
}
