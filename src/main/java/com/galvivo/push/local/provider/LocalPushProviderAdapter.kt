package com.galvivo.push.local.provider

import com.galvivo.Push
import com.galvivo.push.PushImpl

import java.util.ArrayList

import org.json.JSONObject

/**
 * Base LocalPush Provider Class
 *
 * @param providerType Local Push Processing Type
 */
abstract class LocalPushProviderAdapter(providerType: PushImpl.LocalPushType) {

    companion object {
        val instance: LocalPushProviderAdapter
            get() = targetProvider

        /**
         * Defaults to the Android-default provider. Every companion entry point reads instance at
         * call time, so a replacement applies to all later calls.
         */
        private var targetProvider: LocalPushProviderAdapter = LocalPushProviderAndroidDefault
        /**
         * The last provider set wins. Passing LocalPushProviderAndroidDefault again is the only
         * way shown to restore the default.
         */
        fun setExternalLocalPushProvider(provider: LocalPushProviderAdapter) {
            targetProvider = provider
        }

        /**
         * The base implementations do nothing, so a provider that overrides only some operations
         * silently ignores the rest.
         */
        fun registerLocalPush(jsonObj: JSONObject) {
            instance.registerLocalPush(jsonObj)
        }

        fun unregisterAllLocalPush() {
            instance.unregisterAllLocalPush()
        }

        fun unregisterLocalPush(pushID: Int) {
            instance.unregisterLocalPush(pushID)
        }

        fun unregisterLocalPushes(noticeIDs: ArrayList<Int>) {
            instance.unregisterLocalPushes(noticeIDs)
        }

        fun registerLocalPush(localPush: Push.LocalPush?, listener: Push.LocalPushListener?) {
            instance.registerLocalPush(localPush, listener)
        }
    }

    /**
     * From the json data provided by the server
     * After converting the msg into a Local Push object, the function passes it to the notice module
     * @param jsonObj localPush data
     */
    open fun registerLocalPush(jsonObj: JSONObject) {}

    /**
     * Unregister all local notices.
     *
     */
    open fun unregisterAllLocalPush() {}

    /**
     * Unregister a local notice.
     *
     * @param noticeID Unique ID of the local notice.
     */
    open fun unregisterLocalPush(noticeID: Int) {}

    /**
     * Unregister the local notices.
     *
     * @param noticeIDs Unique ID of the local notice.
     */
    open fun unregisterLocalPushes(noticeIDs: ArrayList<Int>) {}

    /**
     * Set the Local Push. The specific operation is determined by the provider.
     *
     * @param localPush localPush data set
     */
    open fun registerLocalPush(localPush: Push.LocalPush?, listener: Push.LocalPushListener?) {}
}
