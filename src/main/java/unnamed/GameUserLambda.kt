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
                val refreshValue = LoginState.NEED_REFRESH_TOKEN
                val initialValue = LoginState.NEED_INIT
                val readyValue = LoginState.OK
                // Throws ClassCastException if the value is not a Boolean.
                if (value as Boolean) {
                    val gameIdValue = AppState.compensationGameId
                    // Does nothing at all when appName is null or empty.
                    if (!gameIdValue.isNullOrEmpty()) {
                        val selectedName = AppState.compensationGameId!!
                        // A missing session ID or device ID means NEED_INIT. Otherwise an access
                        // token means OK, only a refresh token means NEED_REFRESH_TOKEN, and
                        // neither token leaves NEED_LOGIN.
                        if (TokenStore.getClientId().isNullOrEmpty()) {
                            status = initialValue
                        } else
                            if (TokenStore.getClientSecret().isNullOrEmpty()) {
                                status = initialValue
                            } else {
                                val accessValue = TokenStore.getAccessToken()
                                val ValueFile = TokenStore.getRefreshToken()
                                if (accessValue.isNullOrEmpty()) {
                                    if (!ValueFile.isNullOrEmpty()) {
                                        status = refreshValue
                                    }
                                } else {
                                    status = readyValue
                                }
                            }
                        // Only a fully logged-in state posts the game user. The cache is cleared
                        // first, before the request goes out.
                        if (readyValue == status) {
                            ApiClient.serviceCache.clear()
                            val postGameUser = (ApiClient.createRetrofitService(NNGProfileService) as NNGProfileService.ApiService)
                                .postGameUser(AppState.loungeConfig.requireSetting().lounge, GameIdParam(selectedName))
                            // postGameUser may return null, in which case no request is sent.
                            if (postGameUser != null) {
                                postGameUser.enqueue(SuccessCallback(), FailureCallback())
                            }
                        } else {
                            // When not logged in, appName is set again to the name read above.
                            AppState.compensationGameId = selectedName
                        }
                    }
                } else {
                    // The login state is evaluated here, but the result is not used
                    if (!TokenStore.getClientId().isNullOrEmpty()) {
                        if (!TokenStore.getClientSecret().isNullOrEmpty()) {
                            val accessValue = TokenStore.getAccessToken()
                            val ValueFile = TokenStore.getRefreshToken()
                            if (accessValue.isNullOrEmpty()) {
                                ValueFile.isNullOrEmpty()
                            }
                        }
                    }
                }
            }
            else -> {}
        }
    }
}
