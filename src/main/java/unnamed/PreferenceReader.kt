package unnamed

/** Reads a value of the community SDK's preferences, or the default given. */
class PreferenceReader {
    fun get(default: Any, key: String): Any {
        val prefs = AppState.appContext.getSharedPreferences("nng_sdk", 0)
        return prefs.all[key] ?: default
    }
}
