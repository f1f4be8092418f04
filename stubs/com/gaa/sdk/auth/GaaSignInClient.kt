// Stand-in for the ONE store sign-in SDK (vendor repository only). There is no ONE store on this
// device: every sign-in fails.
package com.gaa.sdk.auth

import android.app.Activity

class SignInResult(val code: Int, val message: String)

fun interface OnAuthListener {
    fun onResponse(result: SignInResult)
}

class GaaSignInClient private constructor() {
    fun launchSignInFlow(activity: Activity, listener: OnAuthListener) =
        listener.onResponse(SignInResult(com.gaa.sdk.iap.IapResult.RESULT_SERVICE_UNAVAILABLE, "ONE store not installed"))

    companion object {
        @JvmStatic fun getClient(activity: Activity) = GaaSignInClient()
    }
}
