/*
 * Sends the SDK's HTTP traffic: event posts, deferred deeplink lookups, log reports,
 * attribution-result polling and tracking-link resolution. Each public method switches to
 * Dispatchers.IO and opens its connection through openConnection, which applies the shared token,
 * JSON headers and timeouts. Calls that carry a body set any extra headers first, then go through
 * prepareBody(true) and send. The attribution and tracking-link lookups use request() instead. The
 * deeplink, attribution and tracking-link calls parse the response body with Gson into result
 * types; trackEvent and report return whatever send returns.
 */
package co.ab180.airbridge.internal.network

import android.net.Uri
import co.ab180.airbridge.internal.extension.appendQuery
import co.ab180.airbridge.internal.extension.applyDefaults
import co.ab180.airbridge.internal.extension.prepareBody
import co.ab180.airbridge.internal.extension.request
import co.ab180.airbridge.internal.extension.send
import co.ab180.airbridge.internal.extension.setHeader
import co.ab180.airbridge.internal.extension.setTimeouts
import co.ab180.airbridge.internal.network.model.EventType
import co.ab180.airbridge.internal.network.model.LogTarget
import co.ab180.airbridge.internal.network.request.DeferredDeeplinkRequest
import co.ab180.airbridge.internal.network.request.ReportPayload
import co.ab180.airbridge.internal.network.response.deeplink.DeferredDeeplinkResult
import co.ab180.airbridge.internal.signature.SignatureKey
import co.ab180.dependencies.com.google.gson.Gson
import co.ab180.dependencies.com.google.gson.reflect.TypeToken
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * appName fills the path of every fixed endpoint, and appToken goes into the Authorization header
 * of every connection.
 */
internal class ApiService(
    private val appName: String,
    private val appToken: String,
    private val httpClient: HttpClient
) {
    suspend fun trackEvent(
        eventId: Int,
        signatureTimestamp: Long,
        requestTimestamp: Long,
        message: String,
        signature: String? = null
    ) = withContext(Dispatchers.IO) {
        val url =
            "https://core.tracker.example/api/v4/apps/$appName/events/mobile-app/$eventId"
        openConnection(url).apply {
            // The three signature headers are added only when both the signature and the secret ID
            // are non-null; otherwise the request carries just the request timestamp.
            if (signature != null && SignatureKey.getSecretId() != null) {
                setHeader("X-Airbridge-Signature-Secret-ID", SignatureKey.getSecretId())
                setHeader("X-Airbridge-Signature", signature)
                setHeader("X-Airbridge-Signature-Timestamp", signatureTimestamp.toString())
            }
            setHeader("X-Airbridge-Request-Timestamp", requestTimestamp.toString())
        }.let { urlConnection ->
            urlConnection.prepareBody(true)
        }.send(message)
    }

    suspend fun getDeferredDeeplink(payload: DeferredDeeplinkRequest?): String? =
        withContext(Dispatchers.IO) {
            val url =
                "https://core.tracker.example/api/v3/apps/$appName/events/mobile-app/deferred-deeplink"
            val response = openConnection(url).let { urlConnection ->
                urlConnection.prepareBody(true)
            }.send(
                Gson().toJson(payload)
            )
            // The response body is parsed into DeferredDeeplinkResult, and only its deeplink field
            // is returned; a null payload is serialized by Gson as the JSON literal null.
            Gson().fromJson<DeferredDeeplinkResult>(
                response.body,
                object : TypeToken<DeferredDeeplinkResult>() {}.type
            ).deeplink
        }

    suspend fun report(
        logTarget: LogTarget,
        payload: ReportPayload
    ) = withContext(Dispatchers.IO) {
        val url = "https://android.sdk-log.tracker.example/api/v3/apps/$appName/logs/${logTarget.value}"
        // The gzip Content-Encoding header is set before the body is prepared.
        openConnection(url).let { urlConnection ->
            urlConnection.setHeader("Content-Encoding", "gzip").prepareBody(true)
        }.send(
            Gson().toJson(payload)
        )
    }

    /**
     * The URL is built for the deeplink-install event type. With a timeout of 5000, the query
     * gains long_polling=true, and both connection timeouts become 5000 instead of the default
     * 30000.
     */
    suspend fun getAttributionResult(
        deviceUuid: String?,
        installEventUuid: String?,
        longPollingTimeoutInMillis: Int
    ): AttributionPollingResponse = withContext(Dispatchers.IO) {
        val url =
            "https://core.tracker.example/api/v3/apps/$appName/events/mobile-app/${EventType.DEEPLINK_INSTALL.value}/attribution-result"
        // Both IDs are asserted non-null, so a null ID throws a NullPointerException before any
        // connection is opened.
        val serverUri = Uri.parse(url).appendQuery("device_uuid", deviceUuid!!)
            .appendQuery("install_event_uuid", installEventUuid!!)
        // A timeout of 0 means a plain request without long polling
        val requestUrl =
            if (longPollingTimeoutInMillis == 0) openConnection(serverUri.toString()) else openConnection(
                serverUri.appendQuery("long_polling", true.toString()).toString(),
                longPollingTimeoutInMillis
            )
        // The body of a request() call is parsed into AttributionPollingResponse and returned.
        Gson().fromJson<AttributionPollingResponse>(
            requestUrl.request().body,
            object : TypeToken<AttributionPollingResponse>() {}.type
        )
    }

    suspend fun getTrackingLinkResult(
        trackingLinkUrl: String?,
        deviceUuid: String?,
        userAgent: String,
        adType: String,
        noEventProcessing: Boolean
    ): TrackingLinkResult? = withContext(Dispatchers.IO) {
        // ad_type and no_event_processing are always appended, with true sent as "1" and false as
        // "0".
        var trackingLinkUri = Uri.parse(trackingLinkUrl)
            .appendQuery("ad_type", adType)
            .appendQuery("no_event_processing", if (noEventProcessing) "1" else "0")

        // device_uuid is appended only for a non-empty ID, so both null and "" leave it out.
        if (deviceUuid != null && deviceUuid.isNotEmpty()) {
            trackingLinkUri =
                trackingLinkUri.appendQuery("device_uuid", deviceUuid)
        }

        // The caller's User-Agent header is set on top of the defaults from openConnection before
        // the request is made.
        Gson().fromJson<TrackingLinkResult>(
            openConnection(trackingLinkUri.toString()).setHeader(
                "User-Agent",
                userAgent
            ).request().body,
            object : TypeToken<TrackingLinkResult>() {}.type
        )
    }

    /**
     * Defaults are applied first, then the auth and JSON headers. timeoutMs is passed as both
     * arguments to setTimeouts, so a default call uses 30000 ms for each.
     */
    private fun openConnection(
        url: String,
        timeoutMs: Int = 30000
    ): HttpURLConnection {
        return httpClient.open(URL(url))
            .applyDefaults()
            .setHeader(
                "Authorization",
                "AIRBRIDGE-SDK-TOKEN $appToken"
            )
            .setHeader("Content-Type", "application/json")
            .setHeader("Accept", "application/json")
            .setHeader("Accept-Encoding", "utf-8")
            .setTimeouts(timeoutMs, timeoutMs)
    }

}
