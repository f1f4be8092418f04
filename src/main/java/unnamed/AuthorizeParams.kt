/*
 * Builds a Naver authorize URL from fields set beforehand. buildAuthorizeUrl copies those fields
 * and some fixed values into a map, and adds auth_type when the global reauth flag or a reprompt
 * authType calls for it. It then joins every pair as percent-encoded key=value text after the base
 * endpoint.
 */
package unnamed

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * OAuth 화면 호출하기 위해서 매개변수 설정을 한다.
 */
class AuthorizeParams {
    @JvmField
    var responseType: AuthResponseType? = null
    @JvmField
    var clientId: String? = null
    @JvmField
    var state: String? = null
    @JvmField
    var redirectUri: String? = null
    @JvmField
    var locale: String? = null
    @JvmField
    var network: String? = null
    @JvmField
    var version: String? = null
    @JvmField
    var authType: String? = null

    /**
     * 네아로 인증 Url만들기
     *
     * @return 만들어진 네아로 인증 Url
     */
    fun buildAuthorizeUrl(): String {
        // A HashMap has no fixed iteration order, so the order of the query parameters in the
        // result is unspecified.
        val nameValuePairs = hashMapOf<String, String?>()
        nameValuePairs["client_id"] = clientId
        nameValuePairs["inapp_view"] = "custom_tab"
        // Always "code", whatever responseType holds.
        nameValuePairs["response_type"] = "code"
        nameValuePairs["oauth_os"] = "android"
        nameValuePairs["version"] = "android-$version"
        nameValuePairs["locale"] = locale
        nameValuePairs["redirect_uri"] = redirectUri
        nameValuePairs["state"] = state
        nameValuePairs["network"] = network


        if (AuthFlags.isAuthReauth) {
            nameValuePairs["auth_type"] = "reauthenticate"
        }

        // Runs after the reauth check, so reprompt overwrites reauthenticate when both apply.
        if (authType == "reprompt") {
            nameValuePairs["auth_type"] = "reprompt"
        }

        val sb = StringBuilder()
        sb.append("https://nid.naver.com/oauth2.0/authorize?")

        // URLEncode 적용
        val params = StringBuilder()
        for (key in nameValuePairs.keys) {
            val value = nameValuePairs[key]
            if (params.isNotEmpty()) {
                params.append("&")
            }

            params.append("$key=")
            // A null value becomes an empty value (key=). A non-null value is form-encoded and
            // then adjusted, so "a b*~" encodes to a+b*%7E and is rewritten to a%20b%2A~.
            try {
                val str =
                    if (value == null) "" else URLEncoder.encode(value, "UTF-8")
                        .replace("+", "%20").replace("*", "%2A").replace(
                            "%7E",
                            "~"
                        )
                params.append(str)
            } catch (e: UnsupportedEncodingException) {
                // The fallback appends the raw value without encoding.
                params.append(value)
            }
        }
        sb.append(params.toString())
        return sb.toString()
    }
}
