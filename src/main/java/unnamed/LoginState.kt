package unnamed

enum class LoginState { NEED_INIT, NEED_LOGIN, NEED_REFRESH_TOKEN, OK }

/** What the game does on a community sign-in: run its own login, then report the result. */
abstract class LoginProcessor {
    abstract fun executeLoginProcess(callback: (Boolean) -> Unit)
    abstract fun executeLogoutProcess()
}

/** The login state read from the stored tokens, and the callback of the sign-in in progress. */
object LoginConfig {
    @JvmField var requiresLogin = false
    @JvmField var resultCallback: ResultCallback? = null

    @JvmStatic
    fun currentState(): LoginState {
        if (TokenStore.getClientId().isNullOrEmpty() || TokenStore.getClientSecret().isNullOrEmpty()) return LoginState.NEED_INIT
        return when {
            !TokenStore.getAccessToken().isNullOrEmpty() -> LoginState.OK
            !TokenStore.getRefreshToken().isNullOrEmpty() -> LoginState.NEED_REFRESH_TOKEN
            else -> LoginState.NEED_LOGIN
        }
    }
}

/** Hands the game's login result to every waiting listener and to the registry's observer. */
class LoginCallback2(val registry: ListenerRegistry, val success: Boolean) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        val waiting = registry.listeners?.toList().orEmpty()
        registry.listeners?.clear()
        waiting.forEach { it(success && result) }
        registry.onChanged?.invoke(success && result)
    }
}

class RefreshResultAdapter(val callback: (Boolean) -> Any?, val kind: Int) : (Boolean) -> Unit {
    override fun invoke(refreshed: Boolean) { callback(refreshed) }
}
