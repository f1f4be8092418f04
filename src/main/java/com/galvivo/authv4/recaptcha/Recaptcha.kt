/*
 * Wraps the Google Play services reCAPTCHA client in a process-wide singleton that creates a
 * handle on demand and uses it to fetch SIGNIN tokens. Configuration metadata decides whether
 * reCAPTCHA is enabled and which site key to use. init reads both values, asks the client for a
 * handle on the main thread and caches it. execute uses the cached handle or calls init, runs the
 * action and reports a code and a token through the caller's listener. close releases the handle;
 * it also runs whenever a host activity is destroyed, so the next execute initializes again.
 */
package com.galvivo.authv4.recaptcha

import android.app.Activity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.recaptcha.RecaptchaAction
import com.google.android.gms.recaptcha.RecaptchaActionType
import com.google.android.gms.recaptcha.RecaptchaHandle
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.Logger
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object Recaptcha {
    /**
     * Cached handle, set only by a successful init and cleared by close; null means the next
     * execute initializes again.
     */
    private var handle: RecaptchaHandle? = null

    init {
        // Registered when the object is first accessed, so every destroyed activity reported to
        // this listener drops the cached handle.
        HiveActivity.registerHiveActivityLifecycleListeners(object : OnActivityLifecycle() {
            override fun onDestroy(activity: Activity) {
                close()
            }
        })
    }
    
    private suspend fun getHandle(): RecaptchaHandle? {
        // Reuses the cached handle, otherwise calls init, which returns null when reCAPTCHA is
        // disabled, has no key or fails to start.
        return handle ?: init()
    }

    private suspend fun getRecaptchaSiteKey(): String {
        // Missing metadata, data that is not an array, or no matching entry all give an empty key,
        // which init treats like reCAPTCHA being disabled.
        val key = recaptchaInfoList()?.optString("site_key").orEmpty()
        Logger.d("[Recaptcha] recaptchaSiteKey: $key")
        return key
    }

    private suspend fun isRecaptchaEnable(): Boolean {
        val value = recaptchaInfoList()?.optString("is_recaptcha").orEmpty()
        // Only the exact strings "1", "TRUE" or "true" enable it, so "True" or "yes" gives false.
        val isEnable = value == "1" || value == "TRUE" || value == "true"
        Logger.d("[Recaptcha] isRecaptchaEnable: $isEnable")
        return isEnable
    }

    private suspend fun recaptchaInfoList(): JSONObject? {
        // The metadata is requested anew on each call, so one init performs two lookups, one for
        // the flag and one for the key.
        return suspendCancellableCoroutine { continuation ->
            Configuration.getMetaData("recaptcha_info_list", false, object : Configuration.GetMetaDataListener {
                override fun onGetMetaData(result: ResultAPI, data: String) {
                    Logger.d("[Recaptcha] recaptchaInfoList: $data")
                    // Any JSON parsing failure becomes null instead of propagating an exception.
                    val recaptchaInfo = runCatching {
                        val recaptchaInfoList = JSONArray(data)
                        var recaptchaInfo: JSONObject? = null
                        // first entry of type "v3_app"
                        for (i in 0 until recaptchaInfoList.length()) {
                            val item = recaptchaInfoList.optJSONObject(i) ?: continue
                            if (item.optString("recaptcha_type") == "v3_app") {
                                recaptchaInfo = item
                                break
                            }
                        }
                        recaptchaInfo
                    }.getOrNull()

                    // Skips resuming when the waiting caller has already been cancelled.
                    if (continuation.isActive) {
                        continuation.resume(recaptchaInfo)
                    }
                }
            })
        }
    }

    suspend fun init(): RecaptchaHandle? {
        val useCaptcha = isRecaptchaEnable()
        val key = getRecaptchaSiteKey()
        return suspendCancellableCoroutine { continuation ->
            if (useCaptcha && key.isNotBlank()) {
                // The client's init runs on the main dispatcher against the most recent activity,
                // and the suspended caller resumes from the Task callbacks.
                CoroutineScope(Dispatchers.Main).launch {
                    com.google.android.gms.recaptcha.Recaptcha.getClient(HiveActivity.getRecentActivity())
                        .init(key)
                        .addOnSuccessListener { handle ->
                            LoggerImpl.d("[Recaptcha] init success.")
                            this@Recaptcha.handle = handle
                            if (continuation.isActive) continuation.resume(handle) {}
                        }
                        .addOnFailureListener { e ->
                            val resultCode = if (e is ApiException) e.statusCode else -2
                            LoggerImpl.w("[Recaptcha] init failed: $resultCode")
                            if (continuation.isActive) continuation.resume(null) {}
                        }
                }
            } else {
                if (continuation.isActive) continuation.resume(null) {}
            }
        }
    }

    fun execute(listener: (Int, String?) -> Unit) {
        CoroutineScope(Dispatchers.Default).launch {
            val handle = getHandle()
            // With no handle the client is never called and task stays null.
            val task = handle?.let {
                withContext(Dispatchers.Main) {
                    com.google.android.gms.recaptcha.Recaptcha.getClient(HiveActivity.getRecentActivity())
                        .execute(it, RecaptchaAction(RecaptchaActionType("SIGNIN")))
                        .addOnSuccessListener { response ->
                            val token = response.tokenResult
                            // An empty token is reported as -1 rather than as success.
                            if (token.isNotEmpty()) {
                                LoggerImpl.d("[Recaptcha] execute success.")
                                listener.invoke(0, token)
                            } else {
                                LoggerImpl.w("[Recaptcha] execute token is empty.")
                                listener.invoke(-1, null)
                            }
                        }
                        .addOnFailureListener { e ->
                            val resultCode = if (e is ApiException) e.statusCode else -2
                            LoggerImpl.w("[Recaptcha] execute failed: $resultCode")
                            listener.invoke(resultCode, null)
                        }
                }
            }
            // Listener codes are 0 with a token, -1 for an empty token, the ApiException status or
            // -2 on failure, and -3 when no handle could be obtained.
            if (task == null) {
                listener.invoke(-3, null) // recaptcha is not initialized.
            }
        }
    }

    fun close() {
        handle?.let {
            // Cleared before the close request, so a later execute initializes a fresh handle even
            // if closing fails.
            handle = null
            com.google.android.gms.recaptcha.Recaptcha.getClient(HiveActivity.getRecentActivity())
                .close(it)
                .addOnSuccessListener {
                }
                .addOnFailureListener { e ->
                    if (e is ApiException) {
                        LoggerImpl.d("[Recaptcha] close failed: ${e.statusCode}")
                    } else {
                        LoggerImpl.w("[Recaptcha] close failed.")
                    }
                }
        }
    }
}
