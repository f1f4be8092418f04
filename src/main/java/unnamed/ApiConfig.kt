package unnamed

/** The server mode of the community SDK (NNGConfigWrapper); only REAL is named by the code. */
enum class ApiMode { REAL }

object ApiConfig {
    @JvmField var apiMode: ApiMode = ApiMode.REAL
}

/** The SDK's keyed settings (1: the client key of the current mode). */
object SdkSettings {
    private val values = HashMap<Int, String>()

    @JvmStatic fun put(key: Int, value: String) { values[key] = value }

    @JvmStatic fun get(key: Int): String? = values[key]
}
