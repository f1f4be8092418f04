/*
 * Gathers static helpers that read the current activity and main-thread handler from
 * ActivityHolder, and skip their work while that holder is uninitialized. requireLogin derives a
 * state from the stored credentials and tokens, then either reports true at once or shows a dialog
 * whose buttons start a login or report false. Other helpers do regex extraction, MD5 hashing and
 * permission checks.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Context
import android.net.Uri
import android.os.Looper
import com.veldevik.games.dv.R
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

/** The community SDK's helpers: main-thread posting, the login prompt, hashing. */
class LoginUtils {

    companion object {
        @JvmStatic
        fun getLifecycleFragment(): Fragment? {
            val activity = ActivityHolder.activity ?: return null
            val manager = activity.fragmentManager ?: return null
            return manager.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG")
        }

        @JvmStatic
        fun findFirstNonBlankGroup(pattern: String, input: String): String? {
            // Only the first match is used, and group 0, the whole match, is skipped, so a pattern
            // without groups yields null.
            val match = Regex(pattern).find(input) ?: return null
            val groups = match.groupValues
            if (groups.size < 2) return null
            for (i in 1 until groups.size) {
                // For pattern "(a)?(b)" on input "b", group 1 is empty and group 2, "b", is
                // returned.
                if (!groups[i].isBlank()) return groups[i]
            }
            return null
        }

        @JvmStatic
        fun requireLogin(context: Context, onResult: (Boolean) -> Unit) {
            // With no current activity neither callback fires, so onResult is never called.
            val activity = ActivityHolder.activity ?: return
            val clientId = TokenStore.getClientId()
            // A client id and a client secret must both be present before tokens are looked at. An
            // access token outranks a refresh token.
            val state = if (clientId.isNullOrEmpty()) {
                LoginState.NEED_INIT
            } else {
                val clientSecret = TokenStore.getClientSecret()
                if (clientSecret.isNullOrEmpty()) LoginState.NEED_INIT
                else {
                    val accessToken = TokenStore.getAccessToken()
                    val refreshToken = TokenStore.getRefreshToken()
                    when {
                        !accessToken.isNullOrEmpty() -> LoginState.OK
                        !refreshToken.isNullOrEmpty() -> LoginState.NEED_REFRESH_TOKEN
                        else -> LoginState.NEED_LOGIN
                    }
                }
            }
            // Every state other than OK, including the refresh-token-only state, goes through the
            // dialog rather than refreshing here.
            if (state == LoginState.OK) {
                onResult(true)
            } else {
                AlertDialog.Builder(activity)
                    .setMessage("로그인 후 이용할 수 있습니다.")
                    .setPositiveButton(R.string.nng_login) { _, _ -> NaverLoginHelper.instance?.login(context, onResult) }
                    .setNegativeButton(R.string.nng_cancel) { _, _ -> onResult(false) }
                    .setCancelable(true)
                    .show()
            }
        }

        /** MD5 of given string as uppercase 32-hex, null if algorithm missing. */
        @JvmStatic
        fun md5Hex(input: String): String? {
            // Two attempts are made; if both throw, null is returned.
            for (i in 0 until 2) {
                try {
                    val digest = MessageDigest.getInstance("MD5")
                    digest.update(input.toByteArray(Charsets.UTF_8))
                    // Signum 1 keeps the digest positive, and %032X restores leading zeros, so a
                    // digest starting with byte 0x00 still gives 32 characters.
                    return String.format(Locale.US, "%032X", BigInteger(1, digest.digest()))
                } catch (_: NoSuchAlgorithmException) {
                    // retry
                }
            }
            return null
        }

        @JvmStatic
        fun hasPermission(context: Context, permission: String): Boolean {
            return context.checkSelfPermission(permission) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED
        }

        @JvmStatic
        fun postDelayedOnUi(runnable: () -> Unit) {
            // Before ActivityHolder is initialized the runnable is dropped, not queued.
            if (!ActivityHolder.initialized) return
            ActivityHolder.uiHandler.postDelayed(runnable, 100)
        }

        @JvmStatic
        fun openLoginScreen(activity: Activity, code: Int = 0, extraUri: Uri? = null) {
            ActivityHolder.activity = activity
            // A missing extraUri becomes an empty Uri, and the activity is stored first so later
            // helpers see it.
            runOnMainThread(ActivityLaunchAction(activity, code, "", "", extraUri ?: Uri.parse("")))
        }

        /** Runs the block immediately if already on the main thread; otherwise posts to main. */
        @JvmStatic
        fun runOnMainThread(run: () -> Unit) {
            if (!ActivityHolder.initialized) return
            // Comparing threads by identity decides whether run executes inline, so callers on the
            // main thread see its effects before this returns.
            if (Thread.currentThread() !== Looper.getMainLooper().thread) {
                ActivityHolder.uiHandler.post(run)
            } else {
                run()
            }
        }
    }
}
