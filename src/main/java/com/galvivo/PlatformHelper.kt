/*
 * Exposes platform features such as permission requests, sharing, launch parameters, an in-app web
 * view, an in-app browser and update completion as static calls for Java and Kotlin callers. Each
 * method hands its arguments unchanged to PlatformHelperImpl. Results come back only through the
 * listener interface declared beside each method. The two parameter classes can be built only
 * through their Builders or from a JSON string through createFromJson.
 */
package com.galvivo

import com.galvivo.logger.LoggerImpl
import com.galvivo.platformhelper.PlatformHelperImpl
import com.galvivo.platformhelper.PlatformShare
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object PlatformHelper {
    @JvmStatic
    val TAG = "PlatformHelper"

    interface RequestUserPermissionsListener {
        fun onRequestUserPermissions(
            result: ResultAPI,
            granted: List<String>,
            denied: List<String>
        )
    }

    @JvmStatic
    fun requestUserPermissions(
        requests: List<String>,
        listener: RequestUserPermissionsListener
    ) {
        // Every entry point except completeUpdate brackets its delegate call with apiCalledLog and
        // apiReturnLog, so the return log marks when the delegate call comes back, not when the
        // listener fires.
        LoggerImpl.apiCalledLog(TAG, "")
        PlatformHelperImpl.requestUserPermissions(requests, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface PlatformHelperListener {
        /**
         * isSuccess is nullable, so implementations must handle null as well as true and false.
         */
        fun onShare(isSuccess: Boolean?)
    }

    @JvmStatic
    fun share(platformShare: PlatformShare, listener: PlatformHelperListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        PlatformHelperImpl.share(platformShare, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface PlatformHelperParametersListener {
        fun onParameters(result: ResultAPI, parameters: String)
    }

    @JvmStatic
    fun getLaunchParameters(listener: PlatformHelperParametersListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        PlatformHelperImpl.getLaunchParameters(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface InAppWebViewListener {
        fun onInAppWebView(result: ResultAPI)
    }

    /**
     * The private constructor limits creation to Builder or createFromJson, and both default the
     * two flags to false.
     */
    class InAppWebViewParam private constructor(
        val url: String,
        val postData: String?,
        val useUserSession: Boolean = false,
        val useGameWindow: Boolean = false
    ) {
        /**
         * Only url is required. Each setter returns the same Builder so calls chain, and build can
         * be called more than once to take the current values.
         */
        class Builder(private val url: String) {
            private var postData: String? = null
            private var useUserSession = false
            private var useGameWindow = false
            fun setPostData(postData: String?): Builder {
                this.postData = postData
                return this
            }
            fun setUseUserSession(enable: Boolean): Builder {
                this.useUserSession = enable
                return this
            }
            fun setUseGameWindow(enable: Boolean): Builder {
                this.useGameWindow = enable
                return this
            }
            fun build(): InAppWebViewParam {
                return InAppWebViewParam(url, postData,useUserSession,useGameWindow)
            }
        }

        override fun toString(): String {
            return "[url = $url, postData = $postData, useUserSession = $useUserSession, useGameWindow = $useGameWindow]"
        }

        companion object {
            /**
             * Returns null instead of throwing when the text is not valid JSON. Missing keys fall
             * back rather than fail: a missing url becomes an empty string, and a blank postData
             * becomes null. For example, {"url":"a","postData":" "} gives url a, postData null and
             * both flags false.
             */
            fun createFromJson(source: String): InAppWebViewParam? {
                return try {
                    val sourceJson = JSONObject(source)
                    InAppWebViewParam(
                        sourceJson.optString("url"),
                        sourceJson.optString("postData").ifBlank { null },
                        sourceJson.optBoolean("useUserSession",false),
                        sourceJson.optBoolean("useGameWindow",false)
                    )
                } catch (e: Throwable) {
                    null
                }
            }
        }
    }

    @JvmStatic
    fun showInAppWebView(param: InAppWebViewParam, listener: InAppWebViewListener) {
        // Unlike the other entry points, this one writes the whole parameter string, including url
        // and postData, to the call log.
        LoggerImpl.apiCalledLog(TAG, param.toString())
        PlatformHelperImpl.showInAppWebView(param, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface InAppBrowserListener {
        fun onInAppBrowser(result: ResultAPI)
    }

    class InAppBrowserParam private constructor(
        val url: String,
        val navigationColor: String?,
        val urlBarHiding: Boolean,
        val autoRedirectToExternalBrowser: Boolean
    ) {

        class Builder(private val url: String) {
            private var navigationColor: String? = null
            /**
             * Both browser flags start as true, unlike the web view flags, so a caller must turn
             * them off explicitly.
             */
            private var urlBarHiding = true
            private var autoRedirectToExternalBrowser = true

            fun setNavigationColor(color: String): Builder {
                navigationColor = color
                return this
            }

            fun setUrlBarHiding(enable: Boolean): Builder {
                urlBarHiding = enable
                return this
            }

            fun setAutoRedirectToExternalBrowser(enable: Boolean): Builder {
                autoRedirectToExternalBrowser = enable
                return this
            }

            fun build(): InAppBrowserParam {
                return InAppBrowserParam(url, navigationColor, urlBarHiding, autoRedirectToExternalBrowser)
            }
        }

        override fun toString(): String {
            return "[url = $url, navigationColor = $navigationColor, enableUrlBarHiding = $urlBarHiding]"
        }

        companion object {
            /**
             * Uses the same parsing rules as the web view version, except that a missing
             * urlBarHiding or autoRedirectToExternalBrowser defaults to true to match the Builder.
             */
            fun createFromJson(source: String): InAppBrowserParam? {
                return try {
                    val sourceJson = JSONObject(source)
                    InAppBrowserParam(
                        sourceJson.optString("url"),
                        sourceJson.optString("navigationColor").ifBlank { null },
                        sourceJson.optBoolean("urlBarHiding",true),
                        sourceJson.optBoolean("autoRedirectToExternalBrowser",true)
                    )
                } catch (e: Throwable) {
                    null
                }
            }
        }
    }

    @JvmStatic
    fun showInAppBrowser(param: InAppBrowserParam, listener: InAppBrowserListener) {
        LoggerImpl.apiCalledLog(TAG, param.toString())
        PlatformHelperImpl.showInAppBrowser(param, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun completeUpdate(completeState : Int = 1) {
        PlatformHelperImpl.completeUpdate(completeState)
    }
}
