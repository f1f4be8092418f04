package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.navercorp.nid.oauth.NidOAuthBridgeActivity

internal class NaverLoginHelper {

    /**
     * Reports whether a usable access token is held. Renewing it at the Naver sign-in server is
     * the sign-in library's work, which is not part of this build.
     */
    suspend fun refreshAccessToken(callback: (Boolean) -> Unit) {
        callback(LoginConfig.currentState() == LoginState.OK)
    }

    companion object {
        @JvmField var instance: NaverLoginHelper? = null
        /**
         * Must be assigned before login is called, or reading it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var naverLoginHandler: ListenerRegistry
    }

    fun login(context: Context, callback: (Boolean) -> Unit) {

        // NEED_INIT and NEED_LOGIN require login; every other state clears the flag.
        when (LoginConfig.currentState()) {
            LoginState.NEED_INIT -> {
                LoginConfig.requiresLogin = true
            }

            LoginState.NEED_LOGIN -> {
                LoginConfig.requiresLogin = true
            }

            else -> {
                LoginConfig.requiresLogin = false
            }
        }

        // The callback is registered even when initialization is missing, and this method never
        // invokes it.
        naverLoginHandler.listeners?.add(callback)

        val resultCallback = object : ResultCallback {
            override fun onSuccess() {
                executeLogin(true)
            }

            override fun onFailure(e: String?) {
                executeLogin(false)
            }

            override fun onError(e: String?) {
                executeLogin(false)
            }
        }

        // Without initialization only a toast is shown; no result callback is installed and no
        // activity starts.
        if (LoginConfig.currentState() == LoginState.NEED_INIT) {
            Toast.makeText(context.applicationContext, "SDK 초기화가 필요합니다.", Toast.LENGTH_SHORT).show()
        } else {
            LoginConfig.resultCallback = resultCallback
            val orientation = context.resources.configuration.orientation
            val intent = Intent(context, NidOAuthBridgeActivity::class.java)
            intent.putExtra("orientation", orientation)
            context.startActivity(intent)
            (context as? Activity)?.overridePendingTransition(0, 0)
        }
    }

    private fun executeLogin(success: Boolean) {
        try {
            val handler = naverLoginHandler
            // Failure and error results report false to the registered callbacks; exceptions from
            // the login process are logged, not rethrown.
            if (success) {
                val loginCallback = LoginCallback2(handler, success)
                handler.client?.executeLoginProcess(loginCallback)
            } else {
                val pending = handler.listeners?.toList()
                handler.listeners?.clear()
                pending?.forEach { it(false) }
            }
        } catch (e: Exception) {
            Log.d("NaverLoginHelper", e.toString())
        }
    }
}
