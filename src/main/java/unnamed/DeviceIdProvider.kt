package unnamed

import android.content.Context
import android.provider.Settings

/** The device id sent with the community logs: MD5 of ANDROID_ID, upper-case hex. */
class DeviceIdProvider(val context: Context) {
    fun getDeviceId(): String =
        LoginUtils.md5Hex(Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()).orEmpty()

    companion object {
        @JvmField var instance: DeviceIdProvider? = null
        @JvmField val hashCache = Any()
    }
}

/** Reads a value of the community SDK's preferences, or the default given. */
class PreferenceReader {
    fun get(default: Any, key: String): Any {
        val prefs = AppState.appContext.getSharedPreferences("nng_sdk", 0)
        return prefs.all[key] ?: default
    }
}
