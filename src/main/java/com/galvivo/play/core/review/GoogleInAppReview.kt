/*
 * Launches the Google Play in-app review flow, choosing at runtime between direct calls and
 * reflection depending on which Play review classes can be loaded. launchReviewFlow first checks
 * Play services, then probes the classpath, then moves to the UI thread and hands off to the
 * matching private method. Both paths request a ReviewInfo asynchronously and launch the review
 * only after that request completes successfully. Failures and exceptions are logged and never
 * thrown to the caller.
 */
package com.galvivo.play.core.review

import android.app.Activity
import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.galvivo.base.Android
import com.galvivo.logger.LoggerImpl
import java.lang.reflect.Proxy

internal class GoogleInAppReview {
    val TAG = "GoogleInAppReview"

    private enum class VERSION {
        LATEST,
        LEGACY,
        NONE,
    }

    /**
     * Any exception thrown while loading the class is treated as the class being absent.
     */
    private fun findClassForName(name: String): Boolean {
        return try {
            Class.forName(name)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The Task probe runs only after ReviewManagerFactory is found, so LEGACY means both classes
     * exist, LATEST means only the factory exists, and NONE means the factory is missing.
     */
    private fun getIncludedLibraryVersion(): VERSION {
        if (findClassForName("com.google.android.play.core.review.ReviewManagerFactory")) {
            if (findClassForName("com.google.android.play.core.tasks.Task")) {
                return VERSION.LEGACY
            }
            return VERSION.LATEST
        }

        return VERSION.NONE
    }

    @MainThread
    private fun reviewUsingLatestLibrary(activity: Activity) {
        try {
            val manager = ReviewManagerFactory.create(activity)
            val request = manager.requestReviewFlow()
            // The listener fires when the request finishes, and task.result is read only on
            // success, so a failed request is only logged.
            request.addOnCompleteListener { task ->
                LoggerImpl.d(TAG, "[reviewUsingLatestLibrary] isSuccessful : ${task.isSuccessful}")
                if (task.isSuccessful) {
                    manager.launchReviewFlow(activity, task.result)
                } else {
                    LoggerImpl.w(TAG, "[reviewUsingLatestLibrary] reviewInfo failed : $task")
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w(TAG, "[reviewUsingLatestLibrary] exception: $e")
        }
    }

    @MainThread
    private fun reviewUsingLegacyLibrary(activity: Activity) {
        try {
            val reviewManagerClass = ReviewManagerFactory::class.java
            // create is static, so the receiver passed to invoke is null and the activity is its
            // single argument.
            val manager = reviewManagerClass.getDeclaredMethod("create", Context::class.java)
                .invoke(null, activity)

            val requestMethod = manager!!::class.java
                .getDeclaredMethod("requestReviewFlow")
            val request = requestMethod.invoke(manager)

            val onCompleteListenerClass = Class.forName("com.google.android.play.core.tasks.OnCompleteListener")
            // The legacy OnCompleteListener is loaded by name and implemented with a dynamic
            // Proxy, so no compile-time reference to that interface is needed. Only onComplete
            // does work; any other method routed through the proxy returns null.
            val onCompleteListener = Proxy.newProxyInstance(GoogleInAppReview::class.java.classLoader, arrayOf(onCompleteListenerClass)) { _, method, args ->
                if (method.name == "onComplete") {
                    val taskClass = Class.forName("com.google.android.play.core.tasks.Task")
                    var result = taskClass.getDeclaredMethod("isSuccessful").invoke(args[0])
                    // The boxed result is converted through its string form, so a null or any
                    // value other than "true" counts as failure.
                    val isSuccessful = java.lang.Boolean.parseBoolean(result?.toString())
                    LoggerImpl.d(TAG, "[reviewUsingLegacyLibrary] isSuccessful : $isSuccessful")

                    if (isSuccessful) {
                        result = taskClass.getDeclaredMethod("getResult").invoke(args[0])
                        manager::class.java
                            .getDeclaredMethod("launchReviewFlow", Activity::class.java, ReviewInfo::class.java)
                            .invoke(manager, activity, result)
                    }
                    null
                } else {
                    null
                }
            }

            // The listener is registered only after the proxy is built, so every later reflective
            // call happens inside the proxy's callback.
            request!!::class.java
                .getDeclaredMethod("addOnCompleteListener", onCompleteListenerClass)
                .invoke(request, onCompleteListener)
        } catch (e: Exception) {
            LoggerImpl.w(TAG, "[reviewUsingLegacyLibrary] exception: $e")
        }
    }

    @AnyThread
    fun launchReviewFlow(activity: Activity) {
        // When Play services are unavailable this returns before probing or posting anything.
        if (!Android.isGooglePlayServicesAvailable(activity, false)) {
            LoggerImpl.i(TAG, "[review] GooglePlayServices is not available")
            return
        }

        // Check included library version
        val version = getIncludedLibraryVersion()
        LoggerImpl.i(TAG, "[review] getIncludedLibraryVersion() = ${version.name}")

        // Detection and logging run on the caller's thread, but both review paths are @MainThread,
        // so dispatch goes through runOnUiThread. That call runs immediately if the caller is
        // already on the UI thread.
        activity.runOnUiThread {
            when (version) {
                VERSION.LATEST -> {
                    reviewUsingLatestLibrary(activity)
                }
                VERSION.LEGACY -> {
                    reviewUsingLegacyLibrary(activity)
                }
                VERSION.NONE -> {
                    LoggerImpl.i("[review] in-app review library is not included.")
                }
            }
        }
    }
}
