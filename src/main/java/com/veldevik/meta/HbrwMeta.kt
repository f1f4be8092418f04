/*
 * Wraps the Facebook SDK in a singleton for login, logout, token and user ID lookups, a paged
 * friends query and link sharing. Methods that take a callback answer with "success" or "fail",
 * and login and sharing can also answer "cancel". Login and sharing share one lazily created
 * CallbackManager, and their listeners fire only after the host activity forwards its result to
 * onActivityResult. Each callback-taking method except getFriends also needs
 * HbrwSDK.instance.mainActivity or the SDK's initialization before it proceeds.
 */
package com.veldevik.meta

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.veldevik.HbrwSDK
import com.veldevik.util.HbrwLog
import kotlin.jvm.JvmStatic

/**
 * Meta SDK wrapper - handles Facebook login and social features
 *
 * This is a Kotlin object, which provides:
 * - Singleton pattern
 * - Static method access (@JvmStatic for Java compatibility)
 */
object HbrwMeta {
    private const val TAG = "HbrwMeta"

    /**
     * Used by connect and shareLinkContent; it stays null until initCallbackManager runs, and
     * onActivityResult forwards nothing while it is null.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Check if Facebook SDK is initialized
     */
    private fun checkInitialization(callback: (status: String, result: String) -> Unit): Boolean {
        // The callback has already received "fail" when this returns false, so callers only need
        // to return.
        if (!FacebookSdk.isInitialized()) {
            HbrwLog.e(TAG, "[HbrwMeta] checkInitialization: Facebook SDK is not initialized. Check your App ID.")
            callback("fail", "Facebook SDK is not initialized.")
            return false
        }
        return true
    }

    /**
     * Connect with read permissions
     * Callback: (status, token)
     */
    @JvmStatic
    fun connect(callback: (status: String, result: String) -> Unit) {
        HbrwLog.d(TAG, "[HbrwMeta] connect: calling login with read permissions")
        // Checks run in order: SDK initialized, activity present, then cached token. Each failure
        // ends with one callback before any login starts.
        if (!checkInitialization(callback)) return

        val activity = HbrwSDK.instance?.mainActivity
        if (activity == null) {
            HbrwLog.e(TAG, "[HbrwMeta] link: activity is null")
            callback("fail", "Activity is null")
            return
        }

        // Must run before registerCallback so the login listener is attached to an existing
        // CallbackManager.
        initCallbackManager()

        val accessToken = AccessToken.getCurrentAccessToken()
        // A cached, non-expired token short-circuits the flow: the callback gets that token and no
        // login screen opens.
        val isLoggedIn = accessToken != null && !accessToken.isExpired

        if (isLoggedIn) {
            HbrwLog.d(TAG, "[HbrwMeta] connect: already authenticated")
            callback("success", accessToken.token)
            return
        }

        // These listener methods fire only after the host activity passes its result to
        // onActivityResult; without that, the callback is never called for a fresh login.
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    HbrwLog.d(TAG, "[HbrwMeta] connect: login success")
                    callback("success", result.accessToken.token)
                }

                override fun onCancel() {
                    HbrwLog.d(TAG, "[HbrwMeta] connect: login cancelled")
                    callback("cancel", "User cancelled")
                }

                override fun onError(error: FacebookException) {
                    HbrwLog.e(TAG, "[HbrwMeta] connect: login error", error)
                    // A null error message becomes "Unknown error", so the result string is never
                    // null.
                    callback("fail", error.message ?: "Unknown error")
                }
            })

        LoginManager.getInstance().logInWithReadPermissions(
            activity,
            listOf("gaming_profile", "gaming_user_picture", "user_friends")
        )
    }

    /**
     * Disconnect from Facebook
     * Callback: (status, message)
     */
    @JvmStatic
    fun disconnect(callback: (status: String, result: String) -> Unit) {
        HbrwLog.d(TAG, "[HbrwMeta] disconnect: logging out")
        if (!checkInitialization(callback)) return

        LoginManager.getInstance().logOut()
        // Reports success right after logOut, whether or not anyone was logged in.
        callback("success", "Logged out")
    }

    /**
     * Get access token if authenticated
     * Returns empty string if not logged in
     */
    @JvmStatic
    fun getAccessToken(): String {
        // Unlike isConnected, this skips the SDK initialization check; an absent or expired token
        // gives an empty string rather than null.
        val token = AccessToken.getCurrentAccessToken()
        return if (token == null || token.isExpired) {
            ""
        } else {
            token.token
        }
    }

    /**
     * Get friends from Graph API
     * Callback: (status, jsonResponse)
     */
    @JvmStatic
    fun getFriends(limit: Int, after: String?, callback: (status: String, result: String) -> Unit) {
        HbrwLog.d(TAG, "[HbrwMeta] getFriends: requesting me/friends " +
                "(limit=$limit, after=$after)")
        if (!checkInitialization(callback)) return

        val accessToken = AccessToken.getCurrentAccessToken()
        val isLoggedIn = accessToken != null && !accessToken.isExpired

        if (!isLoggedIn) {
            HbrwLog.e(TAG, "[HbrwMeta] getFriends: not logged in")
            callback("fail", "Not logged in")
            return
        }

        // The lambda runs when the request completes. An error sends its message, or "Graph API
        // Error" if that message is null.
        val request = GraphRequest.newGraphPathRequest(
            accessToken,
            "me/friends"
        ) { response ->
            if (response.error != null) {
                HbrwLog.e(TAG, "[HbrwMeta] getFriends: Graph API error: ${response.error?.errorMessage}")
                callback("fail", response.error?.errorMessage ?: "Graph API Error")
            } else {
                HbrwLog.d(TAG, "[HbrwMeta] getFriends: success")
                // Raw Graph API response, or an empty JSON object
                val jsonResponse = response.rawResponse ?: "{}"
                callback("success", jsonResponse)
            }
        }

        val parameters = Bundle()
        parameters.putString("fields", "id,name,picture")
        // Only positive limits and non-empty cursors are sent. For example, limit=25 with
        // after=null sends fields and limit, while limit=0 with after="" sends fields alone.
        if (limit > 0) parameters.putInt("limit", limit)
        if (!after.isNullOrEmpty()) parameters.putString("after", after)
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * Get user ID if authenticated
     * Returns empty string if not logged in
     */
    @JvmStatic
    fun getUserId(): String {
        val token = AccessToken.getCurrentAccessToken()
        return if (token == null || token.isExpired) {
            ""
        } else {
            token.userId
        }
    }

    /**
     * Initialize Facebook SDK callback manager
     */
    @JvmStatic
    fun initCallbackManager() {
        // Creates at most one CallbackManager, so repeated connect and share calls reuse the same
        // instance.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create()
        }
    }

    /**
     * Check if user is logged in to Meta
     */
    @JvmStatic
    fun isConnected(): Boolean {
        // Returns false without reading AccessToken when the SDK is not initialized; there is no
        // callback here to report through.
        if (!FacebookSdk.isInitialized()) return false

        val accessToken = AccessToken.getCurrentAccessToken()
        return (accessToken != null && !accessToken.isExpired)
    }

    /**
     * Handle activity result from Facebook login
     * Should be called from activity's onActivityResult
     */
    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Does nothing until a CallbackManager exists; pending login and share listeners depend on
        // this being called.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Share link content
     * Callback: (status, message)
     */
    @JvmStatic
    fun shareLinkContent(url: String, quote: String?, callback: (status: String, result: String) -> Unit) {
        HbrwLog.d(TAG, "[HbrwMeta] shareLinkContent: url=$url, quote=$quote")
        if (!checkInitialization(callback)) return

        val activity = HbrwSDK.instance?.mainActivity
        if (activity == null) {
            HbrwLog.e(TAG, "[HbrwMeta] shareLinkContent: activity is null")
            callback("fail", "Activity is null")
            return
        }

        val accessToken = AccessToken.getCurrentAccessToken()
        val isLoggedIn = accessToken != null && !accessToken.isExpired

        // Sharing requires a valid, unexpired token before any dialog is built.
        if (!isLoggedIn) {
            HbrwLog.e(TAG, "[HbrwMeta] shareLinkContent: not logged in")
            callback("fail", "Not logged in")
            return
        }

        // Runs before registerCallback so that callbackManager is non-null for the !! on it.
        initCallbackManager()

        val content = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(url))
            .setQuote(quote)
            .build()

        val shareDialog = ShareDialog(activity)
        // Registered before the canShow check, so if the dialog cannot be shown this listener
        // stays idle and the else branch alone answers the callback.
        shareDialog.registerCallback(callbackManager!!, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {
                HbrwLog.d(TAG, "[HbrwMeta] shareLinkContent: success")
                callback("success", "Invite sent (shared)")
            }

            override fun onCancel() {
                HbrwLog.d(TAG, "[HbrwMeta] shareLinkContent: cancelled")
                callback("cancel", "Invite cancelled (shared)")
            }

            override fun onError(error: FacebookException) {
                HbrwLog.e(TAG, "[HbrwMeta] shareLinkContent: error: ${error.message}")
                callback("fail", error.message ?: "Sharing error")
            }
        })

        // When ShareDialog cannot handle ShareLinkContent, the caller gets "fail" at once and no
        // share listener fires.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            HbrwLog.d(TAG, "[HbrwMeta] shareLinkContent: showing dialog")
            shareDialog.show(content)
        } else {
            HbrwLog.e(TAG, "[HbrwMeta] shareLinkContent: cannot show ShareDialog")
            callback("fail", "Cannot show ShareDialog")
        }
    }
}
