/*
 * Function-typed callback that forwards the content JSON of a DeviceRegistered response to an
 * async request listener.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.DeviceRegistered
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class DeviceRegisteredCallback(
    private val listener: SocialHive.AsyncRequestListener
) : (ResultAPI, DeviceRegistered) -> Unit {

    override operator fun invoke(resultApi: ResultAPI, deviceRegistered: DeviceRegistered) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, deviceRegistered.response.contentJSONObject)
        } else {
            // On failure the result is replaced with a fixed
            // SocialHIVENetworkErrorDeviceRegistered one, yet the response content is still
            // forwarded with it.
            val finalResult = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorDeviceRegistered, "")
            val jsonObject = deviceRegistered.response.contentJSONObject
            listener.onComplete(finalResult, jsonObject)
        }
    }
}
