package unnamed

import dramerex.hs3
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.internal.measurement.zzags
import com.google.android.gms.internal.measurement.zzaic
import com.google.android.gms.measurement.internal.zzfy
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Kind 3 reads one flag source; every other kind reads the other and converts it to Int.
 */
class LoginUtils(@JvmField val kind: Int) : BooleanFlagSource {

    override fun getValue(): Any {
        return when (kind) {
            3 -> {
                val flagList = zzfy.a
                zzags.b.get().A()
            }
            else -> {
                val flagList = zzfy.a
                zzaic.b.get().zzd().toInt()
            }
        }
    }

    companion object {
        @JvmField
        val SECOND_INSTANCE = LoginUtils(4)

        @JvmField
        val FIRST_INSTANCE = LoginUtils(3)

        @JvmStatic
        fun getLifecycleFragment(): Fragment? {
            val activity = ActivityHolder.activity ?: return null
            val manager = activity.fragmentManager ?: return null
            return manager.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG")
        }

        @JvmStatic
        fun checkNotNull(v: Any?, msg: String) {
            if (v == null) ValueCodec.throwNullPointer(msg)
        }

        @JvmStatic
        fun findFirstNonBlankGroup(pattern: String, input: String): String? {
            // Only the first match counts. Group 0 is the whole match, so only capture groups from
            // index 1 are checked.
            val match = Regex(pattern).find(input) ?: return null
            val groups = match.groupValues
            if (groups.size < 2) return null
            // Unmatched optional groups come back as empty strings and are skipped. For example,
            // "(a)?(b)" on "b" returns "b".
            for (i in 1 until groups.size) {
                if (!groups[i].isBlank()) return groups[i]
            }
            return null
        }

        @JvmStatic
        fun showRegistrationDialog(
            message: String,
            onConfirm: (Boolean) -> Unit,
            onCancel: () -> Unit
        ) {
            // With no current activity nothing is shown and neither callback runs.
            val activity = ActivityHolder.activity ?: return
            showConfirmDialog(
                activity,
                "가입필수",
                message,
                2131821486,
                ConfirmListener(onConfirm, 1),
                2131821484,
                FunctionClickListener(onCancel),
                CancelListener(onCancel),
                null,
                true
            )
        }

        @JvmStatic
        fun appendMsParameter(uri: Uri, ms: String): Uri {
            val raw = uri.toString()
            // ms is spliced in just before adurl rather than appended at the end. For example,
            // "p?x=1&adurl=y" becomes "p?x=1&ms=V&adurl=y".
            var index = raw.indexOf("&adurl")
            if (index == -1) index = raw.indexOf("?adurl=")
            if (index == -1) {
                return uri.buildUpon().appendQueryParameter("ms", ms).build()
            }
            val sb = StringBuilder(BufferSizing.capacityFor(raw.length + 2, 2, ms))
            // The +1 keeps the matched '&' or '?' in the prefix, so "p?adurl=y" becomes
            // "p?ms=V&adurl=y".
            val pos = index + 1
            sb.append(raw.substring(0, pos))
            sb.append("ms=").append(ms)
            sb.append("&")
            sb.append(raw.substring(pos))
            return Uri.parse(sb.toString())
        }

        @JvmStatic
        fun requireLogin(context: Context, onResult: (Boolean) -> Unit) {
            // With no current activity, onResult is never called.
            val activity = ActivityHolder.activity ?: return
            val clientId = TokenStore.getClientId()
            // A client id and an account id must both be present before tokens are looked at. An
            // access token outranks a refresh token.
            val state = if (clientId.isNullOrEmpty()) {
                LoginState.NEED_INIT
            } else {
                val accountId = TokenStore.getAccountId()
                if (accountId.isNullOrEmpty()) LoginState.NEED_INIT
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
            // Only OK skips the prompt. Every other state shows the same login dialog.
            if (state == LoginState.OK) {
                onResult(true)
            } else {
                showConfirmDialog(
                    activity,
                    null,
                    "로그인 후 이용할 수 있습니다.",
                    2131821485,
                    RequireLoginListener(context, onResult),
                    2131821484,
                    DismissListener(onResult),
                    null,
                    null,
                    true
                )
            }
        }

        /** Returns the cached MD5 hex (uppercase) of ANDROID_ID, or a fixed fallback. */
        @JvmStatic
        fun getHashedDeviceId(context: Context): String? {
            val hashedDeviceId = dramerex.o21.g
            (hashedDeviceId.get() as String?)?.let { return it }
            var result: String? = "B3EEABB8EE11C2BE770B684D95219ECB"
            // The fixed fallback is kept when the ANDROID_ID read is skipped or yields null or
            // empty.
            if (!AttestationSender.shouldSkipAndroidId()) {
                val androidId = Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                if (!androidId.isNullOrEmpty()) {
                    result = md5Hex(androidId)
                }
            }
            // A null result from md5Hex is cached as null, so the next call computes it again.
            hashedDeviceId.set(result)
            return hashedDeviceId.get() as String?
        }

        /** MD5 of given string as uppercase 32-hex, null if algorithm missing. */
        @JvmStatic
        fun md5Hex(input: String): String? {
            // At most two attempts, then null.
            for (i in 0 until 2) {
                try {
                    val digest = MessageDigest.getInstance("MD5")
                    digest.update(input.toByteArray(Charsets.UTF_8))
                    // Signum 1 keeps the value non-negative. %032X restores the leading zeros that
                    // BigInteger drops, so a digest starting 0x0A still gives 32 digits.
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
        fun extractFirstGroup(url: String): String? {
            return dramerex.o21.i
                .find(url)
                ?.groups
                ?.get(1)
                ?.value
        }

        @JvmStatic
        fun postDelayedOnUi(runnable: () -> Unit) {
            // Before initialization the runnable is silently dropped. Otherwise it runs after 100
            // ms.
            if (!ActivityHolder.initialized) return
            ActivityHolder.uiHandler.postDelayed(DelayedRunnable(runnable, 7), 100)
        }

        @JvmStatic
        fun openLoginScreen(activity: Activity, code: Int = 0, extraUri: Uri? = null) {
            // Stored so later lookups through ActivityHolder use this activity.
            ActivityHolder.activity = activity
            runOnMainThread(ActivityLaunchAction(activity, code, "", "", extraUri))
        }

        /** Runs the block immediately if already on the main thread; otherwise posts to main. */
        @JvmStatic
        fun runOnMainThread(run: () -> Unit) {
            if (!ActivityHolder.initialized) return
            if (Thread.currentThread() !== Looper.getMainLooper().thread) {
                ActivityHolder.uiHandler.post(MainThreadRunnable(run, 1))
            } else {
                run()
            }
        }
    }

    /**
     * Runs [block] with the timeout and wraps its result; on timeout the error is
     * reported and an error result is returned instead.
     */
    suspend fun runWithTimeout(timeoutMs: Long, block: suspend () -> Any?): Any? {
        // Only a timeout is caught. Other exceptions and cancellations propagate to the caller.
        return try {
            // TimeoutCancellationException is a subclass of CancellationException.
            dramerex.q01(withTimeout(timeoutMs) { block() })
        } catch (e: TimeoutCancellationException) {
            // The timeout is reported rather than rethrown, and the caller gets the error result.
            dramerex.r01(e, 1).also {
                val crashlytics = hs3.a()
                crashlytics.e().m = false
                crashlytics.a(e)
            }
        }
    }
}
