/*
 * Obtains a Google Play Integrity token and sends it to a server for decoding, then logs the
 * verdict in the reply. initialize prepares a standard token provider. When preparation succeeds,
 * handleTokenProvider stores the provider and immediately asks for a token. handleToken then posts
 * the token and the app's package name on a coroutine in the main activity's lifecycle scope, and
 * handleVerdict logs what comes back. Both Play tasks send failures to handleError, and every step
 * stops quietly when no HbrwSDK instance exists.
 */
package com.veldevik.google

import androidx.lifecycle.lifecycleScope
import com.veldevik.HbrwSDK
import com.veldevik.util.HbrwHttpClient
import com.veldevik.util.HbrwHttpResponse
import com.veldevik.util.HbrwLog
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityManager
import com.google.android.play.core.integrity.StandardIntegrityManager.PrepareIntegrityTokenRequest
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenProvider
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenRequest

class HbrwPlayIntegrity {
    internal val classTag = this::class.java.simpleName;
    /**
     * The literal is larger than Int can hold, so Kotlin types it as Long, the type that
     * setCloudProjectNumber takes.
     */
    private val cloudProjectNumber = 182560447809;

    /**
     * This is assigned only in handleTokenProvider, so any read before preparation succeeds throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var integrityTokenProvider: StandardIntegrityTokenProvider
    private var standardIntegrityManager: StandardIntegrityManager? = null

    /**
     * Both the prepare task and the token task use this as their failure listener; a null message
     * is printed as "null".
     */
    private fun handleError(exception: Exception) {
        HbrwLog.e(classTag, "An error occurred: ${exception.message}", exception)
        HbrwLog.toast("Error occurred: ${exception.message}")
    }

    /**
     * A null token is dropped without logging.
     */
    private fun handleToken(integrityToken: String?) {
        if (integrityToken == null) {
            return;
        }

        HbrwLog.d(classTag, "Integrity token: $integrityToken")

        val instance = HbrwSDK.getInstance() ?: return

        val mainActivity = instance.mainActivity
        val packageName = mainActivity.packageName
        // Because the coroutine belongs to the activity's lifecycle scope, it is cancelled if the
        // activity is destroyed, and handleVerdict then never runs.
        mainActivity.lifecycleScope.launch {
            HbrwLog.d(classTag, "Calling integrity server from library for token: $integrityToken")
            val client = HbrwHttpClient()
            // The setting hbrw.integrity.url points it at another server (a loopback stand-in in runs).
            val server = System.getProperty("hbrw.integrity.url", "http://192.168.4.12:5122")
            // The package name goes with the token so the server can decode it for this app.
            val response = client.request("$server/decode_integrity_token", integrityToken, packageName)
            handleVerdict(response)
        }
    }

    /**
     * The provider must be stored before requestIntegrityToken runs, because that method reads the
     * lateinit field.
     */
    private fun handleTokenProvider(provider: StandardIntegrityTokenProvider) {
        HbrwLog.d(classTag, "StandardIntegrityTokenProvider is ready.")
        // Now you can request the token using this provider.
        integrityTokenProvider = provider
        requestIntegrityToken()
    }

    /**
     * The reply is only logged and nothing is returned. A body of {} logs the verdict as null,
     * because optJSONObject gives null. A body of {"appIntegrity":{}} logs N/A. A body that is not
     * JSON is caught and logged.
     */
    internal fun handleVerdict(response: HbrwHttpResponse) {
        when (response) {
            is HbrwHttpResponse.Success -> {
                HbrwLog.i(classTag, "Library call successful. Decoded Payload: ${response.response}")
                try {
                    val jsonObject = JSONObject(response.response)
                    // This structure depends entirely on your server's JSON output
                    val appIntegrity = jsonObject.optJSONObject("appIntegrity")
                    val verdict = appIntegrity?.optString("appRecognitionVerdict", "N/A")
                    HbrwLog.d(classTag, "App Recognition Verdict from Library: $verdict")
                } catch (jsonEx: JSONException) {
                    HbrwLog.e(classTag, "Error parsing server JSON response via library: ${jsonEx.message}", jsonEx)
                }
            }
            is HbrwHttpResponse.Error -> {
                HbrwLog.e(classTag, "Library call failed. Error: ${response.errorMessage} (Code: ${response.statusCode})")
            }
        }
    }


    /**
     * Each call creates a new manager and replaces standardIntegrityManager. The application
     * context is used, and the activity itself only when that context is null.
     */
    private fun preparePlayIntegrityTokenProvider() {
        var instance = HbrwSDK.getInstance() ?: return

        var mainActivity = instance.mainActivity
        var manager = IntegrityManagerFactory.createStandard(mainActivity.applicationContext ?: mainActivity)
        standardIntegrityManager = manager;
        var params = PrepareIntegrityTokenRequest.builder().setCloudProjectNumber(this.cloudProjectNumber).build();
        var prepareTask = manager.prepareIntegrityToken(params);

        prepareTask.addOnSuccessListener { provider -> handleTokenProvider(provider) }
            .addOnFailureListener(::handleError)
    }

    /**
     * Call this once before requestIntegrityToken; a successful preparation triggers one token
     * request by itself.
     */
    fun initialize() {
        preparePlayIntegrityTokenProvider()
    }

    /**
     * The request carries no request hash. Once the provider is ready, calling this again fetches
     * a fresh token through the same path.
     */
    fun requestIntegrityToken() {
        val tokenRequest = StandardIntegrityTokenRequest.builder().build()

        val tokenTask = integrityTokenProvider
            .request(tokenRequest)

        tokenTask.addOnSuccessListener { integrityToken -> handleToken(integrityToken?.token()) }
            .addOnFailureListener(::handleError)
    }
}
