package unnamed

import dramerex.un1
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
                    val gameIdValue = AppContextHolder.appName
                    // Does nothing at all when appName is null or empty.
                    if (!gameIdValue.isNullOrEmpty()) {
                        val selectedName = AppContextHolder.appName!!
                        // A missing session ID or device ID means NEED_INIT. Otherwise an access
                        // token means OK, only a refresh token means NEED_REFRESH_TOKEN, and
                        // neither token leaves NEED_LOGIN.
                        if (TokenStore.sessionId().isNullOrEmpty()) {
                            status = initialValue
                        } else
                            if (TokenStore.deviceId().isNullOrEmpty()) {
                                status = initialValue
                            } else {
                                val accessValue = TokenStore.accessToken()
                                val ValueFile = TokenStore.refreshToken()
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
                            val logger = AppContextHolder.logger
                            SdkHelpers.EMPTY_CACHE.clear()
                            val postGameUser = (SdkHelpers.createRetrofitService(NNGProfileService) as NNGProfileService.ApiService)
                                .postGameUser(logger.currentUser().userId, GameIdParam(selectedName))
                            // postGameUser may return null, in which case no request is sent.
                            if (postGameUser != null) {
                                postGameUser.enqueue(SuccessCallback(), FailureCallback())
                            }
                        } else {
                            // When not logged in, appName is set again to the name read above.
                            AppContextHolder.appName = selectedName
                        }
                    }
                } else {
                    // The login state is evaluated here, but the result is not used
                    if (!TokenStore.sessionId().isNullOrEmpty()) {
                        if (!TokenStore.deviceId().isNullOrEmpty()) {
                            val accessValue = TokenStore.accessToken()
                            val ValueFile = TokenStore.refreshToken()
                            if (accessValue.isNullOrEmpty()) {
                                ValueFile.isNullOrEmpty()
                            }
                        }
                    }
                }
            }
            else -> {
                val viewModel = value as ViewModel2
                val adRequestState = (receiver as un1).j()
                // JVM monitors are reentrant, so the inner lock on the same object does not block.
                synchronized(adRequestState) {
                    adRequestState.i = viewModel
                    adRequestState.a(viewModel)
                    synchronized(adRequestState) {
                        adRequestState.f = viewModel
                    }
                }
            }
        }
    }
}
