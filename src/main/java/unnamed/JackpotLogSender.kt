/*
 * Builds a flat string map of service, user, OS, app, country, language and device fields for
 * logging. Any exception is logged, and the map filled so far is returned, so keys after the
 * failing step are absent.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.util.Log

class JackpotLogSender(val context: Context) {

    val logger = TagLogger("JackpotLogSender")

    fun buildParams(): HashMap<String, String> {
        val hashMap = HashMap<String, String>()
        try {
            hashMap["service_id"] = "nng"
            // A stored user number of 0 is reported as "__UNKNOWN__" rather than "0".
            val userNo = PreferenceReader().get(0L, "user_no") as Long
            hashMap["user_key"] =
                if (userNo == 0L) "__UNKNOWN__" else userNo.toString()
            hashMap["product"] = "sdk"
            hashMap["os_name"] = "android"
            hashMap["os_ver"] = Build.VERSION.RELEASE
            hashMap["app_ver"] = "1.3.8"
            hashMap["country"] =
                BannerUtils.getCountryCode(context).orEmpty()
            hashMap["language"] =
                context.resources.configuration.locale.language
            hashMap["device_id"] =
                (DeviceIdProvider.instance ?: synchronized(DeviceIdProvider.hashCache) {
                    DeviceIdProvider(
                        context
                    ).also { DeviceIdProvider.instance = it }
                }).getDeviceId()
            if (DeviceIdProvider.instance == null) {
                synchronized(DeviceIdProvider.hashCache) {
                    DeviceIdProvider.instance =
                        DeviceIdProvider(context)
                }
            }
            hashMap["device_model"] = "${Build.MANUFACTURER} ${Build.MODEL}"
        } catch (e: Exception) {
            Log.e(logger.tag, e.message, e)
        }
        return hashMap
    }
}
