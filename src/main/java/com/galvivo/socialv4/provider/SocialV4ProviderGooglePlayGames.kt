/*
 * Bridges the social v4 layer to an optional Google Play Games module that is fetched once from
 * the module manager. Connection state and sign-in are both handed to that module. Scheme handling
 * and player-id requests each call its signIn and turn the token-or-message callback into a reply:
 * a JSON object for a scheme listener, or a ResultAPI plus a JSON string for a request listener.
 */
package com.galvivo.socialv4.provider

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.GooglePlayGames
import org.json.JSONObject

/**
 * Hive Social Provider v4 interface definition for PlayGamesServices
 */
internal object SocialV4ProviderGooglePlayGames : SocialV4ProviderAdapter(SocialV4.ProviderType.GOOGLE_PLAY_GAMES) {

    override val serviceName: String = "googlepgs"

    /**
     * Resolved lazily on first use and reused after that; the safe cast gives null when the module
     * is not registered or is of another type.
     */
    private val googlePlayGames: GooglePlayGames? by lazy {
        HiveModuleManager.getHiveModule(GooglePlayGames::class.java.name) as? GooglePlayGames
    }

    override fun disconnect() {
    }

    override fun isConnected(): Boolean {
        // Reports false when the module is absent or returns no answer.
        return googlePlayGames?.lastAuthenticated() ?: false
    }

    override val isGamesV2: Boolean get() {
        // True exactly when the module was found.
        return googlePlayGames != null
    }

    override fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener) {
        googlePlayGames?.signIn { token: String?, message: String? ->
            val result = kotlin.runCatching {
                JSONObject().also {
                    it.put("service", serviceName)
                    it.put("type", "social/request_user_token")
                    // A null token is the only failure signal on this path; the message is logged
                    // rather than sent, and the reply carries error code -9.
                    if (token != null) {
                        it.put("token", token)
                        it.put("error_code", 0)
                    } else {
                        it.put("error_code", -9)
                        LoggerImpl.w("handleSocialRequestUserTokenScheme: $message")
                    }
                }
            }

            // If building the JSON throws, the listener still gets an empty object rather than no
            // reply.
            listener.onResult(result.getOrElse { JSONObject() })
        }
    }

    override fun requestPlayerId(listener: SocialV4RequestListener) {
        googlePlayGames?.signIn { token: String?, message: String? ->
            if (token.isNullOrBlank()) {
                return@signIn listener.onComplete(
                    ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.AuthV4GoogleResponseFailPGSGetPlayerId,
                        message
                    ),
                    ""
                )
            }

            listener.onComplete(
                ResultAPI(),
                JSONObject().apply {
                    put("token", token)
                }.toString()
            )
        }
    }
}
