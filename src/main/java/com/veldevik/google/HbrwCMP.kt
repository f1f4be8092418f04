package com.veldevik.google

import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.veldevik.HbrwSDK

/**
 * Consent (UMP) for ads. Callbacks get ("success", canRequestAds) or ("fail", the form error).
 */
object HbrwCMP {
    private fun consentInformation(): ConsentInformation =
        UserMessagingPlatform.getConsentInformation(HbrwSDK.getInstance().mainActivity)

    fun loadConsentIfNeeded(callback: (String, String) -> Unit) {
        val activity = HbrwSDK.getInstance().mainActivity
        val info = consentInformation()
        info.requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(), {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                if (formError != null) callback("fail", formError.message)
                else callback("success", info.canRequestAds().toString())
            }
        }, { requestError -> callback("fail", requestError.message) })
    }

    fun requirePrivacyOption(): Boolean =
        consentInformation().privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    fun presentPrivacyOptionForm(callback: (String, String) -> Unit) {
        UserMessagingPlatform.showPrivacyOptionsForm(HbrwSDK.getInstance().mainActivity) { formError ->
            if (formError != null) callback("fail", formError.message)
            else callback("success", consentInformation().canRequestAds().toString())
        }
    }

    fun canRequestAds(): Boolean = consentInformation().canRequestAds()
}
