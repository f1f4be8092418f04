/*
 * Relays an adult-confirmation result: logs it under the API name, hands it to the caller's AuthV4
 * listener, then finishes the activity that hosted the dialog.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class AdultConfirmListener(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4AdultConfirmListener,
    private val activity: Activity,
) : Auth.AuthAdultConfirmListener {
    
    override fun onAuthAdultConfirm(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4AdultConfirm(result)
        activity.finish()
    }
}
