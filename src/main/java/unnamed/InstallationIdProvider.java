/*
 * Returns a device identifier read from secure settings. When that lookup gives null, it falls
 * back to a random UUID kept in shared preferences under INSTALLATION_ID_KEY, so repeated calls on
 * the same install return the same fallback value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.UUID;

public abstract class InstallationIdProvider {
    public static final String INSTALLATION_ID_KEY = StringFog.decrypt("", "");

    public static String getInstallationId(final Context context) {
        String string = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                StringFog.decrypt("", ""));
        if (string == null) {
            AppLogger.log(StringFog.decrypt("", ""), StringFog.decrypt("", ""));
            final SharedPreferences sharedPreferences = context.getSharedPreferences(StringFog.decrypt("", ""), 0);
            final String installationIdKey = INSTALLATION_ID_KEY;
            string = sharedPreferences.getString(installationIdKey, null);
            // An empty stored value is treated like a missing one and replaced. commit writes
            // synchronously, so the new id is saved before it is returned.
            if (TextUtils.isEmpty(string)) {
                string = UUID.randomUUID().toString();
                sharedPreferences.edit().putString(installationIdKey, string).commit();
            }
        }
        return string;
    }
}
