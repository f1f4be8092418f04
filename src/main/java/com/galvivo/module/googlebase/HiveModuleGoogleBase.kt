/*
 * Wraps Google Play services helpers behind the GoogleBase interface. It reads the advertising ID
 * off the calling thread, reports library versions from bundled properties resources, installs the
 * security provider, and checks Play services availability with an optional error dialog. The
 * methods keep no shared state and do not depend on each other's call order. Each method catches
 * its exceptions and logs them, so a caller only sees a fallback: a partial map, false, or no
 * callback.
 */
package com.galvivo.module.googlebase

import android.app.Activity
import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.common.GooglePlayServicesUtilLight
import com.google.android.gms.security.ProviderInstaller
import com.galvivo.HiveActivity
import com.galvivo.core.Logger
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.GoogleBase
import java.util.HashMap
import java.util.Properties
import unnamed.ExceptionLogger

class HiveModuleGoogleBase : GoogleBase {

    @AnyThread
    override fun getAdvertisingClientInfo(context: Context, callback: (String, Boolean) -> Unit) {
        // The outer runCatching only guards creating and starting the thread. The lookup runs on a
        // new plain Thread because the blocking overload below is marked for worker threads, so
        // the callback runs on that new thread, not on the caller's thread.
        runCatching {
            Thread(Runnable {
                runCatching {
                    getAdvertisingClientInfo(context)
                }.onSuccess {
                    // A null id is passed as an empty string. If the lookup throws, the callback
                    // is not invoked and only a warning is logged.
                    callback(it.id.orEmpty(), it.isLimitAdTrackingEnabled)
                }.onFailure {
                    Logger.w("GoogleBase, getAdvertisingIdInfo exception : $it")
                }
            }).start()
        }
    }

    /**
     * Blocking call that lets any exception from AdvertisingIdClient propagate. The async overload
     * above wraps it in runCatching.
     */
    @WorkerThread
    fun getAdvertisingClientInfo(context: Context): AdvertisingIdClient.Info {
        return AdvertisingIdClient.getAdvertisingIdInfo(context)
    }

    override fun getVersionInfo(): Map<String, String> {
        val moduleVersion = HashMap<String, String>()
        // Each library is read in its own runCatching, so a missing resource or recent activity
        // drops only that entry. For example, if only the analytics file loads, the returned map
        // holds one key.
        runCatching {
            val propertiesName = "play-services-ads-identifier.properties"
            val properties = Properties()
            val inputStream =
                HiveActivity.getRecentActivity().classLoader.getResourceAsStream(propertiesName)
            // The stream comes from the recent HiveActivity's class loader, and use closes it
            // after loading, including when load throws.
            inputStream.use { properties.load(it) }
            moduleVersion[ModuleCheckName.play_Services_Ads_Identifier] =
                properties.getProperty("version")
        }
        runCatching {
            val propertiesName = "play-services-analytics.properties"
            val properties = Properties()
            val inputStream =
                HiveActivity.getRecentActivity().classLoader.getResourceAsStream(propertiesName)
            inputStream.use { properties.load(it) }
            moduleVersion[ModuleCheckName.play_Services_Analytics] = properties.getProperty("version")
        }
        return moduleVersion
    }

    override fun installProvider(context: Context) {
        // Any failure is logged and swallowed, so this returns normally whether or not the
        // provider was installed.
        runCatching {
            ProviderInstaller.installIfNeeded(context)
        }.getOrElse {
            Logger.w("GoogleBase, ProviderInstaller exception : $it")
        }
    }

    override fun isGooglePlayServicesAvailable(
            context: Context, show: Boolean, minApkVersion: Int
    ): Boolean {
        // A minApkVersion of 0 uses GOOGLE_PLAY_SERVICES_VERSION_CODE as the minimum instead of a
        // caller-supplied one.
        return try {
            val isGooglePlayServicesAvailable: Int =
                if (minApkVersion == 0) {
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)
                } else {
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, minApkVersion)
                }
            // touches GooglePlayServicesUtilLight so its static state is initialized
            GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE
            // The raw int is wrapped in a ConnectionResult only so the log line shows a readable
            // status.
            Logger.d("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable : ${ConnectionResult(isGooglePlayServicesAvailable)}")
            //check google play
            if (isGooglePlayServicesAvailable != 0) {
                //error
                if (isGooglePlayServicesAvailable == 1 ||
                        isGooglePlayServicesAvailable == 2 ||
                        isGooglePlayServicesAvailable == 3 ||
                        isGooglePlayServicesAvailable == 9 ||
                        isGooglePlayServicesAvailable == 18) {
                    // Only the five codes tested just above can lead to a dialog, and only when
                    // show is true. Every other nonzero code returns false without any UI.
                    if (show) {
                        // The dialog needs an Activity: the passed context if it is one, otherwise
                        // the most recent HiveActivity if it has been initialized. With neither,
                        // no dialog appears, but the result is still false.
                        when {
                            context is Activity -> context
                            HiveActivity.isActivityInitialized() -> HiveActivity.getRecentActivity()
                            else -> null
                        }?.apply {
                            // Building and showing the dialog are posted to the UI thread, so this
                            // method can be called from a background thread. getErrorDialog can
                            // return null, hence the safe call.
                            this.runOnUiThread {
                                val dialog = GoogleApiAvailability.getInstance()
                                        .getErrorDialog(this, isGooglePlayServicesAvailable, 11442, null)
                                dialog?.show()
                            }
                        }
                    }
                }

                // The result is false for any nonzero code whether or not a dialog was shown. The
                // dialog is posted asynchronously and is not awaited.
                false
            } else {
                true
            }
        } catch (e: NoClassDefFoundError) {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch. It is
            // thrown when a referenced Play services class cannot be loaded at runtime, and it is
            // reported as unavailable.
            Logger.w("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable NoClassDefFoundError: ${e.message}")
            false
        } catch (e: Exception) {
            ExceptionLogger.log(e, StringBuilder("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable Exception: "), Logger)
            false
        }
    }
}
