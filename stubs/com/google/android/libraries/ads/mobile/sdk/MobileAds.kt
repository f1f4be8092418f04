// Stand-in for Google's next-gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk),
// which the registry does not serve. Ad services are not rebuilt: it serves a plain placeholder
// ad for any unit id it accepts and refuses a blank one, as the SDK does (see common/FullScreenAd).
package com.google.android.libraries.ads.mobile.sdk

import android.content.Context
import com.google.android.libraries.ads.mobile.sdk.common.AdInspectorError
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationStatus
import com.google.android.libraries.ads.mobile.sdk.initialization.OnAdapterInitializationCompleteListener

object MobileAds {
    @Volatile
    var isInitialized = false
        private set

    var initializationStatus: InitializationStatus? = null
        private set

    @JvmStatic
    fun initialize(context: Context, config: InitializationConfig, listener: OnAdapterInitializationCompleteListener) {
        val status = InitializationStatus(mapOf("placeholder" to "READY"))
        initializationStatus = status
        isInitialized = true
        listener.onAdapterInitializationComplete(status)
    }

    /** The inspector needs Google's servers and a registered test device: neither is here. */
    @JvmStatic
    fun openAdInspector(listener: (AdInspectorError?) -> Unit) {
        listener(AdInspectorError(0, "Ad inspector is not available: no ad server here."))
    }
}
