/*
 * Describes an HTTP request: URL, method, headers, content type, body and timeouts. By default it
 * uses POST, text/html, an empty body and the timeouts from Configuration. addUrlParam appends
 * query parameters to url, and logBody and toString give a readable form for logs.
 */
package com.galvivo.core

import org.json.JSONObject
import java.net.URLEncoder

/**
 * As a data class, equals, hashCode and copy use only the constructor properties. logBody,
 * sendObserver, printNetworkLog and the query-parameter state are left out.
 */
data class Request constructor(
    var url: String,
    var method: MethodType = MethodType.POST,
    var header: MutableMap<String, String> = mutableMapOf(),
    var contentType: ContentType = ContentType.TEXT_HTML,
    var body: ByteArray = ByteArray(0),
    var readTimeoutSeconds: Int = Configuration.readTimeoutSeconds,
    var connectTimeoutSeconds: Int = Configuration.connectTimeoutSeconds
) {
    constructor() : this("")

    constructor(
        url: String,
        method: MethodType
    ) : this(
        url, method, body = ByteArray(0)
    )

    constructor(
        url: String,
        body: ByteArray
    ) : this(url, MethodType.POST, body = body)

    enum class MethodType(val value: String) {
        POST("POST"), GET("GET"), DELETE("DELETE"), PUT("PUT")
    }

    enum class ContentType(val value: String) {
        TEXT_HTML("text/html"),
        TEXT_PLAIN("text/plain"),
        URL_ENCODING("application/x-www-form-urlencoded"),
        JSON("application/json"),
        GZIP("gzip"),
        OCTET_STREAM("application/octet-stream"),
        ALL("*/*"),
        NONE("none")
    }

    /**
     * Returns a non-blank value that was set explicitly, if any. Otherwise it returns the body
     * parsed as JSON and indented by four spaces, or the raw body text if it is not a JSON object.
     */
    var logBody: String? = null
        get() {
            return field.takeIf { !it.isNullOrBlank() } ?: try {
                JSONObject(String(body)).toString(4)
            } catch (e: Exception) {
                String(body)
            }
        }
    var sendObserver: Boolean = false
    var printNetworkLog: Boolean = true

    /**
     * Only tracks whether addUrlParam has added anything yet on this instance. It does not look at
     * what url already contains.
     */
    private var isUrlParamFirst: Boolean = true
    /**
     * Key and value are form-encoded in UTF-8. For example, addUrlParam("a b", "1") followed by
     * addUrlParam("c", "&") turns url "x" into "x?a+b=1&c=%26".
     */
    fun addUrlParam(key: String, value: String) {
        val encodeKey = URLEncoder.encode(key, Charsets.UTF_8.name())
        val encodeValue = URLEncoder.encode(value, Charsets.UTF_8.name())

        if (isUrlParamFirst) {
            isUrlParamFirst = false
            url += "?${encodeKey}=${encodeValue}"
        } else {
            url += "&${encodeKey}=${encodeValue}"
        }
    }

    override fun toString(): String {
        return "\n\n" +
                "  [Request] : \n" +
                "url = $url\n" +
                "method = $method\n" +
                "readTimeoutSeconds = $readTimeoutSeconds\n" +
                "connectTimeoutSeconds = $connectTimeoutSeconds\n" +
                "header = $header\n" +
                "contentType = ${contentType.value}\n" +
                "human readable body = \n$logBody\n"
    }

}
