/*
 * Callback whose behaviour is chosen by kind; only kind 0 acts, and it treats the argument as a
 * Boolean. When that is true and a compensation game id is pending, it derives a login state from
 * the stored client credentials and tokens. With state OK it clears the service cache and posts
 * the game id for the configured lounge to the profile service; any other state writes the id back
 * into AppState. Any kind other than 0 makes invoke do nothing.
 */
package unnamed

import com.navercorp.nng.android.sdk.api.entity.community.GameIdParam
import com.navercorp.nng.android.sdk.api.service.nng.NNGProfileService
import kotlin.jvm.internal.Lambda

class GameUserLambda(
    val receiver: Any?,
    val kind: Int,
) : Lambda<Unit>(1), Function1<Any?, Unit> {

    override operator fun invoke(value: Any?) {
        when (this.kind) {
            0 -> {
                var status = LoginState.NEED_LOGIN
                // A null or non-Boolean argument makes this cast throw.
                if (value as Boolean) {
                    val gameIdValue = AppState.compensationGameId
                    // Does nothing at all when compensationGameId is null or empty.
                    if (!gameIdValue.isNullOrEmpty()) {
                        val gameId = AppState.compensationGameId!!
                        // A missing client ID or client secret means NEED_INIT. Otherwise an access
                        // token means OK, only a refresh token means NEED_REFRESH_TOKEN, and
                        // neither token leaves NEED_LOGIN.
                        if (TokenStore.getClientId().isNullOrEmpty()) {
                            status = LoginState.NEED_INIT
                        } else
                            if (TokenStore.getClientSecret().isNullOrEmpty()) {
                                status = LoginState.NEED_INIT
                            } else {
                                val accessToken = TokenStore.getAccessToken()
                                val refreshToken = TokenStore.getRefreshToken()
                                if (accessToken.isNullOrEmpty()) {
                                    if (!refreshToken.isNullOrEmpty()) {
                                        status = LoginState.NEED_REFRESH_TOKEN
                                    }
                                } else {
                                    status = LoginState.OK
                                }
                            }
                        // Example: client ID and secret are set, the access token is empty and a
                        // refresh token is present, which gives NEED_REFRESH_TOKEN, so no request
                        // is sent and the id is stored back.
                        if (LoginState.OK == status) {
                            ApiClient.serviceCache.clear()
                            val postGameUser = (ApiClient.createRetrofitService(NNGProfileService) as NNGProfileService.ApiService)
                                .postGameUser(AppState.loungeConfig.requireSetting().lounge, GameIdParam(gameId))
                            // When postGameUser returns null, no request is made, and
                            // compensationGameId is not written back on this path.
                            if (postGameUser != null) {
                                // The outcome goes to SuccessCallback or FailureCallback, and
                                // invoke returns without waiting for either.
                                postGameUser.enqueue(SuccessCallback(), FailureCallback())
                            }
                        } else {
                            // When not logged in, compensationGameId is set again to the id read above.
                            AppState.compensationGameId = gameId
                        }
                    }
                } else {
                    // The login state is evaluated here, but the result is not used
                    if (!TokenStore.getClientId().isNullOrEmpty()) {
                        if (!TokenStore.getClientSecret().isNullOrEmpty()) {
                            val accessToken = TokenStore.getAccessToken()
                            val refreshToken = TokenStore.getRefreshToken()
                            if (accessToken.isNullOrEmpty()) {
                                refreshToken.isNullOrEmpty()
                            }
                        }
                    }
                }
            }
            else -> {}
        }
    }
}
