/*
 * A WebView subclass that checks each URL against a JSON whitelist from Configuration before
 * loading it. For hosts not on the list, JavaScript is turned off. When allowed, it adds a theme
 * value and an OAuth access token: as a query parameter and header on GET, or as JSON fields on
 * POST. The rewrite runs on a Default-dispatcher coroutine, refreshing the token on IO first if
 * needed, and hands the request to WebView on Main. Kotlin runs the init block after super() and
 * before each constructor body, so the density check can override its viewport settings.
 */
package com.galvivo.core.webview

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.webkit.WebSettings
import android.webkit.WebView
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.OauthToken
import com.galvivo.core.put
import com.galvivo.core.putCI
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

open class HiveWebView : WebView {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setInitialScaleWhenDifferentDensity()
    }

    constructor(context: Context) : super(context) {
        setInitialScaleWhenDifferentDensity()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setInitialScaleWhenDifferentDensity()
    }

    /**
     * Read inside the launched coroutine, so a change made right after calling loadUrl or postUrl
     * can still affect that request.
     */
    var requestOptions: RequestOptions = RequestOptions()

    fun setOauthToken(value: OauthToken?) { oauthToken = value }
    /**
     * The setter is renamed on the JVM so it does not clash with the explicit
     * setOauthToken(OauthToken?), which has the same signature. The default is taken from
     * OauthToken.currentOauthToken once, at construction.
     */
    @set:JvmName("oauthTokenValue")
    var oauthToken: OauthToken? = OauthToken.currentOauthToken

    inner class RequestOptions(
        var supportHiveTheme: Boolean = true
    )

    init {
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        // WebViewDefaultのguiを表示制御する
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        // LocalStorage永続化有効
        settings.domStorageEnabled = true
        // UTF-8固定とする
        settings.defaultTextEncodingName = charset("UTF-8").name()
        // 文字サイズ変更禁止
        settings.textZoom = 100
    }

    /**
     * Called from every constructor, after init has turned overview mode and wide viewport on.
     */
    private fun setInitialScaleWhenDifferentDensity() {
        runCatching {
            // 画面のDensity, DensityDpiを取得
            val density = context.resources.displayMetrics.density
            val densityDpi = context.resources.displayMetrics.densityDpi

            // DensityとWebViewのscaleが違う場合のみ初期スケールをdensityDpiから設定する
            if (abs(density - scale) > 0.0001f) {
                settings.loadWithOverviewMode = false
                settings.useWideViewPort = false
                // Example: densityDpi 480 with DENSITY_DEFAULT 160 gives 480 / 160 * 100 = 300
                // percent initial scale.
                setInitialScale((densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * 100f).toInt())
            }
        }.exceptionOrNull()?.let { throwable ->
            Logger.w("[HiveWebView] Failed setWebViewScale.\nmessage: ${throwable.message}")
        }
    }

    /**
     * When true, JavaScript is disabled. When false, JavaScript is enabled and the page reloads
     * only if JavaScript was off before. Mixed content is never allowed in either case.
     */
    open fun blacklistDomain(b: Boolean) {
        Logger.w("[HiveWebView - blacklistDomain($b)")
        val reloadFlag = settings.javaScriptEnabled
        if(b) {
            settings.javaScriptEnabled = false
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
        } else {
            settings.javaScriptEnabled = true
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
            // The overridden loadUrl calls back into this method and launches another request, so
            // reload() is used to avoid that loop.
            if(!reloadFlag) {
                // メソッドで reload() を使用する。 (注意！loadUrl(url)は使わない。)
                reload()
            }
        }
    }

    override fun loadUrl(url: String) {
        Logger.d("[HiveWebView - GET] $url")

        val isWhiteListDomain = isWhitelistDomain(url)
        // ホワイトリストに無いドメインの場合ブラックリストドメインと判定
        blacklistDomain(!isWhiteListDomain)

        val parsedUri = Uri.parse(url)
        var modifiedUrl: String = url
        val reqHeaders: MutableMap<String, String> = mutableMapOf()

        // The whitelist check and JavaScript toggle above run synchronously. The URL and header
        // changes happen later on this coroutine.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                if (requestOptions.supportHiveTheme) {
                    if (parsedUri.scheme in listOf("http", "https")) {
                        modifiedUrl = parsedUri.buildUpon().apply {
                            appendQueryParameter(HiveKeys.KEY_hive_theme.value, Configuration.hiveTheme.lowerCaseValue)
                        }.build().toString()
                    }
                }
                // Oauth有効トークンをHeaderXにセット
                oauthToken?.let { oauth ->
                    val accessToken =
                        withContext(Dispatchers.IO) {
                            // Waiting for the refresh here means the accessToken read next is the
                            // refreshed one.
                            if (oauth.isExpire(1800)) {
                                // リフレッシュ完了を待って伝播する
                                oauth.refresh()
                            }
                            oauth.accessToken
                        }
                    // The token header is sent only to whitelisted hosts, even if a token exists.
                    if (accessToken != null && isWhiteListDomain) {
                        reqHeaders += Pair(HiveKeys.KEY_X_Access_Token.value, "$accessToken")
                    }
                }
            } catch (e: Throwable) {
                // Any failure, including a token refresh error, is only logged. The page still
                // loads with whatever URL and headers were built so far.
                Logger.d("[HiveWebView - GET] Exception: $e")
            }
            // WebView calls must run on the main thread.
            withContext(Dispatchers.Main) {
                if (reqHeaders.isEmpty()) {
                    super.loadUrl(modifiedUrl)
                } else {
                    super.loadUrl(modifiedUrl, reqHeaders)
                }
            }
        }
    }

    /**
     * With null, postUrlCI turns an empty JSON object through putCI into a body, so this normally
     * goes out through postUrl. It reaches loadUrl only if building that body throws.
     */
    open fun loadUrlCI(url: String) { // GET版
        this.postUrlCI(url, postData = null)
    }

    override fun postUrl(url: String, postData: ByteArray) {
        Logger.d("[HiveWebView - POST] url: $url\ndata: ${String(postData)}")
        
        val isWhiteListDomain = isWhitelistDomain(url)
        // ホワイトリストに無いドメインの場合ブラックリストドメインと判定
        blacklistDomain(!isWhiteListDomain)

        CoroutineScope(Dispatchers.Default).launch {
            var modifiedPostData = postData
            try {
                // A body that is not a JSON object throws here. The original bytes are then sent
                // unchanged, without the theme or token.
                val postJson = JSONObject(String(postData))
                if (requestOptions.supportHiveTheme) {
                    postJson.put(HiveKeys.KEY_hive_theme.value, Configuration.hiveTheme.lowerCaseValue)
                }
                // Oauth有効トークンをpostDataにセット
                oauthToken?.let { oauth ->
                    val accessToken =
                        withContext(Dispatchers.IO) {
                            if (oauth.isExpire(1800)) {
                                // リフレッシュ完了を待って伝播する
                                oauth.refresh()
                            }
                            oauth.accessToken
                        }
                    if (accessToken != null && isWhiteListDomain) {
                        postJson.put(HiveKeys.KEY_X_Access_Token, accessToken)
                    }
                }

                // The body is only replaced if every step succeeded. An error after parsing, such
                // as a refresh failure, leaves the original bytes.
                modifiedPostData = "$postJson".toByteArray()
            } catch (e: Throwable) {
                Logger.d("[HiveWebView - POST] postData is not json-string")
            }
            withContext(Dispatchers.Main) {
                super.postUrl(url, modifiedPostData)
            }
        }
    }

    open fun postUrlCI(url: String, postData: ByteArray?) { // POST版
        var modifiedPostData = postData
        try {
            // A non-JSON body throws. It is logged and the original bytes stay in
            // modifiedPostData, still sent by POST.
            val postJson: JSONObject = postData?.let { JSONObject(String(postData)).putCI() } ?: JSONObject().putCI()

            modifiedPostData = "$postJson".toByteArray()
        } catch (e: Exception) {
            Logger.w("$e")
        }

        // Null is only possible when the input was null and building the JSON failed.
        if (modifiedPostData != null) {
            postUrl(url, modifiedPostData)
        } else {
            loadUrl(url)
        }
    }

    companion object {
        /**
         * Returns true for any non-http(s) URL. For http(s), it returns true only if some
         * whitelist entry matches; otherwise, including on any parse error, it returns false.
         */
        fun isWhitelistDomain(inputUrl: String): Boolean {
            try {
                // 入力のURLからドメイン・プロトコル情報を抽出
                val parseInputUrl = Uri.parse(inputUrl)
                Logger.d("[HiveWebView - isWhitelistDomain] input protocol / domain : ${parseInputUrl.scheme} / ${parseInputUrl.host}")

                // httpもしくはhttps以外は判定対象外として許可
                if (!(parseInputUrl.scheme == "http" || parseInputUrl.scheme == "https")) return true

                // ホワイトリストドメインの確認
                val whiteList = Configuration.whiteListDomains
                // An unset or blank whitelist blocks every http(s) URL.
                if (whiteList.isNullOrBlank()) {
                    Logger.w("[HiveWebView - isWhitelistDomain] whiteList is empty.")
                    return false
                }
                Logger.d("[HiveWebView - isWhitelistDomain] domain checking...")
                val whiteDomainJsonArray = JSONArray(whiteList)

                // ホワイトリストドメインを上から順にチェック
                for (i in 0 until whiteDomainJsonArray.length()) {
                    // Entries that are not JSON objects are skipped.
                    val whiteDomainJson = whiteDomainJsonArray.optJSONObject(i) ?: continue

                    try {
                        // ホワイトリストからプロトコル・ドメイン情報を抜き出す
                        val whiteProtocol = whiteDomainJson.optString("protocol")
                        val whiteDomain = whiteDomainJson.optString("domain")

                        var isProtocolMatch = true // 一致チェックのデフォルト値（プロトコルの項目がない場合は一致とみなす）
                        // The literal string "null" is treated like a missing protocol, which
                        // matches any scheme. Comparison is exact and case-sensitive.
                        if (!whiteProtocol.isNullOrBlank() && whiteProtocol != "null") {
                            // ホワイトリストにプロトコルの記載がある場合は一致チェック
                            if (whiteProtocol != parseInputUrl.scheme) {
                                isProtocolMatch = false // 一致しなければfalse
                            }
                        }

                        var isDomainMatch = false // 一致チェックのデフォルト値（ドメインの項目がない場合は一致としない）
                        // A missing domain never matches. The leading dot makes "example.com"
                        // match "example.com" and "a.example.com", but not "badexample.com".
                        if (!whiteDomain.isNullOrBlank() && whiteDomain != "null") {
                            // ホワイトリストにドメインの記載がある場合は一致チェック
                            isDomainMatch = parseInputUrl.host == whiteDomain || parseInputUrl.host?.endsWith(".$whiteDomain") == true
                        }

                        // The first matching entry wins, and later entries are not read.
                        if (isProtocolMatch && isDomainMatch) { // ホワイトリストドメインと一致
                            return true
                        }
                    } catch (e: Exception) {
                        Logger.w("[HiveWebView - isWhitelistDomain] whiteDomainJson Exception: $e")
                    }
                }
            } catch (e: Exception) {
                Logger.w("[HiveWebView - isWhitelistDomain] Exception: $e")
            }
            Logger.w("[HiveWebView - isWhitelistDomain] inputDomain was invalid: $inputUrl")
            return false
        }
    }
}
