/*
 * Runs the account-selection web view shown when a sign-in conflicts with another player, and
 * turns its outcome into a sign-in result. The activity lifecycle drives the web view: onCreate
 * builds and shows it, pause, resume and back are forwarded to it, and onDestroy may dismiss it.
 * The listener handles either a load error or a finishing scheme. A blank scheme or action=cancel
 * logs out of the conflicting provider, action=success selects the chosen player, and any other
 * action is reported as an invalid selection. Both listener callbacks finish the activity as their
 * last step.
 */
package com.galvivo.authv4

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.galvivo.protocol.UrlManager
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

/**
 * postData is sent to the selection page, conflictProviderType is the provider logged out on
 * cancel, listener may be null, and fApiName tags every log line and result.
 */
internal class ConflictSelectionLifecycle(private val postData: String, private val conflictProviderType: AuthV4.ProviderType, private val listener: AuthV4.AuthV4SignInListener?, private val fApiName: String)
    : OnActivityLifecycle() {
    /**
     * This is assigned only in onCreate, so a lifecycle callback that reaches it before onCreate
     * throws UninitializedPropertyAccessException.
     */
    lateinit var authV4WebView: AuthV4WebView
    /**
     * The web view decides whether it consumed the back press, and its Boolean is returned
     * unchanged.
     */
    override fun onBackPressed(): Boolean = authV4WebView.onBackPressed()
    override fun onPause(activity: Activity) {
        // The web view pauses before the base class does, and resumes after it in onResume.
        authV4WebView.onPause()
        super.onPause(activity)
    }
    override fun onResume(activity: Activity) {
        super.onResume(activity)
        authV4WebView.onResume()
    }
    override fun onDestroy(activity: Activity) {
        // The web view is dismissed only while the inherited isCalledFinish flag is false.
        if (!isCalledFinish) {
            authV4WebView.dismiss()
        }
        super.onDestroy(activity)
    }
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        // The selection page opens with postData and a normal close button, and the result comes
        // back through the listener below.
        authV4WebView = AuthV4WebView(activity, UrlManager.AuthV4.viewSelectIdp, postData, "hive", "selectidp", AuthV4WebView.CloseButtonType.TYPE_NORMAL,
            object : AuthV4WebView.AuthV4WebViewListener {
                override fun onReceivedError(errorCode: Int, decsription: String?, failingURL: String?) {
                    // The full message, including failingURL, goes to dL and into the result,
                    // while the dR line leaves the URL out.
                    val message = "[selectLogin] webView Error : errorCode : " + errorCode + " decsription : " + decsription + " failingURL : " + failingURL
                    LoggerImpl.dL(AuthV4.TAG, message)
                    LoggerImpl.dR(AuthV4.TAG, "[selectLogin] webView Error : errorCode : " + errorCode + " decsription : " + decsription)
                    // A load error is reported as NETWORK with AuthV4WebviewDialogError, and the
                    // activity is then finished.
                    val result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4WebviewDialogError, message)
                    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
                    AuthV4Impl.onSignInFinish(result, null, fApiName, listener)
                    activity.finish()
                }
                override fun onWebViewFinish(scheme: String?) {
                    LoggerImpl.d(AuthV4.TAG, "selectLogin scheme: $scheme")
                    if (scheme.isNullOrBlank()) {
                        // No selection was made: log out of the conflicting provider, or report a cancel if it has no adapter.
                        AuthV4ProviderAdapter.getInstance(conflictProviderType)?.run {
                            // ConflictProviderLogoutListener receives the same fApiName and
                            // listener, so it reports the result when logout completes.
                            logout(ConflictProviderLogoutListener(conflictProviderType, fApiName, listener))
                        } ?: run {
                            LoggerImpl.w(AuthV4.TAG, "$conflictProviderType canceled")
                            // With no adapter, the stored conflict player info and custom sign-in
                            // key are cleared before CANCELED with AuthV4CancelDialog is reported.
                            AuthV4Impl.recentConflictPlayerInfo = null
                            AuthV4Impl.recentCustomSignInAuthKey = null
                            val message = "[selectLogin] webView select error (canceled)"
                            LoggerImpl.w(AuthV4.TAG, message)
                            val result = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4CancelDialog, message)
                            AuthV4Impl.onSignInFinish(result, null, fApiName, listener)
                        }
                    } else {
                        try {
                            val uri = Uri.parse(scheme)
                            // For example, a query of action=success&playerid=42 leads to
                            // selectConflict(42, listener).
                            when (val action = uri.getQueryParameter("action")) {
                                "success" -> {
                                    // If playerid is missing, this throws. If it is not numeric,
                                    // toLong throws NumberFormatException. Both cases reach the
                                    // catch below and are reported as
                                    // AuthV4InvalidSigninSelection.
                                    val playerId = uri.getQueryParameter("playerid") ?: throw Exception("select player id is empty.")
                                    // The in-progress sign-in flag is cleared before
                                    // selectConflict starts.
                                    AuthV4Impl.isInProgressSign = false
                                    AuthV4Impl.selectConflict(playerId.toLong(), listener)
                                }
                                "cancel" -> {
                                    // The result is reported by ConflictProviderLogoutSchemeListener once logout
                                    // completes, not here.
                                    AuthV4ProviderAdapter.getInstance(conflictProviderType)?.run {
                                        logout(ConflictProviderLogoutSchemeListener(conflictProviderType, fApiName, listener))
                                    } ?: run {
                                        LoggerImpl.w(AuthV4.TAG, "$conflictProviderType canceled")
                                        AuthV4Impl.recentConflictPlayerInfo = null
                                        AuthV4Impl.recentCustomSignInAuthKey = null
                                        // Unlike the blank-scheme case, this message names the
                                        // provider type that had no adapter.
                                        val message = "[selectLogin] this provider type is invalid. : $conflictProviderType"
                                        LoggerImpl.w(AuthV4.TAG, message)
                                        val result = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4CancelDialog, message)
                                        AuthV4Impl.onSignInFinish(result, null, fApiName, listener)
                                    }
                                }
                                else -> {
                                    // Any other action, including a missing one (null), is
                                    // reported as RESPONSE_FAIL with AuthV4InvalidSigninSelection.
                                    val message = "[selectLogin] webView scheme (action) parse error: $action"
                                    LoggerImpl.w(AuthV4.TAG, message)
                                    val result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidSigninSelection, message)
                                    AuthV4Impl.onSignInFinish(result, null, fApiName, listener)
                                }
                            }
                        } catch (e: Exception) {
                            // The catch logs the whole scheme, not only the action.
                            val message = "[selectLogin] webView scheme parse error: $scheme"
                            LoggerImpl.w(AuthV4.TAG, message)
                            val result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidSigninSelection, message)
                            AuthV4Impl.onSignInFinish(result, null, fApiName, listener)
                        }
                    }
                    // The activity finishes whichever branch ran, even while the logout or
                    // selectConflict calls started above are still going on.
                    activity.finish()
                }
            })
        authV4WebView.show()
    }
}
