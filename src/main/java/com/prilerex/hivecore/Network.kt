/*
 * Performs one blocking HTTP(S) exchange per call, turning a Request into a Response that is
 * returned rather than thrown for the failures caught here. sync opens the connection, applies
 * headers and body, reads the status, headers and a possibly compressed body, and maps exceptions
 * to Result codes. The finally block records latencies and network type, then disconnects. The
 * optional observer sees each response just before it is returned.
 */
package com.prilerex.hivecore

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.InflaterInputStream
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import kotlin.math.abs

object Network {
	// region Internal Fields
	internal var observer: ((Response) -> Unit)? = null
	// endregion

	// region Public Methods
	fun sync(request: Request): Response {
		// Starts as Failed, so any path that never reaches the HTTP 200 check keeps a failure code
		// unless a catch block sets another.
		val response = Response(request = request, result = Result(Result.Code.Failed))
		val networkHash = request.hashCode()
		val startNanoTime = System.nanoTime()

		Logger.coreLog("Network [$networkHash] Start network sync. $request")
		
		// 정리가 필요한 컨넥션.
		var connection: HttpURLConnection? = null
		// -1 means the status was never received; finally then counts the whole call as connect
		// time, so transportLatency becomes 0.
		var connectionEstablishedNanoTime: Long = -1
		try {
			connection = (URL(request.url).openConnection() as HttpURLConnection)
			
			if (connection is HttpsURLConnection) {
				// Rejects invalidated SSL sessions before deferring to the platform's default
				// verifier.
				connection.hostnameVerifier = HostnameVerifier { hostname, session -> 
					Logger.coreLog("Network [$networkHash] ($hostname) host verifier: ${session.isValid}")
					session.isValid && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
				}
			}

			connection.run {
				requestMethod = request.method.value
				useCaches = false
				instanceFollowRedirects = true
				// Seconds become milliseconds, e.g. 30 gives 30000.
				readTimeout = request.readTimeoutSeconds * 1_000
				connectTimeout = request.connectTimeoutSeconds * 1_000

				for ((key, value) in request.header) 
					setRequestProperty(key, value)
				// This adds a value next to any Content-Type already copied from request.header
				// rather than replacing it.
				addRequestProperty("Content-Type", request.contentType.value)

				addRequestProperty("Connection", "close")	// Not keep-alive
				addRequestProperty("HiveCore-Agent", "Hive_Core_v22.0.4")

				when (request.method) {
					Request.MethodType.GET -> doOutput = false
					else -> {
						// Must be set before the output stream is opened; the body's byte count
						// becomes Content-Length.
						setFixedLengthStreamingMode(request.body.size)
						doOutput = true

						// send body.
						with(outputStream) {
							use {
								write(request.body)
								flush()
							}
						}
					}
				}

				// Reading responseCode below is what waits for the server's status line.
				connect()

				response.httpStatusCode = responseCode
				response.result.message = responseMessage
				
				connectionEstablishedNanoTime = System.nanoTime()
				
				Logger.coreLog(
					"Network [$networkHash] response [HttpStatusCode] : ${response.httpStatusCode} [Message] : ${response.result.message}"
				)
		
				// Only exactly 200 counts as success; 201 or 204 keep Failed, though headers and
				// content are still read.
				if (response.httpStatusCode == HttpURLConnection.HTTP_OK) {
					response.result.code = Result.Code.Success
				}

				val buffer = StringBuffer()
				for ((key, value) in headerFields) {
					// The status line arrives under a null key, so it is logged but not stored;
					// for repeated headers only the first value is kept.
					if (key != null) response.header[key] = value[0]
					buffer.append("\n [$key] = [${value[0]}]")
				}
				Logger.coreLog("Network [$networkHash] response [Header Fields] : $buffer")
				Logger.coreLog("Network [$networkHash] response [Content Encoding Type] : ${contentEncoding}")
				// Opening inputStream throws for error statuses such as 404, so the fallback reads
				// errorStream instead, or an empty body if there is none.
				val result = runCatching {
					when {
						contentEncoding.equals("gzip", true) -> GZIPInputStream(inputStream)
						// The default Inflater expects zlib-wrapped deflate data, not raw deflate.
						contentEncoding.equals("deflate", true) -> InflaterInputStream(inputStream)
						else -> inputStream
					}
				}
                var stream = result.getOrElse { error ->
                    Logger.coreLog("Network [$networkHash] response [ErrorStream] : $error")
                    errorStream ?: ByteArrayInputStream(ByteArray(0))
                }
				if (stream !is BufferedInputStream) stream = BufferedInputStream(stream)
                
                val content = with (stream) {
                    use {
                        it.readBytes()
                    }
                }

                // Only text/plain, text/html or json bodies are decoded as UTF-8 for the log.
                Logger.coreLog("Network [$networkHash] response [Content] : \n${
                    contentType?.run {
                        if (
                            contains("text/plain", true) || contains("text/html", true) || contains("json", true)
                        ) {
                            String(content, Charsets.UTF_8)
                        } else "Can't human-readable content type: $contentType"
                    } ?: "No Content Type"
                }")

                response.content = content
			}
		}
		catch (e: IllegalArgumentException) {
			// Replaces the server's status message, whereas the generic handlers append to it.
			val message = "Network [$networkHash] IllegalArgumentException(${request.url}) : $e"
			response.result.code = Result.Code.InvalidParameters
			response.result.message = message

			Logger.coreLog(message, Logger.LogType.Error)
		}
		catch (e: MalformedURLException) {
			val message = "Network [$networkHash] Invalid Url(${request.url}) : $e"
			response.result.code = Result.Code.InvalidParameters
			response.result.message = message

			Logger.coreLog(message, Logger.LogType.Error)
		} 
		catch (e: SocketTimeoutException) {
			val message = "Network [$networkHash] SocketTimeoutException(${request.url}) : $e"
			response.result.code = Result.Code.Timeout
			response.result.message = message

			Logger.coreLog(message, Logger.LogType.Error)
		}
		catch (e: Exception) {
			val message = "Network [$networkHash] Exception(${request.url}) : $e"
			response.result.code = Result.Code.Unknown
			// Appends so a status message already read from the server stays visible.
			response.result.message += "\n $message"
			Logger.coreLog(message, Logger.LogType.Error)
		}
		catch (e: Throwable) {
			val message = "Network [$networkHash] Throwable(${request.url}) : $e"

			response.result.code = Result.Code.Unknown
			response.result.message += "\n $message"
			Logger.coreLog(message, Logger.LogType.Error)
		}
		finally {
			val transportedNanoTime = System.nanoTime()
			if(connectionEstablishedNanoTime == -1L) {
				connectionEstablishedNanoTime = transportedNanoTime
			}
			// Example: call starts at 0, status arrives at 120 ms, body finishes at 350 ms, giving
			// connect 120, transport 230, response 350; integer division truncates to whole
			// milliseconds.
			response.connectLatency = connectionEstablishedNanoTime.elapsedMilliTime(startNanoTime)
			response.transportLatency = transportedNanoTime.elapsedMilliTime(connectionEstablishedNanoTime)
			response.responseLatency = transportedNanoTime.elapsedMilliTime(startNanoTime)
			response.networkType = Platform.readNetworkType()

			try {
				// Disconnect errors are swallowed so they cannot replace the response being
				// returned.
				connection?.disconnect()
			} catch (e: Exception) {

			}
		}

		Logger.coreLog("Network [$networkHash] network connectLatency: ${response.connectLatency} ms.")
		Logger.coreLog("Network [$networkHash] network transportLatency: ${response.transportLatency} ms.")
		Logger.coreLog("Network [$networkHash] network sync ended. It took ${response.responseLatency} ms.")

		// Runs after all timing fields are set, so the observer sees a complete response.
		observer?.invoke(response)
		return response
	}
	// endregion


	// region Private Methods
	private fun Long.elapsedMilliTime(start: Long) = (abs(this - start) / 1_000_000)
	// endregion
}
