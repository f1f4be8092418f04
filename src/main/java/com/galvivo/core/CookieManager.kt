/*
 * Wraps the Android WebView cookie store so cookies can be read, written and expired by domain. It
 * can also install the store as the JVM-wide CookieHandler, so java.net HTTP traffic shares the
 * same cookies. Reads split the cookie string on ';' and '=' and URL-decode the parts, and writes
 * URL-encode values with path=/ and the given domain. Removals collect cookie names and pass them
 * to expireCookies, and writes and expiries end with a flush.
 */
package com.galvivo.core

import android.webkit.CookieManager as WebkitCookieManager
import com.galvivo.core.Logger.LogType.Warning
import com.galvivo.core.Logger.coreLog
import java.io.UnsupportedEncodingException
import java.net.CookieHandler
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder

@Suppress("unused")
object CookieManager {
    /**
     * Bridges the java.net CookieHandler to the WebView store: requests read their Cookie header
     * from it, and responses write Set-Cookie values into it.
     */
    private val HttpClientCookieHandler = object : CookieHandler() {
        val webViewCookieManager: WebkitCookieManager = WebkitCookieManager.getInstance()

        // Always returns one Cookie header, whose value is an empty string when the store has
        // nothing for the URI; the request headers are ignored.
        override fun get(uri: URI?, requestHeaders: Map<String, List<String>>?): Map<String, List<String>> =
                mutableMapOf("Cookie" to listOf(webViewCookieManager.getCookie(uri?.toString()) ?: ""))

        override fun put(uri: URI?, responseHeaders: Map<String, List<String>>?) {
            responseHeaders ?: return
            // Only header keys spelled exactly Set-Cookie or Set-Cookie2 are copied, and each
            // value in the list is stored separately under the full URI string.
            responseHeaders.keys.filter { it == "Set-Cookie" || it == "Set-Cookie2" }
                    .forEach { key ->
                        val list = responseHeaders[key]
                        list?.forEach { value ->
                            webViewCookieManager.setCookie("$uri", value)
                        }
                    }
        }
    }

    private fun syncCookie() {
        WebkitCookieManager.getInstance().flush()
    }

    // Overwrites each cookie with an expired one for every path prefix and domain suffix it may have been set under.
    private fun expireCookies(url: String, names: List<String>) {
        if (names.isEmpty()) {
            return
        }
        val webkitCookies = WebkitCookieManager.getInstance()

        val uri = runCatching { URI(url) }.getOrNull()
        // If url does not parse or has no host, the host is cut out by hand: shop.test:8080/x
        // gives shop.test, because a missing :// leaves the string whole.
        val host = uri?.host ?: url.substringAfter("://")
                .substringBefore("/")
                .substringBefore(":")
                .removeSuffix(".")
        val domains = host.split(".").filter { it.isNotEmpty() }

        val domainPatterns = domains.indices.map { domains.subList(it, domains.size).joinToString(".") }

        // The root plus each path prefix, with and without a trailing slash: /x/y yields /, /x,
        // /x/, /x/y and /x/y/.
        val paths = mutableListOf("/")
        var path = ""
        (uri?.path ?: "").split("/").filter { it.isNotEmpty() }.forEach {
            path = "$path/$it"
            paths.add(path)
            paths.add("$path/")
        }

        val isSecure = uri?.scheme == "https"

        names.forEach { name ->
            paths.forEach { path ->
                val str = "$name=; path=$path; expires=Thu, 01 Jan 1970 00:00:00 GMT"
                webkitCookies.setCookie(url, str)
                if (isSecure) {
                    webkitCookies.setCookie(url, "$str; Secure")
                }

                domainPatterns.forEach { domain ->
                    val str = "$name=; path=$path; domain=$domain; expires=Thu, 01 Jan 1970 00:00:00 GMT"
                    webkitCookies.setCookie(url, str)
                    if (isSecure) {
                        webkitCookies.setCookie(url, "$str; Secure")
                    }
                }
            }
        }

        syncCookie()

        // After the flush, any target name that is still returned for url is logged as a warning,
        // and nothing is retried.
        webkitCookies.getCookie(url)?.split(";")
                ?.mapNotNull { it.substringBefore("=").trim().takeIf { text -> text.isNotEmpty() } }
                ?.filter { cookieName -> names.any { name -> name == cookieName } }
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    coreLog("[CookieManager] expireCookies() cookies still remain: $it", Warning)
                }
    }

    fun getCookie(domain: String): Map<String, String> {
        val map = mutableMapOf<String, String>()
        val cookie = WebkitCookieManager.getInstance().getCookie(domain)
        if (cookie != null) {
            val split = cookie.split(";")
            for (p in split.dropLastWhile { it.isEmpty() }) {
                // The value is only the part before any second '='. An entry with an empty value,
                // such as k=, shrinks to one part and is skipped.
                val strings = p.split("=").dropLastWhile { it.isEmpty() }
                if (strings.size > 1) {
                    try {
                        var k = URLDecoder.decode(strings[0], "UTF-8")
                        val v = URLDecoder.decode(strings[1], "UTF-8")
                        // Only the single space after each ';' separator is stripped from the
                        // decoded name, and a later entry with the same name overwrites an earlier
                        // one.
                        if (k.startsWith(" ")) {
                            k = k.substring(1)
                        }
                        map[k] = v
                    } catch (e: UnsupportedEncodingException) {
                        coreLog("[CookieManager] getCookie() e: ${e.message}", Warning)
                    } catch (e: IllegalArgumentException) {
                        coreLog("[CookieManager] getCookie() e: ${e.message}", Warning)
                    }
                }
            }
        }
        return map
    }

    fun removeCookie(domain: String, key: String) {
        val webkitCookies = WebkitCookieManager.getInstance()
        webkitCookies.setAcceptCookie(true)
        val cookie = webkitCookies.getCookie(domain) ?: return
        // When no stored cookie has that name, the filtered list is empty and expireCookies
        // returns at once.
        val names = cookie.split(";").mapNotNull { it.substringBefore("=").trim().takeIf { text -> text.isNotEmpty() } }
        expireCookies(domain, names.filter { it == key }.distinct())
    }

    fun setCookie(domain: String, mapCookie: Map<String, String?>) {
        val webkitCookies = WebkitCookieManager.getInstance()
        webkitCookies.setAcceptCookie(true)
        for ((key, value) in mapCookie) {
            try {
                // A null value is written as an empty string. A failing entry is logged while the
                // rest are still written, and the store is flushed once at the end.
                webkitCookies.setCookie(domain, String.format("%s=%s; path=/; domain=%s;", key, URLEncoder.encode(value ?: String(), "UTF-8"), domain))
            } catch (e: Exception) {
                coreLog("[CookieManager] setCookie() e: ${e.message}", Warning)
            }
        }
        syncCookie()
    }

    fun startSync() {
        // Installing is skipped when the handler is already the default, so repeated calls change
        // nothing.
        if (CookieHandler.getDefault() != null && CookieHandler.getDefault() == HttpClientCookieHandler) return
        CookieHandler.setDefault(HttpClientCookieHandler)
    }

    /**
     * Does not restore the previous default handler, so the WebView bridge stays installed after
     * startSync.
     */
    @Deprecated("4.16.4")
    fun stopSync() {
        // do nothing
    }

    fun setCookie(domain: String, key: String, value: String) {
        val webkitCookies = WebkitCookieManager.getInstance()
        webkitCookies.setAcceptCookie(true)
        try {
            webkitCookies.setCookie(domain, String.format("%s=%s; path=/; domain=%s", key, URLEncoder.encode(value, "UTF-8"), domain))
        } catch (e: Exception) {
            coreLog("[CookieManager] setCookie() e: ${e.message}", Warning)
        }
        syncCookie()
    }

    fun removeCookie(domain: String) {
        val webkitCookies = WebkitCookieManager.getInstance()
        webkitCookies.setAcceptCookie(true)
        val cookie = webkitCookies.getCookie(domain) ?: return
        val names = cookie.split(";").mapNotNull { it.substringBefore("=").trim().takeIf { str -> str.isNotEmpty() } }
        expireCookies(domain, names.distinct())
    }

    fun getCookie(domain: String, key: String): List<String> {
        val list = mutableListOf<String>()
        val cookie = WebkitCookieManager.getInstance().getCookie(domain)
        if (cookie != null) {
            val split = cookie.split(";")
            for (p in split.dropLastWhile { it.isEmpty() }) {
                val strings = p.split("=").dropLastWhile { it.isEmpty() }
                // Names are compared after trimming but are not URL-decoded, unlike in
                // getCookie(domain). Every match is returned, so one name stored under several
                // paths yields several values.
                if (strings.size > 1 && key == strings[0].trim()) {
                    try {
                        URLDecoder.decode(strings[1], "UTF-8").let { list.add(it) }
                    } catch (e: UnsupportedEncodingException) {
                        coreLog("[CookieManager] getCookie() e: ${e.message}", Warning)
                    } catch (e: IllegalArgumentException) {
                        coreLog("[CookieManager] getCookie() e: ${e.message}", Warning)
                    }
                }
            }
        }
        return list
    }
}
