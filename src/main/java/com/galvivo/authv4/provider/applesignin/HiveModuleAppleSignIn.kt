/*
 * Implements Apple sign-in by opening a HiveUiActivity that holds a close button and a WebView
 * showing Apple's authorize page, then waiting for that page to redirect to the fixed redirect
 * URI. The service id comes from the "signinwithapple" provider config. A redirect is accepted
 * only when its scheme, host and state all match, and then the authorization code is kept and the
 * activity finished. The listener hears the result in onDestroy, with either the code or a cancel
 * message. convertBlackNWhite recolours the platform close icon for the white header.
 */
package com.galvivo.authv4.provider.applesignin

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.provider.ProviderAppleSignIn
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject
import java.net.URLEncoder
import java.security.SecureRandom
import java.util.UUID

internal class HiveModuleAppleSignIn: ProviderAppleSignIn {

    private val keyAppleSignInServiceId = "@serviceid"
    override val appleSignInServiceId: String by lazy {
        val _provider = getProviderFromHiveConfig()
        _provider.optString(keyAppleSignInServiceId, "")
    }

    private val redirectScheme = "https"
    private val redirectHost = "www.withhive.com"
    override val appleSignInUrlDefinedRedirectUri: String = "$redirectScheme://$redirectHost"

    /**
     * Turns each pixel into pure black or white, inverted by brightness, and raises its alpha by
     * 200, capped at 255. For example, a pixel with RGB (200,200,200) and alpha 100 has a gray
     * value of about 200, so it becomes black with alpha 255, while RGB (0,0,0) with alpha 40
     * becomes white with alpha 240.
     */
    internal fun convertBlackNWhite(argb: Bitmap) : Bitmap {

        fun getAlphaVal(inputColor: Int, addColor: Float): Int {
            val colorMax = 255
            var alphaVal = Color.alpha(inputColor)
            if ((alphaVal + addColor) <= colorMax) {
                alphaVal += addColor.toInt()
            } else {
                alphaVal = colorMax
            }
            return alphaVal
        }

        fun getRgbGrayScale(inputColor: Int): Int {
            val red = Color.red(inputColor) * 0.2999
            val green = Color.green(inputColor) * 0.587
            val blue = Color.blue(inputColor) * 0.114

            return (blue + (green + red)).toInt()
        }

        // Bitmaps decoded from resources are usually immutable, and setPixel needs a mutable
        // bitmap, so a mutable ARGB_8888 copy is made when required.
        val mutableArgb = if (argb.isMutable)
            argb
        else
            argb.copy(Bitmap.Config.ARGB_8888, true)

        val width = argb.width
        val height = argb.height

        for (x in 0 until width) {
            for (y in 0 until height) {
                val inputColor = mutableArgb.getPixel(x, y)
                val grayScale = getRgbGrayScale(inputColor)
                // Dark pixels (gray below 128) become white and light ones become black, so a dark
                // icon shows up as light on dark and the reverse.
                val newColor = when (grayScale < 128) {
                    true -> 255
                    false -> 0
                }
                val alphaVal = getAlphaVal(inputColor, 200f)
                val outputColor = Color.argb(alphaVal, newColor, newColor, newColor)

                mutableArgb.setPixel(x, y, outputColor)
            }
        }

        return mutableArgb
    }

    /**
     * Builds Apple's authorize URL with response_mode=query, so the code and state come back as
     * query parameters on the redirect, which handleRedirectUrlIfValid reads.
     */
    internal fun getAuthorizeUrl(clientId: String, redirectUrl: String, state: String) : String {
        LoggerImpl.d("[HiveModuleAppleSignIn] getAuthorizeUrl")
        // Eight random bytes give an 11-character nonce; if generation throws, the nonce parameter
        // is left with no value instead of aborting the login.
        val nonce = runCatching {
            val buf = SecureRandom().let {
                val buffer = ByteArray(8)
                it.nextBytes(buffer)
                buffer
            }
            Base64.encodeToString(buf, 0xb) // android.util.Base64.URL_SAFE | NO_WRAP | NO_PADDING
        }

        val sb = StringBuilder()
        sb.append("https://appleid.apple.com/auth/authorize")
            .append("?")
            .append("client_id=${clientId}")
            .append("&")
            .append("nonce=")
            .append(nonce.getOrDefault(""))
            .append("&")
            .append("redirect_uri=")
            .append(URLEncoder.encode(redirectUrl, "UTF-8"))
            .append("&")
            .append("response_mode=query")
            .append("&")
            .append("response_type=code")
        val stateParam = "&state=$state"
        LoggerImpl.d("[HiveModuleAppleSignIn] AuthorizeUrl: $stateParam")
        sb.append(stateParam)
        return sb.toString()
    }

    private fun getProviderFromHiveConfig(): JSONObject {
        return ConfigurationImpl.getProviderFromHiveConfig("signinwithapple")
    }

    override fun getVersionInfo() : Map<String, String> {
        return hashMapOf(ModuleCheckName.hive_Authv4_Apple_Signin to "26.6.0")
    }

    /**
     * A blank service id fails at once with a null code, and no activity is launched.
     */
    override fun login(activity: Activity, listener: (code:String?, msg:String?) -> Unit) {
        if (appleSignInServiceId.isBlank()) {
            val err = "Provider AppleSignIn 'serviceid' is empty."
            LoggerImpl.w("[HiveModuleAppleSignIn] ${err}")
            listener(null, err)
        } else {
            HiveUiActivity.launch(activity, Intent().apply {
                putExtra("hive_ui_clear_background", true)
            }, object : OnActivityLifecycle() {
                // The first 7 characters of a random UUID string are hex digits. The same value is
                // sent in the authorize URL and checked on the redirect, which ties the callback
                // to this launch.
                val state: String = UUID.randomUUID().toString().substring(0, 7)
                // Stays empty unless a matching redirect arrives, and onDestroy treats empty as a
                // cancel.
                var authorizationCode: String = ""

                // Finishing here leaves authorizationCode empty, so closing the screen is reported
                // as a cancel.
                private fun finishOnClick(activity: Activity, v:View) {
                    activity.finish()
                }

                @SuppressLint("SetJavaScriptEnabled")
                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    // Close Button
                    val CLOSE_BUTTON_PADDING = 20
                    val btnClose = ImageView(activity).apply {
                        setImageBitmap(convertBlackNWhite(BitmapFactory.decodeResource(activity.getResources(),
                            android.R.drawable.ic_menu_close_clear_cancel)))
                        setPadding(CLOSE_BUTTON_PADDING, CLOSE_BUTTON_PADDING, CLOSE_BUTTON_PADDING, CLOSE_BUTTON_PADDING)
                        setOnClickListener { v -> finishOnClick(activity, v) }
                    }

                    // Header
                    val header = LinearLayout(activity).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        gravity = Gravity.END
                        setBackgroundColor(Color.WHITE)
                    }
                    header.addView(btnClose)

                    // WebView
                    val wv = WebView(activity).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        webChromeClient = WebChromeClient()
                        this.webViewClient = object : WebViewClient() {
                            private fun handleRedirectUrlIfValid(uri: Uri): Boolean {
                                LoggerImpl.dL("[HiveModuleAppleSignIn] shouldOverrideUrlLoading: ${uri.toString()}")
                                val redirectUri = Uri.parse(this@HiveModuleAppleSignIn.appleSignInUrlDefinedRedirectUri)
                                // All three checks must pass, so a redirect to another host, or
                                // one with a stale or missing state, is left for the WebView to
                                // load normally.
                                if (uri.scheme == redirectUri.scheme
                                    && uri.host == redirectUri.host
                                    && state == uri.getQueryParameter("state")) {
                                    LoggerImpl.dL("[HiveModuleAppleSignIn] handleRedirectUrl: $uri")
                                    try {
                                        // A matching redirect with no code parameter stores an
                                        // empty code, which onDestroy then reports as a failure.
                                        authorizationCode = uri.getQueryParameter("code") ?: ""
                                        activity.finish()
                                        // Returning true tells the WebView not to load the
                                        // redirect page itself, because the activity is already
                                        // closing.
                                        return true
                                    } catch (e: Throwable) {
                                    }
                                }
                                return false
                            }
                            // Older platform versions call the String overload and newer ones the
                            // WebResourceRequest overload, so both send the URL to the same check.
                            @Deprecated("Deprecated in Java")
                            override fun shouldOverrideUrlLoading(view: WebView?, urlString: String?): Boolean {
                                return urlString?.let {
                                    val uri = Uri.parse(it)
                                    handleRedirectUrlIfValid(uri)
                                } ?: false
                            }
                            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                                return request?.url?.let {
                                    handleRedirectUrlIfValid(it)
                                } ?: false
                            }
                        }
                        // The page loads during onCreate, with the state generated for this
                        // launch.
                        loadUrl(
                            getAuthorizeUrl(
                                appleSignInServiceId,
                                appleSignInUrlDefinedRedirectUri,
                                state
                            )
                        )
                    }

                    // Container
                    val container = LinearLayout(activity).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // A vertical layout puts the header with the end-aligned close button on
                        // top and lets the WebView fill the space below.
                        orientation = LinearLayout.VERTICAL
                    }
                    container.addView(header)
                    container.addView(wv)

                    activity.setContentView(container)
                }
                override fun onDestroy(activity: Activity) {
                    // A code is delivered only when isCalledFinish() returns true and a code was
                    // captured; any other way the screen ends gets a null code and the cancel
                    // message.
                    if (isCalledFinish() != true || authorizationCode.isNullOrBlank()) {
                        listener(null, "Apple Sign-In canceled due to other error.")
                    } else {
                        listener(authorizationCode, "success.")
                    }
                }
            })
        }
    }
}
