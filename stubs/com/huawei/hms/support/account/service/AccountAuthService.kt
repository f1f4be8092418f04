// Stand-in for Huawei's account kit (HMS, not served by any registry): the sign-in service.
package com.huawei.hms.support.account.service

import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.result.AuthAccount

class AccountAuthService internal constructor(private val params: AccountAuthParams) {
    /** Nobody is signed in to HMS here. */
    fun silentSignIn(): Task<AuthAccount> = Task.failed(ApiException(AccountAuthManager.SIGN_IN_REQUIRED))

    fun signOut(): Task<Void> = Task.failed(ApiException(AccountAuthManager.SIGN_IN_REQUIRED))

    /** An intent for the HMS sign-in screen; no activity answers it here. */
    val signInIntent: Intent get() = Intent("com.huawei.hms.account.signIn")
}
