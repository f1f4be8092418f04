/*
 * Passes a dialog result unchanged to the wrapped listener and only then finishes the given
 * activity, so the listener always runs before finish is requested.
 */
package com.galvivo.social

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class HiveDialogDataForwarder(
    private val listener: SocialHive.ShowHiveDialogDataListener,
    private val activity: Activity)
    : SocialHive.ShowHiveDialogDataListener {
    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        listener.onShowHiveDialogWithData(result, jsonData)
        activity.finish()
    }

}
