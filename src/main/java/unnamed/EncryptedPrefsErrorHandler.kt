/*
 * Deletes the named encrypted preferences file when a crash's text mentions AEADBadTagException;
 * after handledErrors marks it true, later calls return false.
 */
package unnamed

import android.content.Context

class EncryptedPrefsErrorHandler : CrashFilter {
    @JvmField
    val handledErrors: LinkedHashMap<String?, Any?> = LinkedHashMap()

    override fun canHandle(context: Context, throwable: Throwable): Boolean {
        if (handledErrors["NaverOAuthLoginEncryptedPreferenceData"] != true &&
            throwable.toString().contains("AEADBadTagException")) {
            // The flag is set before deleting, so a repeat failure isn't handled again.
            handledErrors["NaverOAuthLoginEncryptedPreferenceData"] = true
            context.deleteSharedPreferences("NaverOAuthLoginEncryptedPreferenceData")
            return true
        }
        return false
    }
}
