/*
 * Shows the Hive provider's community page in a web view, either full screen or as a framed
 * banner, and handles share requests that come back from that page. showCommunity needs a
 * signed-in player and uses either the given URL or one taken from configuration metadata; for
 * whitelisted domains it posts app, device and player fields as JSON. Two web clients are
 * attached: one answers the page's file picker with a picture chooser, and the other sends scheme
 * "hivesocial" with host "sharesns" to the promotion module's share sheet, leaving all other
 * schemes to its parent. The caller's listener gets success when the view closes.
 */
package com.galvivo.socialv4.provider

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.core.Scheme
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.UrlManager
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.base.HivePicture
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.socialv4.SocialV4Impl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.common.HiveUi
import com.galvivo.ui.common.model.HiveCustomViewBannerData
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.common.view.HiveCustomViewBanner
import com.galvivo.ui.webview.HiveWebView
import com.galvivo.ui.webview.HiveWebViewClient
import java.net.URLDecoder
import org.json.JSONException
import org.json.JSONObject

/**
 * Hive Social Provider v4 interface definition for Hive
 */
internal object SocialV4ProviderHive : SocialV4ProviderAdapter(SocialV4.ProviderType.HIVE) {

    /**
     * Uses the enum constant's name, so the value is the name of ProviderType.HIVE.
     */
    override val serviceName: String
        get() = providerType.name

    override fun disconnect() {
    }

    override fun isConnected(): Boolean {
        // Reports connected unconditionally; this provider keeps no connection of its own, and
        // disconnect does nothing.
        return true
    }

    override fun isAuthorized(listener: SocialV4RequestListener): Int {
        // Returns 0 without calling the listener.
        return 0
    }

    override fun showCommunity(viewType: SocialV4.ViewType, url: String?, listener: ShowCommunityListener) {
        // Without player info, the call ends at once with a canceled, need-sign-in result and no
        // view is shown.
        val playerInfo = AuthV4Impl.getPlayerInfo() ?: return listener.onShowCommunity(
            ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialNeedSignIn).apply {
                LoggerImpl.d("[SocialV4ProviderHive] PlayerInfo is null. Need signIn")
            }
        )
        val recentActivity = HiveActivity.getRecentActivity()
        // A null or empty url falls back to the community URL from metadata; if that is also
        // missing, the call fails with an invalid-param result.
        val finalUrl = if (url.isNullOrEmpty()) getCommunityUrl() else url
        if (finalUrl.isNullOrEmpty()) return listener.onShowCommunity(
            ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialInvalidParam).apply {
                LoggerImpl.d(SocialV4Impl.TAG, "showCommunity() Invalid Url.")
            }
        )
        // Player and device fields, including the player token, are posted only to whitelisted
        // domains; any other URL is loaded with an empty post body.
        val postData = if (HiveWebView.isWhitelistDomain(finalUrl)) {
            val jsonPostData = JSONObject().putCI()
            val did = Property.INSTANCE.getValue("authv4.did")
            try {
                jsonPostData.apply {
                    put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                    put(HiveKeys.KEY_did, did)
                    put(HiveKeys.KEY_sdk_version, "4.22.0.4")
                    put(HiveKeys.KEY_os_version, Android.getOSVersion())
                    put(HiveKeys.KEY_os_api_level, Android.getOSVersionCode().toString())
                    put(HiveKeys.KEY_os, Platform.platform)
                    put(HiveKeys.KEY_device_model, Android.deviceModel)
                    put(HiveKeys.KEY_country, Android.country)
                    put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                    put(HiveKeys.KEY_player_id, playerInfo.playerId)
                    put(HiveKeys.KEY_player_token, playerInfo.playerToken)
                }
            } catch (e: Exception) {
                // A JSON failure while filling the body ends the call with an invalid-param result
                // before any view is built.
                return LoggerImpl.d(SocialV4Impl.TAG, "showCommunity() Invalid post data. ${e.message}").run {
                    listener.onShowCommunity(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialInvalidParam))
                }
            }
            jsonPostData.toString()
        } else ""

        val webViewClient = SocialV4WebViewClient()
        val webChromeClient = SocialV4ChromeClient()
        // Both view types report success only through this listener, once the view is closed.
        val onClosedListener = object : OnClosedListener {
            override fun onClosed() {
                listener.onShowCommunity(ResultAPI())
            }
        }

        when (viewType) {
            SocialV4.ViewType.FullScreen -> HiveUi(
                context = recentActivity,
                data = HiveFullscreenViewData(
                    url = finalUrl,
                    postData = postData,
                    webViewClient = webViewClient,
                    chromeClient = webChromeClient
                )
            ).addOnClosedListener(onClosedListener).show()
            // The framed banner also needs the account's OAuth token; if none is present, the
            // method returns a need-sign-in result instead of showing the view.
            SocialV4.ViewType.Frame -> HiveUi(
                context = recentActivity,
                data = HiveCustomViewBannerData(
                    appearance = HiveCustomViewBanner.ViewAppearance(
                        frameColor = "#2A84D8",
                        navbarColor = "#000000",
                        navbarButtonInactiveColor = "#61676d"
                    ),
                    url = finalUrl,
                    postData = postData,
                    token = HiveLifecycle.account.oauthToken
                        ?: return listener.onShowCommunity(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialNeedSignIn)),
                    chromeClient = webChromeClient
                )
            ).addOnClosedListener(onClosedListener).show()
            else -> { }
        }
    }

    /**
     * Community takes priority over custom_community, and each flag is accepted as "1", "true" or
     * "TRUE". For example, community "false" with custom_community "1" gives custom_community_url.
     * With neither flag set, a non-blank configured community URL is used, or else the default
     * community web view URL. Returns null when metadata is absent or when the chosen URL key is
     * missing, because getString then throws the JSONException caught below.
     */
    private fun getCommunityUrl(): String? {
        val url: String? =
            Configuration.metaData?.let { metaData: JSONObject ->
                try {
                    val communityFlag: String? = (metaData.opt("community") as? String)
                    val customCommunityFlag: String? =
                        (metaData.opt("custom_community") as? String)

                    LoggerImpl.d(
                        "[SocialV4ProviderHive] " +
                                "Community communityFlag {$communityFlag}, customCommunityFlag {$customCommunityFlag}"
                    )

                    if (communityFlag == "1" || communityFlag == "true" || communityFlag == "TRUE") {
                        metaData.getString("community_url")
                    } else if (customCommunityFlag == "1" || customCommunityFlag == "true" || customCommunityFlag == "TRUE") {
                        metaData.getString("custom_community_url")
                    } else {
                        Configuration.hiveCommunityUrl.takeIf { it.isNotBlank() } ?: UrlManager.CommunityWeb.view
                    }
                } catch (ignore: JSONException) {
                    LoggerImpl.d("[SocialV4ProviderHive] getCommunityUrl exception ${ignore.message}")
                    null
                }
            }

        return url
    }

    /**
     * Answers the page's file input with the picture chooser instead of the WebView default;
     * returning true takes ownership of the callback, which must then be answered exactly once.
     */
    internal class SocialV4ChromeClient : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            LoggerImpl.i("[SocialV4ChromeClient] Call SocialV4ChromeClient.onShowFileChooser()")

            HivePicture.getPictureFromChooser(object : HivePicture.ChooserResultListener {
                override fun onChooserResult(result: ResultAPI, uri: Uri?) {
                    LoggerImpl.i("[SocialV4ChromeClient] HivePicture.onChooserResult()\nResultAPI: $result Uri: $uri")
                    // On success, the app's own package is granted read access to the chosen URI
                    // before it is handed to the page; on failure or a missing URI, null is
                    // delivered so the page's pending file request is released.
                    if (result.isSuccess && uri != null) {
                        HiveActivity.getRecentActivity().grantUriPermission(
                            HiveActivity.getRecentActivity().packageName,
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                        filePathCallback?.onReceiveValue(arrayOf(uri))
                    } else {
                        filePathCallback?.onReceiveValue(null)
                    }
                }
            })

            return true
        }
    }

    /**
     * Handles share links raised by the community page; anything it does not recognise is passed
     * to the base client.
     */
    internal class SocialV4WebViewClient : HiveWebViewClient() {
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.d("[SocialV4WebViewClient] schemeEvent: $scheme")
            when (scheme.scheme) {
                "hivesocial" -> when (scheme.host) {
                    "sharesns" -> {
                        LoggerImpl.d("[SocialV4WebViewClient] schemeEvent handle \"sharesns\"")
                        // Title defaults to empty. The url parameter is URL-decoded as UTF-8, so
                        // "a%20b" becomes "a b", and both a decoding error and a missing parameter
                        // give an empty link.
                        val title: String = (scheme.parameter["title"] as? String) ?: ""
                        val url: String = (scheme.parameter["url"] as? String)?.let {
                            try {
                                URLDecoder.decode(it, Charsets.UTF_8.name())
                            } catch (e: Exception) {
                                LoggerImpl.d("[SocialV4WebViewClient] schemeEvent handle \"sharesns\"\n exception: ${e.message}")
                                return@let ""
                            }
                        } ?: "".also {
                            LoggerImpl.d("[SocialV4WebViewClient] schemeEvent handle url is null")
                        }
                        (HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion)?.showUAShare(
                            inviteMessage = title,
                            inviteLink = url,
                            isIdentifier = false,
                            listener = object : Promotion.PromotionShareListener {
                                override fun onPromotionShare(result: ResultAPI) {
                                    LoggerImpl.d("[SocialV4WebViewClient] schemeEvent showUAShare(result: $result)")
                                }
                            }
                        )
                        return true
                    }
                }
            }
            // Any other scheme, or a hivesocial host other than sharesns, goes to the base client.
            return super.schemeEvent(view, scheme)
        }
    }
}
