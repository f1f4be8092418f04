/*
 * Handles the agreement request response: on success it records the logged-in vid as agreement
 * info, otherwise it logs the failure, and in both cases it then clears loginedVid.
 */
package com.galvivo.auth

import com.galvivo.protocol.activeuser.Agreement
import com.galvivo.Auth
import com.galvivo.logger.LoggerImpl

internal class AgreementLogCallback : (Agreement) -> Unit {
    override fun invoke(it: Agreement) {
        if (it.response.isSuccess) {
            AuthImpl.setAgreementVidInfo(AuthImpl.loginedVid)
        } else {
            LoggerImpl.w(Auth.TAG, "[Agreement] request failed : ${it.response.result}")
        }
        AuthImpl.loginedVid = ""
    }
}
