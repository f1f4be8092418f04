/*
 * Declares the identity verification contract. show opens authUrl on an Activity and reports a
 * ResultAPI with an Identity, and the suspending exchangeSignature takes an account and an
 * Identity and returns an Identity.
 */
package com.galvivo.module.interfaces.authv4

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.core.Scheme
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import com.galvivo.standalone.HiveLifecycle

interface IdentityVerification: HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Identity_Verification

    fun show(activity: Activity, authUrl: String, listener: (ResultAPI, Identity) -> Unit)
    suspend fun exchangeSignature(account: HiveLifecycle.HiveAccount, identity: IdentityVerification.Identity): IdentityVerification.Identity

    /**
     * Every field is a var and all but resultCode default to null, so an Identity can be built
     * from a result code alone and filled in later.
     */
    data class Identity(
        var resultCode: Int,
        var resultMsg: String? = null,
        var scheme: Scheme? = null,
        var hashedDi: String? = null,
        var phoneCode: String? = null,
        var phoneNumber: String? = null,
        var birymd: String? = null,
        var dateOfBirth: String? = null,
        var signature: String? = null,
        var signatureResultCode: String? = null,
        var identitySignature: String? = null
    )
}
