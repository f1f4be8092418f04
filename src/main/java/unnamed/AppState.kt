package unnamed

import android.content.Context

class LoungeSetting(val lounge: String, val clientId: String, val clientSecret: String)

class LoungeConfig {
    val settings = HashMap<ProductRegion, LoungeSetting>()
    @Volatile var isInitialized = false

    fun thisSetting(): LoungeSetting? = settings[ProductRegion.NNG]

    fun requireSetting(): LoungeSetting =
        thisSetting() ?: throw IllegalStateException("NNGLink.initModule must be called first")
}

/** The community SDK's state: the application context, the lounge setting, a game id kept for later. */
object AppState {
    @JvmStatic lateinit var appContext: Context
    @JvmField val loungeConfig = LoungeConfig()
    @JvmField var compensationGameId: String? = null
}
