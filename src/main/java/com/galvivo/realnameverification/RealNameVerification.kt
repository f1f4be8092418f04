/*
 * Runs a two-stage check for an account: a name-verification flow first, then, only if it succeeds
 * and yields a non-blank phone number, a phone-number flow on that number. The listener receives a
 * default ResultAPI when both stages succeed. It receives a RESPONSE_FAIL result with the
 * RealNameVerification code when either stage fails or no usable phone number comes back.
 */
package com.galvivo.realnameverification

import android.app.Activity

import com.galvivo.ResultAPI
import com.galvivo.module.interfaces.authv4.RealNameVerification as HiveRealNameVerification
import com.galvivo.realnameverification.serviceflow.A1_NameVerification
import com.galvivo.realnameverification.serviceflow.B1_PhoneNoVerification
import com.galvivo.standalone.HiveLifecycle

object RealNameVerification : HiveRealNameVerification {

    override fun verify(activity: Activity, account: HiveLifecycle.HiveAccount, listener: (ResultAPI) -> Unit) {
        /*
         ***************************************************
          A. Real Name Verification Check -> isSuccess, phoneNumber
                                      ↓
          B. Phone Number Verification Check -> isSuccess
         ***************************************************
         */
        A1_NameVerification(activity, account) { isSuccess, phoneNumber ->
            if (isSuccess && phoneNumber?.isNotBlank() == true) { // Real name verification attempted & Phone number registered
                // Created and started inside the first flow's callback, so the phone stage cannot
                // begin before name verification reports back.
                B1_PhoneNoVerification(activity, phoneNumber) { isSuccessVerifyPhoneNo ->
                    if (isSuccessVerifyPhoneNo) {
                        listener.invoke(ResultAPI())
                    } else {
                        listener.invoke(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.RealNameVerification))
                    }
                }.start()
            } else {
                listener.invoke(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.RealNameVerification))
            }
        }.start()
    }
}
