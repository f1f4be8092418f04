/*
 * Declares the analytics consent mode contract: a setter and getter for the default privacy policy
 * URL, and two calls that show consent mode on an Activity and report through ConsentModeListener,
 * one with checkCmp defaulting to true.
 */
package com.galvivo.module.interfaces.analytics

import android.app.Activity
import com.galvivo.Analytics
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface ConsentMode : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.Analytics_Consent_Mode

    fun setDefaultPrivacyPolicyUrl(privacyPolicyUrl: String)
    fun getDefaultPrivacyPolicyUrl(): String
    fun showConsentModeIfRequire(activity: Activity, checkCmp: Boolean = true, consentMode: Analytics.ConsentMode, listener: Analytics.ConsentModeListener)
    fun showConsentMode(activity: Activity, consentMode: Analytics.ConsentMode, listener: Analytics.ConsentModeListener)
}
