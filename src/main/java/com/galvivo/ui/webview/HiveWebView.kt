/*
 * WebView subclass that applies fixed display settings at construction and records the name of
 * every JavaScript interface it registers. Each loaded or posted URL is checked against a JSON
 * whitelist read from Configuration. When a URL fails that check, blacklistDomain turns JavaScript
 * off and detaches the recorded interfaces, but the request still proceeds. With supportHiveTheme
 * set, http(s) GETs get the theme as a query parameter, and POST bodies that parse as JSON get it
 * as a field. postUrlCI adds the putCI fields to the body and then goes through postUrl, or
 * through loadUrl when no body exists.
 */
package com.galvivo.ui.webview

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.webkit.WebSettings
import android.webkit.WebView

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.putCI

import kotlin.math.abs

import org.json.JSONArray
import org.json.JSONObject

open class HiveWebView : WebView {




    /**
     * default option is RequestOptions()
     * */
    var requestOptions = RequestOptions()

    /**
     * Being an inner class, it belongs to one view, and supportHiveTheme is read on every loadUrl
     * and postUrl call.
     */
    inner class RequestOptions(
        var supportHiveTheme: Boolean = true
    )

    constructor(context: Context) : super(context) {
        setDefaultSettings()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setDefaultSettings()
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(context, attr, defStyleAttr) {
        setDefaultSettings()
    }

    /**
     * Each constructor calls this, and textZoom 100 keeps the device font-size setting from
     * scaling page text.
     */
    private fun setDefaultSettings(){
        settings.apply {
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            loadWithOverviewMode = true
            useWideViewPort = true
            domStorageEnabled = true
            defaultTextEncodingName = Charsets.UTF_8.name()
            textZoom = 100 // Device Display Setting (Font-Size) 영향 X (Fixed)
        }
        setInitialScaleWhenDifferentDensity()
    }

    private fun setInitialScaleWhenDifferentDensity(){
        runCatching {
            val density = context.resources.displayMetrics.density // 단위당 dp 값
            val currentDpi = context.resources.displayMetrics.densityDpi // 현재 Dpi
            // When the view's scale factor differs from the display density, wide-viewport fitting
            // is switched off and an explicit initial scale is set instead.
            if(abs(density - scale) > 0.0001f) {
                settings.apply {
                    loadWithOverviewMode = false
                    useWideViewPort = false
                }
                // Expresses the device dpi as a percentage of the 160 baseline; for example, 480
                // dpi gives 480 / 160 * 100 = 300, so the page starts at 300%.
                val dpi = currentDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * 100 // 기준 dpi: DisplayMetrics.DENSITY_DEFAULT (160)
                setInitialScale(dpi.toInt()) // percent (%) 단위(Ex, 600 -> 600%)
            }
        }.onFailure {
            Logger.w("[HiveWebView] Failed setWebViewScale.\nmessage: ${it.message}")
        }
    }

    /**
     * Cross Site Scripting Event를 방어하기 위해
     * addJavascriptInterface(obj, name)를 Wrapping 하여
     * jsInterface들의 이름을 저장하도록 함.
     * */
    private var jsInterfaceNames = mutableSetOf<String>()
    @SuppressLint("JavascriptInterface", "AddJavascriptInterface")
    override fun addJavascriptInterface(obj: Any, name: String) {
        // Recording the name lets blacklistDomain remove every registered interface later; a
        // repeated name is kept once in the set.
        jsInterfaceNames.add(name)
        super.addJavascriptInterface(obj, name)
    }







    // ==========================================================
    // [ JAVASCRIPT ] security method
    // ==========================================================
    fun blacklistDomain() {
        Logger.w("[HiveWebView - blacklistDomain")
        // This disables JavaScript for the whole view, not just the current page, and nothing in
        // this class turns it back on.
        settings.javaScriptEnabled = false
        jsInterfaceNames.forEach {
            super.removeJavascriptInterface(it)
        }
    }


    // ==========================================================
    // [ WEB METHOD ]
    // ==========================================================
    override fun loadUrl(url: String) {
        Logger.d("[HiveWebView - GET] $url")
        // A URL outside the whitelist still loads, only after JavaScript and the interfaces are
        // disabled.
        if(isWhitelistDomain(url).not()) { blacklistDomain() }
        var requestUrl = url
        val uri = Uri.parse(url)
        if (requestOptions.supportHiveTheme) {
            /**
             * TODO hive theme setting
             * 1. query?
             * 2. header?
             */
            if (uri.scheme == "http" || uri.scheme == "https") { // https / http 요청에만 HiveTheme Parameter 붙여서 URL 호출
                val builder = uri.buildUpon()
                builder.appendQueryParameter(HiveKeys.KEY_hive_theme.value, Configuration.hiveTheme.lowerCaseValue)
                requestUrl = builder.build().toString()
            }
        }
        super.loadUrl(requestUrl)
    }
    fun loadUrlCI(url: String) {
        // Passing a null body makes postUrlCI build a new JSON object holding only the putCI
        // fields.
        postUrlCI(url, null)
    }

    override fun postUrl(url: String, postData: ByteArray) {
        Logger.d("[HiveWebView - POST] url: $url\ndata: ${String(postData, Charsets.UTF_8)}")
        if(isWhitelistDomain(url).not()) { blacklistDomain() }
        var data = postData
        if (requestOptions.supportHiveTheme) {
            /**
             * TODO hive theme setting
             * 1. query?
             * 2. header?
             */
            try {
                // A body that is not valid JSON throws and is sent unchanged; a JSON body is
                // re-serialized with the theme field added or overwritten.
                data = JSONObject(String(postData, Charsets.UTF_8)).apply {
                    put(HiveKeys.KEY_hive_theme.value, Configuration.hiveTheme.lowerCaseValue)
                }.toString().toByteArray(Charsets.UTF_8)
            } catch (e: Exception) {
                Logger.d("[HiveWebView - POST] postData is not json-string")
            }
        }
        super.postUrl(url, data)
    }
    fun postUrlCI(url: String, postData: ByteArray?) {
        var data: ByteArray? = postData
        try {
            // A null postData starts from an empty JSONObject, while a non-JSON body throws and
            // leaves data as the original bytes.
            val jsonObject = postData?.let { JSONObject(String(it, Charsets.UTF_8)) }?.putCI() ?: JSONObject().putCI()
            /**
             * TODO hive theme setting
             */
            data = jsonObject!!.toString().toByteArray(Charsets.UTF_8)
        } catch (e: Exception) {
            Logger.w(e.toString())
        }
        // data is null only when postData was null and building the JSON failed, so the URL falls
        // back to a plain GET.
        if (data == null) {
            loadUrl(url)
        } else {
            // Going through postUrl applies the whitelist check and the theme field to this body
            // too.
            postUrl(url, data)
        }
    }
























    companion object {
        fun isWhitelistDomain(inputUrl: String): Boolean {
            try {
                val uri = Uri.parse(inputUrl)
                Logger.d("[HiveWebView - isWhitelistDomain] input protocol / domain : ${uri.scheme} / ${uri.host}")
                // http, https가 아닌 경우 허용합니다.
                if(uri.scheme == "http" || uri.scheme == "https") {
                    val saveWhiteList = Configuration.whiteListDomains
                    // A missing or blank whitelist rejects every http(s) URL.
                    if( saveWhiteList.isNullOrBlank() ) {
                        Logger.w("[HiveWebView - isWhitelistDomain] whiteList is empty.")
                        return false
                    } else {Logger.d("[HiveWebView - isWhitelistDomain] saved whiteList is not empty.")}

                    // Text that is not a JSON array throws here, and the method then returns
                    // false.
                    val jsonArray = JSONArray(saveWhiteList)
                    for(idx in 0 until jsonArray.length()) {
                        // Array items that are not objects are skipped.
                        val whiteDomainJson = jsonArray.optJSONObject(idx) ?: continue
                        try {
                            val whiteDomain = whiteDomainJson.optString("domain")
                            val whiteProtocol = whiteDomainJson.optString("protocol")
                            val isSameProtocol = if (whiteProtocol.isNullOrBlank() || whiteProtocol == "null") true else whiteProtocol == uri.scheme
                            val isDomainMatch = if (whiteDomain.isNullOrBlank() || whiteDomain == "null") false else uri.host == whiteDomain || uri.host?.endsWith(".$whiteDomain", true) == true
                            if(isSameProtocol && isDomainMatch) { return true }
                        } catch (e: Exception) { Logger.w("[HiveWebView - isWhitelistDomain] whiteDomainJson Exception: $e") }
                    }
                } else {return true}
            } catch (e: Exception) { Logger.w("[HiveWebView - isWhitelistDomain] Exception: $e") }
            // exception 발생 할 경우 return false
            // e.g. inputUrl이 url 형식이 아닐 경우
            //      uri.scheme / uri.host는 null일 수 있음
            Logger.w("[HiveWebView - isWhitelistDomain] inputDomain was invalid: $inputUrl")
            // Reached when no entry matched or parsing failed.
            return false
        }
    }
}
