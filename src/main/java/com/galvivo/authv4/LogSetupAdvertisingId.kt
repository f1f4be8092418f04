/*
 * Writes a debug block with the advertising ID, or a fallback note when it is null, then logs the
 * setup API call and its listener at info level after remote logging is validated against the most
 * recent activity.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.base.Android
import com.galvivo.logger.LoggerImpl

/**
 * This method logs the advertising ID for the setup.
 */
suspend fun logSetupAdvertisingId(setupListener: AuthV4.AuthV4SetupListener? ) {
    val advertisingId = Android.getAdvertisingId()
    val advertisingIdStringBuilder = StringBuilder()

    advertisingIdStringBuilder.append("\n=== Advertising ID in setup ===\n")
    if (null != advertisingId) {
        advertisingIdStringBuilder.append(advertisingId)
    } else {
        advertisingIdStringBuilder.append("It could not obtained Advertising Id from com.galvivo.base.Android.getAdvertisingId()")
    }
    advertisingIdStringBuilder.append("\n=== Advertising ID ===\n\n")

    LoggerImpl.d(advertisingIdStringBuilder.toString())
    // A null listener is formatted as the text null through %s.
    String.format("[API_CALL] ===  %s ===\nlistener = %s", "AuthV4.setup()", setupListener?.toString())
        .run {
            RemoteLoggerV2.remoteLoggingValidation(HiveActivity.getRecentActivity())
            LoggerImpl.i(AuthV4.TAG, this)
        }
}
