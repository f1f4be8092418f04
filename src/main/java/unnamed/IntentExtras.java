/*
 * Static helpers that read typed Parcelable extras from an Intent: a custom-tabs context image
 * Uri, and a credential-service response of a class the caller chooses.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

public final class IntentExtras {

    public static Object getContextImageUri(Intent intent) {
        return intent
                .getParcelableExtra("androidx.browser.customtabs.extra.CONTEXT_IMAGE_DATA_URI", Uri.class);
    }

    /**
     * The class argument sets the type the extra is read as.
     */
    public static Object getCredentialResponse(Intent intent, Class<?> clazz) {
        return intent.getParcelableExtra(
                "android.service.credentials.extra.BEGIN_GET_CREDENTIAL_RESPONSE",
                clazz);
    }
}
