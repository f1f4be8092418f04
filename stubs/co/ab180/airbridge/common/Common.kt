// Stand-in for the attribution SDK's (Airbridge) common types, which the registry does not serve.
package co.ab180.airbridge.common

import android.net.Uri

fun interface OnSuccess<T> {
    fun invoke(result: T)
}

fun interface OnFailure {
    fun invoke(throwable: Throwable)
}

class AdvertisingIdInfo(val id: String, val limitAdTrackingEnabled: Boolean)

class ReferrerDetails(val installReferrer: String?, val referrerClickTimestampSeconds: Long, val installBeginTimestampSeconds: Long)

class AirbridgeTrackingLink(val shortURL: Uri, val qrcodeURL: Uri)

enum class AirbridgeTrackingBlocklist { ADID }
