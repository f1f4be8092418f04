/*
 * Takes the outcome of the agreement web view, hands it back to a suspended coroutine and then
 * closes the hosting activity. A denial resumes the continuation with false directly. A completion
 * first applies any setup JSON to configuration and to the hardware-id flags, then passes the
 * agreement list and the continuation to AuthV4Impl.onAgreementUiResult.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4AgreementView
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject

internal class AuthV4AgreementDialogCallback(private val cont : CancellableContinuation<Boolean>, private val activity : Activity) : AuthV4AgreementView.AuthV4AgreementDialogListener{
    override fun onAgreementDeny(result: ResultAPI) {
        // The guard keeps a continuation that was already resumed or cancelled from being resumed
        // again, which kotlinx.coroutines rejects with an exception.
        if(cont.isActive) {
            cont.resumeWith(Result.success(false))
        }
        AuthV4Impl.onAgreementFail(result)
        activity.finish()
    }

    override fun onAgreementFinish(agreementArrayList: ArrayList<AuthV4Impl.Agreement>, setupMsg: String) {
        try {
            // A blank message skips every setting. Malformed JSON is caught below and logged, and
            // the agreement result is still delivered in both cases.
            if(setupMsg.isNotBlank()) {
                val jsonObject = JSONObject(setupMsg)
                LoggerImpl.i(
                    AuthV4.TAG,
                    "[Setup. JS Interface] : \n" + jsonObject.toString(4)
                )

                // Only the value 1 turns the flag on; any other value, or a missing key, leaves
                // the current setting unchanged.
                if(jsonObject.optInt("age_gate_u13") == 1) {
                    ConfigurationImpl.setAgeGateU13(true)
                }
                // optBoolean yields false for a missing key, so each listed id is turned off
                // unless the message turns it on.
                Android.hwIds["androidId"] = jsonObject.optBoolean("androidId", false)
                Android.hwIds["imei"] = jsonObject.optBoolean("imei", false)
                Android.hwIds["advertisingId"] = jsonObject.optBoolean("advertisingId", false)
                Android.hwIds["isLimitAdTracking"] = jsonObject.optBoolean("isLimitAdTracking", false)
                Android.hwIds["vendorId"] = jsonObject.optBoolean("vendorId", false)
                Android.hwIds["deviceToken"] = jsonObject.optBoolean("deviceToken", false)
                Android.hwIds["deviceModel"] = jsonObject.optBoolean("deviceModel", false)
                Android.hwIds["mdn"] = jsonObject.optBoolean("mdn", false)
                Android.hwIds["mcc"] = jsonObject.optBoolean("mcc", false)
                Android.hwIds["mnc"] = jsonObject.optBoolean("mnc", false)
            }
        } catch (e:Exception){
            LoggerImpl.w(
                AuthV4.TAG,
                "[Setup. JS Interface Exception] : $e"
            )
        }
        AuthV4Impl.onAgreementUiResult(agreementArrayList, cont)
        activity.finish()
    }
}
