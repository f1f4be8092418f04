// Stand-in for the attribution SDK's (Airbridge) options and their builder, which the registry
// does not serve. The options are only kept; see AirbridgeInterface.
package co.ab180.airbridge

enum class AirbridgeLogLevel { DEBUG, INFO, WARNING, ERROR, FAULT }

class AirbridgeOption internal constructor(
    val appName: String,
    val appToken: String,
    val sdkSignature: Pair<String, String>?,
    val sdkEnabled: Boolean,
    val autoStartTrackingEnabled: Boolean,
    val logLevel: AirbridgeLogLevel,
    val appMarketIdentifier: String?,
    val hashUserInformationEnabled: Boolean,
    val trackInSessionLifeCycleEventEnabled: Boolean,
    val onAttributionReceived: ((Map<String, String>) -> Unit)?,
)

class AirbridgeOptionBuilder(private val appName: String, private val appToken: String) {
    private var sdkSignature: Pair<String, String>? = null
    private var sdkEnabled = true
    private var autoStartTrackingEnabled = true
    private var logLevel = AirbridgeLogLevel.WARNING
    private var appMarketIdentifier: String? = null
    private var hashUserInformationEnabled = true
    private var trackInSessionLifeCycleEventEnabled = false
    private var onAttributionReceived: ((Map<String, String>) -> Unit)? = null

    fun setSDKSignature(secretId: String, secret: String) = apply { sdkSignature = secretId to secret }
    fun setSDKEnabled(enabled: Boolean) = apply { sdkEnabled = enabled }
    fun setAutoStartTrackingEnabled(enabled: Boolean) = apply { autoStartTrackingEnabled = enabled }
    fun setLogLevel(level: AirbridgeLogLevel) = apply { logLevel = level }
    fun setAppMarketIdentifier(identifier: String) = apply { appMarketIdentifier = identifier }
    fun setHashUserInformationEnabled(enabled: Boolean) = apply { hashUserInformationEnabled = enabled }
    fun setTrackInSessionLifeCycleEventEnabled(enabled: Boolean) = apply { trackInSessionLifeCycleEventEnabled = enabled }
    /**
     * The listener is only stored: nothing in these stubs ever calls it, whereas the SDK calls it
     * once attribution data arrives.
     */
    fun setOnAttributionReceived(listener: (Map<String, String>) -> Unit) = apply { onAttributionReceived = listener }

    fun build() = AirbridgeOption(appName, appToken, sdkSignature, sdkEnabled, autoStartTrackingEnabled, logLevel,
        appMarketIdentifier, hashUserInformationEnabled, trackInSessionLifeCycleEventEnabled, onAttributionReceived)
}
