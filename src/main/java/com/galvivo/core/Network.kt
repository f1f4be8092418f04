/*
 * Performs one blocking HTTP or HTTPS exchange for a Request and returns a Response instead of
 * throwing. sync starts from a Response marked Failed, opens a connection, sends headers and any
 * body, then copies the status, headers and a body into the Response. The body is gzip- or
 * deflate-decoded when the server declares that encoding. Thrown errors become Result codes. A
 * finally block records latencies and network type on every path and disconnects, and the optional
 * observer sees each finished Response just before it is returned.
 */
package com.galvivo.core

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.InflaterInputStream

import javax.net.ssl.HttpsURLConnection

import kotlin.math.abs
import kotlin.text.Charsets

object Network {
    /**
     * Receives every Response that sync returns, after latencies are filled in; when null, no
     * callback is made.
     */
    internal var observer: ((Response) -> Unit)? = null

    /**
     * Converts a nanosecond span to whole milliseconds, truncating; abs makes the order of the
     * stamps irrelevant, so 2,500,000 ns either way gives 2.
     */
    private fun elapsedMilliTime(t0: Long, t1: Long = System.nanoTime()): Long {
        return abs(t1 - t0) / 1000000
    }

    /**
     * Logging is gated per request, so a request with printNetworkLog false writes no lines at
     * all, error lines included.
     */
    private fun syncLog(request: Request, string: String, logType: Logger.LogType = Logger.LogType.Debug) {
        if (request.printNetworkLog) {
            Logger.coreLog(string, logType)
        }
    }

    fun sync(
        request: Request
    ): Response {
        // Starting as Failed means any path that never reaches the 200 check below, or gets
        // another status, still reports failure.
        val response = Response(request = request, result = Result(Result.Code.Failed))
        response.sessionGuid = NetworkSessionDelimiter.currentSessionGuid()
        // The session index advances once per sync call, whether or not the call later succeeds.
        response.sessionIndex = NetworkSessionDelimiter.incrementAndGetSessionIndex()

        // Tags every log line of this call so its lines can be grouped.
        val hashCode = request.hashCode()
        val startTime = System.nanoTime()
        // -1 means no status was read; finally then sets postTime to endTime, so connect latency
        // covers the whole call and transport latency is 0.
        var postTime = -1L
        var endTime: Long

        syncLog(request, "Network [$hashCode] Start network sync. $request")

        var connection: HttpURLConnection? = null
        @Suppress("TooGenericExceptionCaught")
        try {
            val url = URL(request.url)
            @Suppress("SwallowedException")
            try {
                // The lookup only records an address for the Response; a failed lookup leaves
                // "unknown" and does not stop the request.
                response.dnsIp = InetAddress.getByName(url.host)?.hostAddress ?: "unknown"
            } catch (error: Exception) {
                response.dnsIp = "unknown"
            }

            connection = url.openConnection() as HttpURLConnection

            if (connection is HttpsURLConnection) {
                // Runs during the HTTPS handshake, recording protocol and cipher suite into the
                // Response before deferring to the default verifier; returning false fails the
                // handshake with an exception handled below.
                connection.setHostnameVerifier { hostname, session ->
                    val verifiedResult = session.isValid &&
                        HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
                    response.tlsProtocol = session.protocol ?: "unknown"
                    response.tlsNote = session.cipherSuite ?: "unknown"
                    syncLog(request, "Network [$hashCode] ($hostname) host verifier: $verifiedResult")
                    verifiedResult
                }
            }

            connection.requestMethod = request.method.value
            connection.useCaches = false
            connection.instanceFollowRedirects = true
            // Seconds become milliseconds, so 30 gives 30000.
            connection.readTimeout = request.readTimeoutSeconds.times(1000)
            connection.connectTimeout = request.connectTimeoutSeconds.times(1000)

            for ((key, value) in request.header) {
                connection.setRequestProperty(key, value)
            }

            // These add calls run after the caller's headers were set, so a caller-supplied
            // Content-Type or Connection gets this value added alongside it rather than replaced.
            connection.addRequestProperty("Content-Type", request.contentType.value)
            connection.addRequestProperty("Connection", "close")
            connection.addRequestProperty("HiveCore-Agent", "Hive_Core_v26.6.0")

            // GET sends no body; any other method streams exactly body.size bytes, and
            // fixed-length mode has to be set before the output stream is opened.
            when (request.method) {
                Request.MethodType.GET -> {
                    connection.doOutput = false
                }
                else -> {
                    connection.setFixedLengthStreamingMode(request.body.size)
                    connection.doOutput = true
                    connection.outputStream.use {
                        it.write(request.body)
                        it.flush()
                    }

                }
            }

            connection.connect()

            // Reading the status waits for the server's reply; postTime then splits the call into
            // connect and transport latency.
            response.httpStatusCode = connection.responseCode
            response.result.message = connection.responseMessage
            postTime = System.nanoTime()
            syncLog(
                request,
                "Network [$hashCode] response [HttpStatusCode] :" +
                    " ${response.httpStatusCode} [Message] : ${response.result.message}"
            )

            // Only exactly 200 counts as success; a 204 or 404 stays Failed while still carrying
            // its status and content.
            if (response.httpStatusCode == 200) {
                response.result.code = Result.Code.Success
            }

            // A null key is skipped, and for a repeated header only its first value is kept.
            for ((key, value) in connection.headerFields) {
                response.header[key ?: continue] = value[0]
            }
            syncLog(request, "Network [$hashCode] response [Header Fields] : ${connection.headerFields}")
            syncLog(request, "Network [$hashCode] response [Content Encoding Type] : ${connection.contentEncoding}")

            // Picks a decoder from Content-Encoding, which may be null; runCatching holds the
            // exception that reading the input stream raises, for example on error statuses.
            val inputStream = runCatching {
                when {
                    connection.contentEncoding.equals("gzip", true) ->
                        GZIPInputStream(connection.inputStream)
                    // The default Inflater expects zlib-wrapped deflate data, not raw deflate.
                    connection.contentEncoding.equals("deflate", true) ->
                        InflaterInputStream(connection.inputStream)
                    else ->
                        connection.inputStream
                }
            }

            @Suppress("MaxLineLength")
            val contentStream = inputStream.getOrElse {
                syncLog(request, "Network [$hashCode] response [ErrorStream] : $it")
                connection.errorStream ?: ByteArrayInputStream(ByteArray(0))
            }

            // Wraps in an 8 KB buffer unless already buffered, and use closes the stream once
            // every byte is read.
            val contentBytes = (contentStream as? BufferedInputStream
                ?: BufferedInputStream(contentStream, 8192)).use { it.readBytes() }

            @Suppress("MaxLineLength")
            syncLog(request, "Network [$hashCode] response [Content] : \n" + connection.contentType?.let { contentType ->
                when {
                    contentType.contains("text/plain") || contentType.contains("text/html") || contentType.contains("json") ->
                        contentBytes.toString(Charsets.UTF_8)
                    else ->
                        "Can't human-readable content type: ${connection.contentType}"
                }
            } ?: "No Content Type")
            response.content = contentBytes

        } catch (error: Throwable) {

            // The first three branches replace the message, while the last two append to whatever
            // message the status line already set.
            when (error) {
                is java.lang.IllegalArgumentException -> {
                    val errorString =
                        "Network [$hashCode] IllegalArgumentException(${request.url}) : $error"
                    response.result.code = Result.Code.InvalidParameters
                    response.result.message = errorString
                    syncLog(request, errorString, Logger.LogType.Error)
                    // On every error branch tlsNote is overwritten with the analyzer's text,
                    // replacing any cipher suite the verifier stored.
                    response.tlsNote = NetworkFailureAnalyzer.detectNetworkFailure(error)
                }
                is java.net.MalformedURLException -> {
                    val errorString =
                        "Network [$hashCode] Invalid Url(${request.url}) : $error"
                    response.result.code = Result.Code.InvalidParameters
                    response.result.message = errorString
                    syncLog(request, errorString, Logger.LogType.Error)
                    response.tlsNote = NetworkFailureAnalyzer.detectNetworkFailure(error)
                }
                is SocketTimeoutException -> {
                    val errorString =
                        "Network [$hashCode] SocketTimeoutException(${request.url}) : $error"
                    response.result.code = Result.Code.Timeout
                    response.result.message = errorString
                    syncLog(request, errorString, Logger.LogType.Error)
                    response.tlsNote = NetworkFailureAnalyzer.detectNetworkFailure(error)
                }
                is Exception -> {
                    val errorString =
                        "Network [$hashCode] Exception(${request.url}) : $error"
                    response.result.code = Result.Code.Unknown
                    response.result.message += " $errorString"
                    syncLog(request, errorString, Logger.LogType.Error)
                    response.tlsNote = NetworkFailureAnalyzer.detectNetworkFailure(error)
                }
                else -> {
                    val errorString =
                        "Network [$hashCode] Throwable(${request.url}) : $error"
                    response.result.code = Result.Code.Unknown
                    response.result.message += " $errorString"
                    syncLog(request, errorString, Logger.LogType.Error)
                    response.tlsNote = NetworkFailureAnalyzer.detectNetworkFailure(error)
                }
            }

        } finally {
            // Runs on success and after every caught error; with the status at 40 ms and the end
            // at 55 ms, connect is 40, transport 15 and response 55.
            endTime = System.nanoTime()
            if (postTime == -1L) {
                postTime = endTime
            }
            response.connectLatency = elapsedMilliTime(startTime, postTime)
            response.transportLatency = elapsedMilliTime(postTime, endTime)
            response.responseLatency = elapsedMilliTime(startTime, endTime)
            response.networkType = Platform.readNetworkType()

            // Disconnecting is guarded on its own so an error there cannot replace the Result
            // already set.
            @Suppress("TooGenericExceptionCaught")
            try {
                connection?.disconnect()
            } catch (error: Exception) {
                // Failures while disconnecting are ignored.
            }
        }

        syncLog(request, "Network [$hashCode] network connectLatency: ${response.connectLatency} ms.")
        syncLog(request, "Network [$hashCode] network transportLatency: ${response.transportLatency} ms.")
        syncLog(request, "Network [$hashCode] network sync ended. It took ${response.responseLatency} ms.")

        // The observer runs after finally, so it sees final latencies; an exception it throws
        // propagates out of sync.
        observer?.invoke(response)
        return response
    }
}
