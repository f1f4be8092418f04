/*
 * Posts an integrity token and package name as a JSON body to a caller-given URL and turns the
 * outcome into an HbrwHttpResponse. The blocking OkHttp call runs on the IO dispatcher. An HTTP
 * error status or a caught exception comes back as an Error value instead of propagating to the
 * caller.
 */
package com.veldevik.util

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class HbrwHttpClient {
    private val classTag = "HbrwHttpClient"
    /**
     * One OkHttpClient is kept per instance, so every request made through this object shares its
     * connection pool.
     */
    private val client = OkHttpClient()
    private val SERVER_URL: String = "http://203.0.113.12:5122/decode_integrity_token"

    /**
     * Switches to Dispatchers.IO because execute() blocks the thread until the server answers,
     * while the caller only suspends.
     */
    suspend fun request(
        url: String,
        integrityToken: String,
        packageName: String,
    ): HbrwHttpResponse = withContext(Dispatchers.IO) {
        try {
            val json = JSONObject().apply {
                put("integrity_token", integrityToken)
                put("package_name", packageName)
            }

            val jsonString = json.toString()
            val mediaType = "application/json; charset=utf-8".toMediaType()
            val requestBody = jsonString.toRequestBody(mediaType)

            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()

            // use closes the response on every exit path. The body is read into a string once,
            // because it can be consumed only a single time.
            client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                // A 2xx status with a body yields Success. For example, a 403 with body "denied"
                // yields Error("denied", 403), and a failing status with no body falls back to the
                // default message.
                return@withContext if (response.isSuccessful && responseBody != null) {
                    HbrwLog.d(classTag, "Server success: $responseBody")
                    HbrwHttpResponse.Success(responseBody)
                } else {
                    val errorMessage = responseBody ?: "Unknown server error"
                    HbrwLog.e(classTag, "Server error: ${response.code} - $errorMessage")
                    HbrwHttpResponse.Error(errorMessage, response.code)
                }
            }
        } catch (e: IOException) {
            // IOException covers connection and read failures. This branch and the general one
            // below both return an Error whose status code stays null.
            HbrwLog.e(classTag, "Network exception: ${e.message}", e)
            return@withContext HbrwHttpResponse.Error("Network error: ${e.message}")
        } catch (e: Exception) {
            HbrwLog.e(classTag, "Exception: ${e.message}", e)
            return@withContext HbrwHttpResponse.Error("An unexpected error occurred: ${e.message}")
        }
    }
}
