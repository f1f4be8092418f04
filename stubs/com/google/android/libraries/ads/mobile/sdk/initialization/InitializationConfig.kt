// Stand-in for the next-gen Mobile Ads SDK's initialization types (see ../MobileAds.kt).
package com.google.android.libraries.ads.mobile.sdk.initialization

import android.os.Bundle
import com.google.android.libraries.ads.mobile.sdk.common.RequestConfiguration

/**
 * Plain holders; MobileAds.initialize here reports one placeholder adapter as READY.
 */
class InitializationConfig(val applicationId: String, val requestConfiguration: RequestConfiguration, val extras: Bundle)

class InitializationStatus(val adapterStatusMap: Map<String, String>) {
    override fun toString() = adapterStatusMap.toString()
}

fun interface OnAdapterInitializationCompleteListener {
    fun onAdapterInitializationComplete(status: InitializationStatus)
}
