/*
 * Shows the in-app review prompt from the Play review library, choosing a code path by which
 * library classes can be loaded at runtime. launchReviewFlow first checks that Play services are
 * available, then detects the library generation on the calling thread. It then posts to the UI
 * thread either the typed API path or a reflection-driven path. Both paths request review info
 * asynchronously and launch the review flow only when that request succeeds; exceptions are logged
 * rather than rethrown. getVersionInfo reports this module's version plus the library version read
 * from a classpath properties file.
 */
package com.galvivo.promotion.google.inappreview

import android.app.Activity
import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.galvivo.HiveActivity
import com.galvivo.base.Android
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.promotion.GoogleInAppReview
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.Properties

@Suppress("PropertyName", "unused")
internal class InAppReview : GoogleInAppReview {
    val TAG: String = "GoogleInAppReview"

    /**
     * Result of library detection: NONE means the review factory class is absent, so no review is
     * attempted at all.
     */
    enum class VERSION {
        LATEST,
        LEGACY,
        NONE
    }

    /**
     * Reports presence purely by whether Class.forName loads the class; any Exception from the
     * lookup counts as absent.
     */
    private fun findClassForName(name: String): Boolean {
        return try {
            Class.forName(name)
            true
        } catch (e: Exception) {
            false
        }
    }

    // The legacy Play Core library is detected by its own Task class.
    private fun getIncludedLibraryVersion(): VERSION {
        // The factory check comes first, so the Task lookup only separates the two generations:
        // factory plus legacy Task gives LEGACY, factory alone gives LATEST.
        return if (findClassForName(
                "com.google.android.play.core.review.ReviewManagerFactory"
            )
        ) {
            if (findClassForName(
                    "com.google.android.play.core.tasks.Task"
                )
            ) {
                VERSION.LEGACY
            } else {
                VERSION.LATEST
            }
        } else {
            VERSION.NONE
        }
    }

    @MainThread
    private fun reviewUsingLatestLibrary(activity: Activity) {
        try {
            val manager = ReviewManagerFactory.create(activity)
            // The request is asynchronous; the review is launched later from the completion
            // listener, and only with the ReviewInfo of a successful task.
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener {
                LoggerImpl.d(TAG, "[reviewUsingLatestLibrary] isSuccessful : ${it.isSuccessful}")
                if (it.isSuccessful) {
                    val reviewInfo: ReviewInfo = it.result
                    manager.launchReviewFlow(activity, reviewInfo)
                } else {
                    LoggerImpl.w(TAG, "[reviewUsingLatestLibrary] reviewInfo failed : $it")
                }
            }
        } catch (exception: Exception) {
            LoggerImpl.w(TAG, "[reviewUsingLatestLibrary] exception: $exception")
        }
    }

    // The legacy library is reached through reflection so this class compiles without it.
    @MainThread
    private fun reviewUsingLegacyLibrary(activity: Activity) {
        try {
            // create is static, so it is invoked with a null receiver; the result is asserted
            // non-null before further reflective calls.
            val manager: Any = ReviewManagerFactory::class.java.getDeclaredMethod("create", Context::class.java).invoke(null, activity)!!
            val requestFlowRequest: Any = manager.javaClass.getDeclaredMethod("requestReviewFlow").invoke(manager)!!
            // The listener interface is loaded by name, and a dynamic proxy implements it, so no
            // legacy type is referenced at compile time.
            val onCompleteListenerInterface = Class.forName("com.google.android.play.core.tasks.OnCompleteListener")

            requestFlowRequest.javaClass.getDeclaredMethod("addOnCompleteListener", onCompleteListenerInterface).invoke(
                requestFlowRequest,
                Proxy.newProxyInstance(
                    InAppReview::class.java.classLoader,
                    arrayOf(onCompleteListenerInterface)
                ) { _: Any?, method: Method, args: Array<out Any?> ->
                    if (method.name == "onComplete") {
                        val taskClazz = Class.forName("com.google.android.play.core.tasks.Task")
                        val isSuccessful = taskClazz.getDeclaredMethod("isSuccessful").invoke(args[0])
                        // The boxed result is converted through its string form; a null result
                        // parses as false, so nothing is launched.
                        val isSuccessfulAsBoolean = java.lang.Boolean.parseBoolean(isSuccessful?.toString())
                        LoggerImpl.d(TAG, "[reviewUsingLegacyLibrary] isSuccessful : $isSuccessfulAsBoolean")
                        if (isSuccessfulAsBoolean) {
                            val getResult = taskClazz.getDeclaredMethod("getResult")
                            val result = getResult.invoke(args[0])
                            // getDeclaredMethod needs the exact parameter types, so the lookup
                            // names Activity and ReviewInfo explicitly.
                            val launchReviewFlow = manager.javaClass.getDeclaredMethod(
                                "launchReviewFlow",
                                Activity::class.java,
                                ReviewInfo::class.java
                            )
                            launchReviewFlow.invoke(manager, activity, result)
                        }
                    }

                    // Every proxied call returns null; onComplete returns nothing, so null serves
                    // all calls, including ones that do not match onComplete.
                    null
                }
            )
        } catch (exception: Exception) {
            LoggerImpl.w(TAG, "[reviewUsingLegacyLibrary] exception: $exception")
        }
    }

    override fun getVersionInfo(): Map<String, String> {
        val moduleVersions: MutableMap<String, String> = HashMap()
        // The module entry is always present; the library entry is added only if the properties
        // file loads.
        moduleVersions[ModuleCheckName.hive_Promotion_Google_Inappreview] = "26.6.0"

        try {
            val properties = Properties()
            // Uses the most recent activity's class loader; a missing resource or any other
            // Throwable ends in the empty catch, leaving only the module entry.
            val stream = HiveActivity.getRecentActivity().classLoader.getResourceAsStream("review.properties")
            stream.use { properties.load(it) }
            moduleVersions[ModuleCheckName.google_Play_Review] = properties.getProperty("version")
        } catch (_: Throwable) {
        }

        return moduleVersions
    }

    @AnyThread
    override fun launchReviewFlow(activity: Activity) {
        // Returns before any class lookup when Play services are unavailable, so no UI work is
        // posted.
        if (!Android.isGooglePlayServicesAvailable(activity, false)) {
            LoggerImpl.i(TAG, "[review] GooglePlayServices is not available")
            return
        }

        // Detection runs on the caller's thread; only the review calls move to the UI thread,
        // which the two @MainThread helpers require.
        val libVersion = getIncludedLibraryVersion()
        LoggerImpl.i(TAG, "[review] getIncludedLibraryVersion() = ${libVersion.name}")

        activity.runOnUiThread {
            when (libVersion) {
                VERSION.LATEST -> {
                    reviewUsingLatestLibrary(activity)
                }

                VERSION.LEGACY -> {
                    reviewUsingLegacyLibrary(activity)
                }

                // With no library on the classpath, the request only produces a log line.
                VERSION.NONE -> {
                    LoggerImpl.i("[review] in-app review library is not included.")
                }
            }
        }
    }
}
