/*
 * Gives the game platform services: sharing text or media through the system chooser, asking for
 * runtime permissions, finishing an in-app update, reading launch link parameters, and showing a
 * page in a browser or a full-screen web view. Sharing and permission requests are asynchronous:
 * each stores its listener in a field, starts an activity or a permission prompt on
 * HiveActivity.recentActivity, and reports later when the host forwards onActivityResult or
 * onRequestPermissionsResult here. Those forwarded calls only act on this object's request codes,
 * so the host must pass the results through for the listeners to fire.
 */
package com.galvivo.platformhelper

import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.galvivo.core.startActivityForResultCatching
import com.galvivo.HiveActivity
import com.galvivo.PlatformHelper
import com.galvivo.PlatformHelper.PlatformHelperListener
import com.galvivo.PlatformHelper.RequestUserPermissionsListener
import com.galvivo.ResultAPI
import com.galvivo.authv4.appupdate.AppUpdate
import com.galvivo.logger.LoggerImpl

/**
 * The Platform Helper SDK provides the following features.
 * - Share text, media (such as images) with other applications
 * - Request user permissions
 * - Complete an in-app update
 */
object PlatformHelperImpl {

    /**
     * onActivityResult accepts all three share codes, but share launches the chooser with
     * REQUEST_CODE_SHARE only.
     */
    private const val REQUEST_CODE_SHARE_TEXT = 1623
    private const val REQUEST_CODE_SHARE_MEDIA = 1624
    private const val REQUEST_CODE_SHARE = 1625

    /**
     * Set by requestUserPermissions just before the prompt and cleared once a result or a failure
     * has been delivered, so each stored listener hears about one request at most.
     */
    private var requestUserPermissionsListener: RequestUserPermissionsListener? = null

    /**
     * Set by share, even when the share object is null, and never cleared, so a later share result
     * goes to the most recent share listener.
     */
    internal var mPlatformHelperListener: PlatformHelperListener? = null

    fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        LoggerImpl.d(
            PlatformHelper.TAG,
            "onActivityResult :: requestCode :  $requestCode, resultCode : $resultCode"
        )

        when (requestCode) {
            REQUEST_CODE_SHARE, REQUEST_CODE_SHARE_TEXT, REQUEST_CODE_SHARE_MEDIA -> {
                // With no share listener stored there is nobody to notify, so the result is
                // dropped.
                mPlatformHelperListener ?: return
                // RESULT_OK and RESULT_CANCELED both report true, and any other result code
                // reports false.
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        mPlatformHelperListener?.onShare(true)
                    }
                    Activity.RESULT_CANCELED -> {
                        mPlatformHelperListener?.onShare(true)
                    }
                    else -> {
                        mPlatformHelperListener?.onShare(false)
                    }
                }
            }
            else -> {
                /* ignore others */
            }
        }
    }

    /**
     * Callback method for information about the permission request to the user
     *
     * @param activity activity that triggered the event
     * @param requestCode request code
     * @param permissions permission list
     * @param grantResults permission results (whether permission is granted: `PERMISSION_GRANTED`,
     * denied permission: `PERMISSION_DENIED`)
     */
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        LoggerImpl.d(PlatformHelper.TAG, "requestUserPermissionResult")

        // 29512 is the request code passed to requestPermissions in requestUserPermissions, so
        // results of other permission requests are ignored.
        if (requestCode == 29512) {
            // Sets drop duplicate names, so a permission asked for twice shows up once in the
            // lists handed to the listener.
            val granted = HashSet<String>()
            val denied = HashSet<String>()

            // index pairs each permission with the grant result at the same position, which relies
            // on the two arrays having the same length.
            var index = 0
            permissions.forEach { permission ->
                var statusString = "granted"
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission)
                } else {
                    denied.add(permission)
                    statusString = "denied"
                }

                LoggerImpl.d(
                    PlatformHelper.TAG,
                    "$permission : (${grantResults[index]}), $statusString."
                )

                index++
            }

            requestUserPermissionsListener
                ?.onRequestUserPermissions(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success), ArrayList(granted), ArrayList(denied))

            // Cleared after reporting, so a second result with the same code finds no listener.
            requestUserPermissionsListener = null
        }
    }

    /**
     * Request user permission
     *
     * @param requests permission names to request
     * @param listListener callback for permission request result
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun requestUserPermissions(requests: List<String>,
                               listListener: RequestUserPermissionsListener) {

        // An empty list is rejected at once with INVALID_PARAM and two empty lists, and no prompt
        // is shown.
        if (requests.isEmpty()) {
            listListener.onRequestUserPermissions(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.PlatformHelperEmptyPermissions), ArrayList(), ArrayList())
            return
        }

        // Runtime permission prompts need API 23 (M); older systems get NOT_SUPPORTED and the
        // stored listener is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Stored before the prompt so that onRequestPermissionsResult can find it when the
            // system answers.
            requestUserPermissionsListener = listListener

            val permissionStrings = Array(requests.size) {
                requests[it]
            }

            try {
                val currentActivity = HiveActivity.recentActivity

                currentActivity.requestPermissions(
                    permissionStrings,
                    29512
                )
            } catch (e: Exception) {
                LoggerImpl.w(PlatformHelper.TAG, e.toString())
                // If the request cannot be started, the caller gets CANCELED at once and the
                // stored listener is cleared so that no second answer follows.
                listListener.onRequestUserPermissions(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.CommonUnknown), ArrayList(), ArrayList())
                requestUserPermissionsListener = null
            }
        } else {
            listListener.onRequestUserPermissions(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.PlatformHelperOSVersionNotSupported), ArrayList(), ArrayList())
        }
    }

    /**
     * Share the text or media
     *
     * @param platformShare [PlatformShare] object
     * @param listener callback for the share result
     */
    fun share(platformShare: PlatformShare?, listener: PlatformHelperListener) {
        mPlatformHelperListener = listener

        if (platformShare == null) {
            listener.onShare(false)
            return
        }

        val intent = Intent()
        // A blank or empty subject falls back to "Share", and the same text also titles the
        // chooser.
        val subject = platformShare.subject.takeIf { it.isNotBlank() } ?: "Share"
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)

        when (platformShare.shareType) {
            PlatformShare.SHARE_TEXT -> {
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, platformShare.text)
                intent.type = "text/plain"
            }
            PlatformShare.SHARE_MEDIA -> {
                // For media, the text goes into EXTRA_TEXT as a one-element string list, not as a
                // plain string.
                intent.action = Intent.ACTION_SEND_MULTIPLE

                val media = ArrayList<String>().apply {
                    add(platformShare.text)
                }
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    media
                )

                val uris = ArrayList<Uri>()
                platformShare.media.forEach {
                    // A media entry that fails to parse is skipped instead of aborting the share.
                    runCatching {
                        Uri.parse(it)
                    }.getOrNull()?.run {
                        uris.add(this)
                    }
                }
                LoggerImpl.v("uris to string() : $uris")

                // If no entry produced a Uri there is nothing to attach, so the share fails before
                // any chooser is opened.
                if (uris.isEmpty()) {
                    listener.onShare(false)
                    return
                }

                intent.putParcelableArrayListExtra(
                    Intent.EXTRA_STREAM,
                    uris
                )
                intent.setDataAndType(uris.first(), "image/*")
            }
            else -> {
                // Ignore
            }
        }

        // This assignment replaces any other flags, so read-URI permission is the only flag the
        // intent carries.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        // The chooser result comes back to onActivityResult under REQUEST_CODE_SHARE, and the
        // trailing block reports false to the stored listener.
        HiveActivity.recentActivity.startActivityForResultCatching(
            Intent.createChooser(intent, subject),
            REQUEST_CODE_SHARE
        ) {
            mPlatformHelperListener?.onShare(false)
        }
    }

    /**
     * Completes the app update with the given state
     *
     * @param completeState complete state of the update
     */
    fun completeUpdate(@AppUpdate.CompleteState completeState: Int = 1) {
        // With no argument, the default state 1 is passed on to AppUpdate.
        AppUpdate.completeUpdate(completeState)
    }


    /** The parameters the game was launched with: the query of the launching intent's link, as JSON. */
    fun getLaunchParameters(listener: PlatformHelper.PlatformHelperParametersListener) {
        val parameters = JSONObject()
        // With no intent or no link data, the listener gets "{}". A link ending in ?a=1&b=x gives
        // {"a":"1","b":"x"}, and a repeated name keeps only its first value.
        HiveActivity.recentActivity.intent?.data?.let { uri ->
            uri.queryParameterNames.forEach { parameters.put(it, uri.getQueryParameter(it)) }
        }
        listener.onParameters(ResultAPI(), parameters.toString())
    }

    fun showInAppBrowser(param: PlatformHelper.InAppBrowserParam, listener: PlatformHelper.InAppBrowserListener) {
        // Only the link, the URL-bar hiding flag and the navigation colour are passed on to the
        // browser.
        InAppBrowser.show(HiveActivity.recentActivity, InAppBrowserData(param.url, param.urlBarHiding, param.navigationColor), listener)
    }

    /** Shows the page in a web view over the game (posting postData when given); closing it reports. */
    fun showInAppWebView(param: PlatformHelper.InAppWebViewParam, listener: PlatformHelper.InAppWebViewListener) {
        val activity = HiveActivity.recentActivity
        val webView = WebView(activity).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            // When postData is present, the page is loaded with a POST whose body is the string's
            // UTF-8 bytes. Otherwise it is loaded with a plain GET.
            param.postData?.let { postUrl(param.url, it.toByteArray()) } ?: loadUrl(param.url)
        }
        Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(webView)
            // Dismissing the dialog destroys the web view first and then reports to the listener,
            // so the listener is told once the page is gone.
            setOnDismissListener {
                webView.destroy()
                listener.onInAppWebView(ResultAPI())
            }
            show()
        }
    }
}
