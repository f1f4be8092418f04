/*
 * Reads the Google Play install referrer through InstallReferrerClient and hands the result to a
 * listener, and separately forwards the stored auth.referrer property to AnalyticsImpl as an
 * INSTALL_REFERRER intent. A persisted flag limits that forwarding to one send.
 */
package com.galvivo.analytics

import android.content.Context
import android.content.Intent
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

object AnalyticsReferrerSender {

    /**
     * Read from Property on every access; null when nothing is stored, which then goes into the
     * intent extra as is.
     */
    val referrer: String? get() = Property.INSTANCE.getValue("auth.referrer")

    /**
     * Return Google Play Install Referrer value. return value is null if get referrer action is failed or expired.
     */
    fun playServiceReferrerStart(
        context: Context,
        listener: (referrer: String?) -> Unit
    ) {
        LoggerImpl.d("[AnalyticsReferrerSender] isExistInstallReferrerClient(true)")
        try {
            val installReferrerClient = InstallReferrerClient.newBuilder(context).build()
            installReferrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    // Only an OK response reads the referrer; another code or an exception while
                    // reading gives null. The connection is ended before the listener runs.
                    val installReferrer =
                        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                            try {
                                installReferrerClient.installReferrer.installReferrer
                            } catch (e: Exception) {
                                null
                            }
                        } else null
                    installReferrerClient.endConnection()
                    listener.invoke(installReferrer)
                }

                // A disconnect does nothing, so the listener is not called from here.
                override fun onInstallReferrerServiceDisconnected() {}
            })
        } catch (e: Exception) {
            // A failure to build or connect reports null to the listener.
            LoggerImpl.w("[AnalyticsReferrerSender] InstallReferrerClient Exception: $e")
            listener.invoke(null)
        }
    }

    /**
     * Second calling will be ignored.
     */
    internal fun sendToThirdParty(context: Context) {
        LoggerImpl.i("[AnalyticsReferrerSender] send")
        // Only the exact value "false" triggers a send; a missing flag or any other value skips
        // it.
        if (Property.INSTANCE.getValue("auth.is_sent_referrer_to_third_party") == "false") {
            LoggerImpl.i("[AnalyticsReferrerSender] Send Referrer to 3rd-party tracking module")
            AnalyticsImpl.onReferrerReceive(context, Intent().also {
                it.action = "com.android.vending.INSTALL_REFERRER"
                it.putExtra("referrer", referrer)
            })

            // Setting and writing the flag makes every later call skip the send.
            Property.INSTANCE.setValue("auth.is_sent_referrer_to_third_party", "true")
            Property.INSTANCE.writeProperties()
        }
    }

}
