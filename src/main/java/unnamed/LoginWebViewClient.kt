/*
 * Intercepts WebView navigation for a Naver login flow. shouldOverrideUrlLoading logs out on
 * logout URLs and follows scheme-redirect return URLs only toward naver.com hosts. For any other
 * URL it reads TokenStore to decide whether to pass the URL to NaverLoginHelper for login.
 * shouldOverrideUrl decides whether a URL belongs to the login flow, relying on isAllowedNaverUrl,
 * which checks a logintype parameter and Mixer's host and URL lists.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView

import com.navercorp.nng.android.sdk.NNGLink
import com.navercorp.nng.android.sdk.ui.WebViewFragment

import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder

import kotlin.jvm.internal.Ref

class LoginWebViewClient(val fragment: WebViewFragment) : WebViewClientBase() {
    /**
     * Every path that doesn't throw returns true; the branches differ only in side effects:
     * logout, loading a redirect, or starting a login.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        val context = Ref.ObjectRef<Context>().apply {
            element = fragment.parentActivity
        }

        when {
            url.matches("https?://([^/]*\\.)?nid.naver.com/nidlogin.logout(\\?.*)?".toRegex()) -> {
                MessageNotifier.show("로그아웃 되었습니다.")
                Logout.runLogout(fragment.parentActivity)

                NNGLink.finishSdk()

                return true
            }
            url.matches("https?://([^/]*\\.)?nid.naver.com/login/scheme.redirect(\\?.*)?".toRegex()) -> {
                // Only a non-empty returl that passes isNaverReturnUrl is loaded; otherwise
                // control falls out of the when and still returns true.
                Uri.parse(url)?.let { uri ->
                    uri.getQueryParameter("returl")?.let { returl ->
                        if (!returl.isEmpty() && isNaverReturnUrl(returl)) {
                            view?.loadUrl(returl)
                            return true
                        }
                    }
                }
            }
            else -> {

                // 이부분을 작성해서 초기화 및 토큰 갱신을 처리합니다.
                val loginState = with(context.element!!) {
                    val id = TokenStore.getClientId()
                    val key = TokenStore.getClientSecret()
                    if (id.isNullOrEmpty() || key.isNullOrEmpty()) {
                        return@with LoginState.NEED_INIT
                    }

                    // 토큰값 비교SS
                    val accessToken = TokenStore.getAccessToken()
                    val refreshToken = TokenStore.getRefreshToken()

                    // An access token alone counts as OK, with no expiry check here; the refresh
                    // token matters only when the access token is empty.
                    when {
                        !accessToken.isNullOrEmpty() -> LoginState.OK
                        !refreshToken.isNullOrEmpty() -> LoginState.NEED_REFRESH_TOKEN
                        else -> LoginState.NEED_LOGIN
                    }
                }

                with(loginState) {
                    when {
                        this == LoginState.OK -> {
                            return true
                        }
                        else -> {
                            // NEED_INIT, NEED_REFRESH_TOKEN and NEED_LOGIN all go through the same
                            // login call; a null helper instance throws instead.
                            NaverLoginHelper.instance?.let {
                                it.login(context.element!!, LoginCallback(url, context))
                                return true
                            }
                            throw IllegalStateException("Not Initialized NaverLogin")
                            return false
                        }
                    }
                }
            }
        }

        return true
    }

    /**
     * True for nidlogin.login, signin, logout and scheme.redirect URLs on nid.naver.com, or
     * anything isAllowedNaverUrl accepts; anything else returns false.
     */
    override fun shouldOverrideUrl(url: String?): Boolean {
        Log.d("NaverLoginPlugin", "url:$url")
        when {
            url?.matches("https?://([^/]*\\.)?nid.naver.com/nidlogin.login(\\?.*)?".toRegex()) == true -> {
                return true
            }
            isAllowedNaverUrl(url) ||
                    url?.matches("https?://([^/]*\\.)?nid.naver.com/signin(/.*)?".toRegex()) == true ||
                    url?.matches("https?://([^/]*\\.)?nid.naver.com/nidlogin.logout(\\?.*)?".toRegex()) == true ||
                    url?.matches("https?://([^/]*\\.)?nid.naver.com/login/scheme.redirect(\\?.*)?".toRegex()) == true -> {
                return true
            }
        }
        return false
    }

    private fun isNaverReturnUrl(returl: String): Boolean {
        val target = Uri.parse(returl) ?: return false
        val scheme = target.scheme ?: return false
        if (!scheme.equals("http", ignoreCase = true) && !scheme.equals("https", ignoreCase = true)) {
            return false
        }
        val host = target.host ?: return false
        return host.equals("naver.com", ignoreCase = true) || host.endsWith(".naver.com", ignoreCase = true)
    }

    private fun isAllowedNaverUrl(url: String?): Boolean {
        var logintype: String? = null
        if (url?.matches("https?://[^/]*\\.naver.com(/.*)?".toRegex()) == false) {
            return false
        }
        url?.let {
            val paramIndex = it.indexOf('?')
            if (paramIndex < 0) {
                return@let
            }

            // The value runs from just after logintype= to the next & or the end:
            // ?a=1&logintype=applogin&b=2 yields applogin, which alone makes the URL allowed.
            val logintypeIndex = it.indexOf("logintype=", paramIndex + 1)
            val endIndex = it.indexOf('&', logintypeIndex)
            if (logintypeIndex < 0) {
                return@let
            }

            logintype = URLDecoder.decode(
                if (endIndex >= 0) {
                    it.substring(logintypeIndex + "logintype=".length, endIndex)
                } else {
                    it.substring(logintypeIndex + "logintype=".length)
                }
            )
        }

        if (logintype == "applogin") {
            return true
        }

        return try {
            val curl = URL(url)
            var data = curl.host
            val path = curl.path
            if (!TextUtils.isEmpty(path) && path.length > 1) {
                data += path
            }

            Mixer.allowedHosts.any { it == data }
        } catch (e: MalformedURLException) {
            // An unparseable URL falls back to comparing the whole string with Mixer.allowedUrls.
            Mixer.allowedUrls.any { it == url }
        }
    }
}
