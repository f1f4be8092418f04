// Stand-in for Huawei's account kit (HMS, not served by any registry). No HMS core on this device:
// silent sign-in fails as "not signed in" and the sign-in screen gives no account back.
package com.huawei.hms.support.account

import android.app.Activity
import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.result.AuthAccount
import com.huawei.hms.support.account.service.AccountAuthService

object AccountAuthManager {
    /** The HMS status "sign-in required". */
    internal const val SIGN_IN_REQUIRED = 2001

    @JvmStatic
    fun getService(activity: Activity, params: AccountAuthParams) = AccountAuthService(params)

    @JvmStatic
    fun parseAuthResultFromIntent(intent: Intent?): Task<AuthAccount> = Task.failed(ApiException(SIGN_IN_REQUIRED))
}
