/*
 * Keeps the Naver sign-in values in EncryptedSharedPreferences. TokenStore names the keys and
 * reads or writes them through NaverPreferenceStore, which opens the encrypted file lazily with an
 * AES256-GCM master key once appContext is set. Until then every read returns null and every write
 * is dropped, so LoginConfig reports NEED_INIT.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** The Naver sign-in's stored values (client, tokens, state), kept in [NaverPreferenceStore]. */
object TokenStore {
    @JvmField
    val KEYS: List<String> = listOf("ACCESS_TOKEN", "REFRESH_TOKEN", "CLIENT_ID", "CLIENT_SECRET", "CLIENT_NAME", "CALLBACK_URL", "LOGIN_STATE", "LAST_ERROR_DESC")

    @JvmStatic fun getClientId(): String? = NaverPreferenceStore.getString("CLIENT_ID")
    @JvmStatic fun getClientSecret(): String? = NaverPreferenceStore.getString("CLIENT_SECRET")
    @JvmStatic fun getAccessToken(): String? = NaverPreferenceStore.getString("ACCESS_TOKEN")
    @JvmStatic fun getRefreshToken(): String? = NaverPreferenceStore.getString("REFRESH_TOKEN")
    /**
     * The state is stored as its decimal text, so 2 becomes "2".
     */
    @JvmStatic fun setState(state: Int) = NaverPreferenceStore.putString("LOGIN_STATE", state.toString())
    @JvmStatic fun setMessage(message: String) = NaverPreferenceStore.putString("LAST_ERROR_DESC", message)
}

@SuppressLint("StaticFieldLeak")
object NaverPreferenceStore {
    @JvmStatic lateinit var appContext: Context
    /**
     * Built on first use, so appContext must be set before the store is first opened.
     */
    @JvmField val masterKey: Lazy<MasterKey> = lazy { MasterKey.Builder(appContext).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build() }

    /** The store opened for [appContext]: opened once, so two first uses cannot each make a keyset. */
    private var opened: Pair<Context, SharedPreferences>? = null

    private val prefs: SharedPreferences?
        @Synchronized get() {
            if (!::appContext.isInitialized) return null
            // The store is reused while appContext is the same object; assigning a different
            // context opens the store again.
            opened?.let { if (it.first === appContext) return it.second }
            return EncryptedSharedPreferences.create(
                appContext,
                "NaverOAuthLoginEncryptedPreferenceData",
                masterKey.value,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            ).also { opened = appContext to it }
        }

    /**
     * A missing key reads as null.
     */
    @JvmStatic fun getString(key: String): String? = prefs?.getString(key, null)

    /**
     * apply writes in the background, and a null value removes the key.
     */
    @JvmStatic fun putString(key: String, value: String?) { prefs?.edit()?.putString(key, value)?.apply() }

    /** Copies the string values of an older store into this one. */
    fun load(from: SharedPreferences) {
        // Values of any other type are skipped.
        for ((key, value) in from.all) if (value is String) putString(key, value)
    }
}

object NaverLoginConfig {
    @JvmField var context: Context? = null
}
