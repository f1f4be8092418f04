/*
 * Exposes device, package and UI helpers as static calls on a companion object, most of which
 * reach the current activity through HbrwSDK.instance?.mainActivity and do nothing (or return an
 * empty or false value) when it is absent. Launcher icon switching works by toggling
 * activity-alias components whose class names start with AppIcon_, with results reported through a
 * (status, detail) callback. Work that touches the window or the clipboard is posted with
 * runOnUiThread, and clipboard reads block the caller on a latch. Deep link URLs are kept in a
 * bounded, de-duplicated FIFO queue guarded by the companion object's monitor, filled by the store
 * methods and drained one entry per consumeDeepLinkUrl call.
 */
package com.veldevik.os

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.util.Log

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.net.toUri

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.veldevik.HbrwSDK
import com.veldevik.app.HbrwActivity

import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlin.collections.ArrayDeque
import kotlin.jvm.internal.Ref

class HbrwApplication {
    companion object {
        // public
        fun getABI(): String {
            // The first entry of SUPPORTED_ABIS is the device's most preferred ABI.
            return Build.SUPPORTED_ABIS[0]
        }

        fun getSdkVersion(): Int {
            return Build.VERSION.SDK_INT
        }

        fun getApplicationId(context: Context): String {
            return context.packageName
        }

        fun is64Bit(): Boolean {
            return Process.is64Bit()
        }

        fun is64BitSupported(): Boolean {
            return Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()
        }

        /**
         * Returns the literal "error" when the lookup throws; the exception is recorded in
         * Crashlytics rather than rethrown. The Play services lookup blocks and throws when called
         * on the main thread, so that case also ends here.
         */
        fun getAdid(context: Context): String? {
            var adid: String? = "error"
            try {
                adid = AdvertisingIdClient.getAdvertisingIdInfo(context).id
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            return adid
        }

        /**
         * Reports through callback(status, value): "unsupported" with an empty value when the app
         * has no icon aliases, "success" with the key of the first alias found enabled, or "fail"
         * when none is enabled.
         */
        fun getAppIcon(activity: Activity, callback: (String, String) -> Unit) {
            val aliases = findAppIconAliases(activity)
            if (aliases.isEmpty()) {
                callback(APP_ICON_UNSUPPORTED, "")
                return
            }

            val packageManager = activity.packageManager
            val currentIcon = aliases.entries.firstOrNull { isAliasEnabled(packageManager, it.value) }?.key
            if (currentIcon != null) {
                callback("success", currentIcon)
            } else {
                callback("fail", "no enabled app icon alias")
            }
        }

        /**
         * Enables the chosen alias before disabling the others, so at no point are all aliases
         * off; DONT_KILL_APP keeps the process running while the launcher updates. An unknown key
         * fails without touching any component. A PackageManager error midway is reported as
         * "fail" with its message or class name, and can leave more than one alias enabled.
         */
        fun setAppIcon(activity: Activity, icon: String, callback: (String, String) -> Unit) {
            val aliases = findAppIconAliases(activity)
            if (aliases.isEmpty()) {
                callback(APP_ICON_UNSUPPORTED, "")
                return
            }

            val targetAlias = aliases[icon]
            if (targetAlias == null) {
                callback("fail", "unknown app icon key: $icon")
                return
            }

            try {
                val packageManager = activity.packageManager
                packageManager.setComponentEnabledSetting(
                    targetAlias,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP,
                )
                aliases.values.forEach { component ->
                    if (component != targetAlias) {
                        packageManager.setComponentEnabledSetting(
                            component,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP,
                        )
                    }
                }
                callback("success", icon)
            } catch (e: Exception) {
                callback("fail", e.message ?: e.javaClass.simpleName)
            }
        }

        private const val APP_ICON_UNSUPPORTED = "unsupported"
        private const val APP_ICON_ALIAS_PREFIX = "AppIcon_"

        /**
         * Builds a map from icon key to alias component by listing the package's activities,
         * including disabled ones so switched-off aliases still appear. Entries with a
         * targetActivity are activity-alias declarations, and only those whose simple name starts
         * with AppIcon_ count. Example: alias pkg.AppIcon_Dark becomes key "Dark" mapped to
         * ComponentName(packageName, "pkg.AppIcon_Dark"). If two aliases yield the same key,
         * associateBy keeps the later one. A missing package or null activity array gives an empty
         * map, which callers report as unsupported.
         */
        private fun findAppIconAliases(context: Context): Map<String, ComponentName> {
            val packageManager = context.packageManager
            val activities =
                try {
                    // API 33 added the PackageInfoFlags overload; older releases need the int-flag
                    // form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        @Suppress("DEPRECATION")
                        packageManager.getPackageInfo(
                            context.packageName,
                            PackageManager.PackageInfoFlags.of(
                                (PackageManager.GET_ACTIVITIES or PackageManager.GET_DISABLED_COMPONENTS).toLong(),
                            ),
                        ).activities
                    } else {
                        @Suppress("DEPRECATION")
                        packageManager.getPackageInfo(
                            context.packageName,
                            PackageManager.GET_ACTIVITIES or PackageManager.GET_DISABLED_COMPONENTS,
                        ).activities
                    }
                } catch (_: PackageManager.NameNotFoundException) {
                    null
                } ?: return emptyMap()

            return activities
                .filter { activity ->
                    activity.targetActivity != null &&
                        activity.name.substringAfterLast('.').startsWith(APP_ICON_ALIAS_PREFIX)
                }
                .associateBy(
                    { it.name.substringAfterLast('.').removePrefix(APP_ICON_ALIAS_PREFIX) },
                    { ComponentName(context.packageName, it.name) },
                )
        }

        /**
         * An explicit enabled or disabled setting decides directly; the DEFAULT state means the
         * runtime has not overridden the manifest, so the manifest's enabled attribute, read
         * through getActivityInfo, decides instead.
         */
        private fun isAliasEnabled(
            packageManager: PackageManager,
            component: ComponentName,
        ): Boolean {
            val enabledSetting = packageManager.getComponentEnabledSetting(component)
            if (enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                return enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            }

            return try {
                @Suppress("DEPRECATION")
                packageManager.getActivityInfo(
                    component,
                    PackageManager.GET_DISABLED_COMPONENTS,
                ).enabled
            } catch (_: PackageManager.NameNotFoundException) {
                false
            }
        }

        /**
         * Schedules a relaunch 500 ms ahead with AlarmManager, then kills the current process so
         * the alarm starts the app fresh. makeRestartActivityTask clears any existing task for the
         * launch component, FLAG_ONE_SHOT lets the pending intent fire once, and recent Android
         * versions require a mutability flag such as FLAG_IMMUTABLE. Without a launch intent it
         * only logs; without a main activity it does nothing.
         */
        fun appRestart() {
            val mainActivity = HbrwSDK.instance?.mainActivity ?: return
            val context = mainActivity.applicationContext
            val packageManager = context.packageManager
            val intent = packageManager.getLaunchIntentForPackage(context.packageName)
            if (intent == null) {
                Log.e("HbrwActivity", "Failed to get launch intent for package ${context.packageName}")
                return
            }

            val pendingIntent = PendingIntent.getActivity(
                context,
                123456,
                Intent.makeRestartActivityTask(intent.component),
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE,
            )
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent)
            Process.killProcess(Process.myPid())
        }

        /**
         * Kills the process immediately, without finishing activities or running any shutdown
         * work.
         */
        fun appTerminate() {
            Process.killProcess(Process.myPid())
        }

        fun getLocale(): String {
            return Locale.getDefault().toString()
        }

        /**
         * NEW_TASK opens the settings screen in its own task; the package URI points it at this
         * app's details page.
         */
        fun openSettingApp() {
            val mainActivity = HbrwSDK.instance?.mainActivity ?: return
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainActivity.packageName, null))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mainActivity.startActivity(intent)
        }

        fun goToAppStore(appId: String) {
            val mainActivity = HbrwSDK.instance?.mainActivity ?: return

            // The store flavour is fixed at build time.
            val storeUri =
                if ("google" == "onestore") {
                    "https://onesto.re/$appId"
                } else {
                    "market://details?id=$appId"
                }

            val webStoreUrl =
                if ("google" == "onestore") {
                    "https://m.onestore.co.kr/v2/app/$appId"
                } else {
                    "https://play.google.com/store/apps/details?id=$appId"
                }

            // If no app handles the store URI, ActivityNotFoundException sends the user to the
            // store's web page instead.
            try {
                val playStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse(storeUri))
                mainActivity.startActivity(playStoreIntent)
            } catch (_: ActivityNotFoundException) {
                val webStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse(webStoreUrl))
                mainActivity.startActivity(webStoreIntent)
            }
        }

        fun goToWeb(url: String) {
            openExternalWeb(url)
        }

        fun openInAppBrowser(url: String) {
            val mainActivity = HbrwSDK.instance?.mainActivity ?: return
            val uri =
                try {
                    url.toUri()
                } catch (_: Throwable) {
                    openExternalWeb(url)
                    return
                }
            val scheme = uri.scheme ?: ""
            if (scheme != "http" && scheme != "https") {
                openExternalWeb(url)
                return
            }

            mainActivity.runOnUiThread {
                launchCustomTab(mainActivity, uri, url)
            }
        }

        /**
         * Returns true for any package the package manager can see; NameNotFoundException means
         * the package is absent or not visible to this app.
         */
        fun isInstalled(appId: String): Boolean {
            val mainActivity = HbrwSDK.instance?.mainActivity ?: return false
            return try {
                mainActivity.packageManager.getPackageInfo(appId, 0)
                true
            } catch (_: PackageManager.NameNotFoundException) {
                false
            }
        }

        /**
         * Returns "" with no main activity, on a one-second timeout, or when interrupted; a read
         * that finishes after the timeout still fills ref but is ignored. When called on the UI
         * thread itself, runOnUiThread runs the read at once, so the latch is already released and
         * await returns immediately instead of deadlocking.
         */
        fun getClipText(): String {
            val mainActivity = HbrwSDK.instance?.mainActivity ?: return ""

            // Read the clipboard on the UI thread and wait up to one second for the result.
            val latch = CountDownLatch(1)
            // Ref.ObjectRef gives the posted lambda a mutable holder for the result; it starts as
            // "" so a missing clip yields an empty string.
            val ref = Ref.ObjectRef<String>().apply { element = "" }
            mainActivity.runOnUiThread {
                readClipTextAndRelease(mainActivity, ref, latch)
            }

            return try {
                if (latch.await(1, TimeUnit.SECONDS)) ref.element else {
                    Log.w("HbrwActivity", "Timeout waiting for clipboard text.")
                    ""
                }
            } catch (e: InterruptedException) {
                // Restores the interrupt flag that await cleared, so callers can still see it.
                Thread.currentThread().interrupt()
                Log.e("HbrwActivity", "Thread interrupted while waiting for clipboard text.", e)
                ""
            }
        }

        /**
         * A null text is stored as an empty plain-text clip. The write runs later on the UI
         * thread, so the clipboard may not hold it yet when this returns.
         */
        fun setClipText(text: String?) {
            val mainActivity = HbrwSDK.instance?.mainActivity ?: return
            mainActivity.runOnUiThread {
                writeClipText(mainActivity, text)
            }
        }

        /**
         * When the queue is full, the oldest URL is dropped to make room.
         */
        private const val DEEP_LINK_QUEUE_MAX = 16
        private val pendingDeepLinkUrls = ArrayDeque<String>()

        /**
         * Policy 1 locks to portrait and 2 to landscape, each following the sensor between the two
         * opposite directions; any other value, such as 0, selects FULL_USER, which follows the
         * user's rotation setting.
         */
        fun setScreenOrientationPolicy(activity: Activity, policy: Int) {
            val orientation =
                when (policy) {
                    1 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    2 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    else -> ActivityInfo.SCREEN_ORIENTATION_FULL_USER
                }
            activity.runOnUiThread { applyOrientation(orientation, activity) }
        }

        /**
         * Queues the data URL of an ACTION_VIEW intent so it can be fetched later
         * through [consumeDeepLinkUrl].
         */
        fun storeDeepLinkIntent(intent: Intent?) {
            // Non-VIEW intents are ignored; a null or empty data string is filtered out by
            // storeDeepLinkUrl.
            if (intent == null) return
            if (intent.action != Intent.ACTION_VIEW) return
            storeDeepLinkUrl(intent.dataString)
        }

        /**
         * Returns and removes the oldest queued URL, or "" when the queue is empty, so each URL is
         * handed out once.
         */
        fun consumeDeepLinkUrl(): String {
            synchronized(this) {
                return pendingDeepLinkUrls.removeFirstOrNull().orEmpty()
            }
        }

        /**
         * Null or empty URLs and URLs already queued are ignored. Example: with 16 distinct URLs
         * queued, a new seventeenth one evicts the oldest and is appended, keeping the size at 16.
         * Synchronizing on the companion object keeps concurrent store and consume calls from
         * interleaving on the queue.
         */
        fun storeDeepLinkUrl(url: String?) {
            if (url.isNullOrEmpty()) return
            synchronized(this) {
                if (pendingDeepLinkUrls.contains(url)) return
                while (pendingDeepLinkUrls.size >= DEEP_LINK_QUEUE_MAX) {
                    pendingDeepLinkUrls.removeFirstOrNull()
                }
                pendingDeepLinkUrls.addLast(url)
            }
        }

        private fun applyOrientation(
            orientation: Int,
            activity: Activity,
        ) {
            activity.requestedOrientation = orientation
        }

        private fun writeClipText(
            activity: HbrwActivity,
            text: String?,
        ) {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = ClipData.newPlainText("clipboard_text", text ?: "")
            clipboard?.setPrimaryClip(clip)
        }

        private fun readClipTextAndRelease(
            activity: HbrwActivity,
            ref: Ref.ObjectRef<String>,
            latch: CountDownLatch,
        ) {
            // The finally block releases the latch even if the read throws, so the waiting thread
            // is not held for the full timeout. An empty clipboard or a clip with no text ends up
            // as "" through orEmpty.
            try {
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val value =
                    clipboard
                        ?.primaryClip
                        ?.getItemAt(0)
                        ?.text
                        ?.toString()
                        .orEmpty()
                ref.element = value
            } finally {
                latch.countDown()
            }
        }

        /**
         * Hands the URL to whatever app handles ACTION_VIEW; when none is found it tries again
         * through a chooser, and any other failure is only logged.
         */
        private fun openExternalWeb(url: String) {
            val mainActivity = HbrwSDK.instance?.mainActivity ?: return
            val intent = Intent(Intent.ACTION_VIEW, url.toUri())

            try {
                mainActivity.startActivity(intent)
            } catch (_: ActivityNotFoundException) {
                mainActivity.startActivity(Intent.createChooser(intent, "Choose Web Browser Client"))
            } catch (e: Throwable) {
                Log.w("HbrwApplication", "Failed to open external web: $url", e)
            }
        }

        /**
         * Opens the URL in a Custom Tab that shows the page title; if launching throws, the
         * original URL string is retried through openExternalWeb.
         */
        private fun launchCustomTab(
            activity: HbrwActivity,
            uri: Uri,
            fallbackUrl: String,
        ) {
            try {
                val customTabsIntent =
                    CustomTabsIntent.Builder()
                        .setShowTitle(true)
                        .build()
                customTabsIntent.launchUrl(activity, uri)
            } catch (e: Throwable) {
                Log.w("HbrwApplication", "Failed to open custom tab: $fallbackUrl", e)
                openExternalWeb(fallbackUrl)
            }
        }
    }
}
