/*
 * Wraps the Airbridge analytics SDK in instance methods, most of which forward their arguments
 * unchanged. initialize builds the SDK options, starts the SDK with the main activity's
 * Application, and then sets isInitialized. Only the two deeplink handlers check that flag; they
 * hand each resolved URI to HbrwApplication.storeDeepLinkUrl. Because auto-start is disabled,
 * events are tracked only after startTracking is called. The trackEvent overload that takes
 * strings turns its JSON text into maps before forwarding.
 */
package com.veldevik.analytics

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.util.Log
import co.ab180.airbridge.Airbridge
import co.ab180.airbridge.AirbridgeLogLevel
import co.ab180.airbridge.AirbridgeOption
import co.ab180.airbridge.AirbridgeOptionBuilder
import com.veldevik.HbrwSDK
import com.veldevik.os.HbrwApplication
import com.veldevik.util.HbrwJsonHelper
import java.io.IOException

class HbrwAirbridge
{
    // Set only by initialize and never reset.
    private var isInitialized = false

    // This and the other forwarders do not check isInitialized, unlike the deeplink handlers.
    fun clearDeviceAlias()
    {
        Airbridge.clearDeviceAlias()
    }

    fun clearUser()
    {
        Airbridge.clearUser()
    }

    fun clearUserAlias()
    {
        Airbridge.clearUserAlias()
    }

    fun clearUserAttributes()
    {
        Airbridge.clearUserAttributes()
    }

    fun clearUserEmail()
    {
        Airbridge.clearUserEmail()
    }

    fun clearUserId()
    {
        Airbridge.clearUserID()
    }

    fun clearUserPhone()
    {
        Airbridge.clearUserPhone()
    }

    // Before initialize this returns false without calling Airbridge; otherwise it returns
    // Airbridge's result.
    fun handleDeeplink(intent: Intent): Boolean
    {
        if (!isInitialized)
        {
            return false
        }
        return Airbridge.handleDeeplink(intent) { uri: Uri ->
            HbrwApplication.storeDeepLinkUrl(uri.toString())
        }
    }

    fun handleDeferredDeeplink(): Boolean
    {
        if (!isInitialized)
        {
            return false
        }
        // The URI may be null, and it is then stored as null.
        return Airbridge.handleDeferredDeeplink { uri: Uri? ->
            HbrwApplication.storeDeepLinkUrl(uri?.toString())
        }
    }

    fun initialize(appName: String, appToken: String, secretId: String?, secretKey: String?, isDebug: Boolean)
    {
        val builder = AirbridgeOptionBuilder(appName, appToken)

        // 서명 정보가 모두 있을 때만 SDK 서명을 설정한다.
        if (!secretId.isNullOrEmpty() && !secretKey.isNullOrEmpty())
        {
            // An empty string counts as missing, so giving only one of the pair skips the
            // signature.
            builder.setSDKSignature(secretId, secretKey)
        }

        // With isDebug true the SDK logs at DEBUG level; otherwise it logs at INFO.
        builder.setLogLevel(if (isDebug) AirbridgeLogLevel.DEBUG else AirbridgeLogLevel.INFO)
        // Tracking stays off until startTracking is called.
        builder.setAutoStartTrackingEnabled(false)
        builder.setHashUserInformationEnabled(true)
        builder.setTrackInSessionLifeCycleEventEnabled(true)
        // Attribution data is only written to the log and is not stored.
        builder.setOnAttributionReceived { map ->
            Log.d("KAMI", map.toString())
        }

        val option: AirbridgeOption = builder.build()
        // The !! throws if the SDK instance is null, and in that case isInitialized stays false.
        val application: Application = HbrwSDK.getInstance()!!.getMainActivity().application

        Airbridge.initializeSDK(application, option)
        // This is set only after initializeSDK returns, so if initialization throws, the deeplink
        // handlers keep returning false.
        isInitialized = true
    }

    fun removeDeviceAlias(key: String)
    {
        Airbridge.removeDeviceAlias(key)
    }

    fun removeUserAlias(key: String)
    {
        Airbridge.removeUserAlias(key)
    }

    fun removeUserAttribute(key: String)
    {
        Airbridge.removeUserAttribute(key)
    }

    fun setDeviceAlias(key: String, value: String)
    {
        Airbridge.setDeviceAlias(key, value)
    }

    @Throws(IOException::class)
    fun setEnable(enabled : Boolean)
    {
        // true enables the SDK and false disables it.
        when (enabled)
        {
            true -> Airbridge.enableSDK()
            else -> Airbridge.disableSDK()
        }
    }

    fun setUserAlias(key: String, value: String)
    {
        Airbridge.setUserAlias(key, value)
    }

    fun setUserAttribute(key: String, value: String)
    {
        Airbridge.setUserAttribute(key, value)
    }

    fun setUserEmail(email: String)
    {
        Airbridge.setUserEmail(email)
    }

    fun setUserId(userId: String)
    {
        Airbridge.setUserID(userId)
    }

    fun setUserPhone(phone: String)
    {
        Airbridge.setUserPhone(phone)
    }

    fun startTracking()
    {
        Airbridge.startTracking()
    }

    fun stopTracking()
    {
        Airbridge.stopTracking()
    }

    // HbrwJsonHelper turns both JSON strings into maps, so callers can pass attributes as JSON
    // text instead of maps.
    fun trackEvent(category: String, semanticAttributeJsonString: String?, customAttributeJsonString: String?)
    {
        val semanticAttributes = HbrwJsonHelper.convertJsonStringToMap(semanticAttributeJsonString)
        val customAttributes = HbrwJsonHelper.convertJsonStringToMap(customAttributeJsonString)
        Airbridge.trackEvent(category, semanticAttributes, customAttributes)
    }

    // These typed overloads keep a number or boolean value as its own type instead of as a string.
    fun setUserAttribute(key: String, value: Long)
    {
        Airbridge.setUserAttribute(key, value)
    }

    fun setUserAttribute(key: String, value: Float)
    {
        Airbridge.setUserAttribute(key, value)
    }

    fun setUserAttribute(key: String, value: Boolean)
    {
        Airbridge.setUserAttribute(key, value)
    }

    // The maps are forwarded directly without any JSON conversion.
    fun trackEvent(category: String, semanticAttributes: Map<String, Any>?, customAttributes: Map<String, Any>?)
    {
        Airbridge.trackEvent(category, semanticAttributes, customAttributes)
    }
}
