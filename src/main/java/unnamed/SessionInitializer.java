/*
 * Runnable that sets up Naver login state for a client id and secret. It installs a fresh listener
 * registry wired to the login processor and callback and points the preference store at the
 * application context. Only when no access token is stored does it move saved data out of the
 * plain preference file, then delete that file. It then writes the client settings, resets state
 * and message, records the application context and publishes the helper instance last. Any
 * throwable is rethrown as is through sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class SessionInitializer implements Runnable {

    public final LoginProcessor loginProcessor;
    public final Function1 callback;
    public final Context context;
    public final String clientId;
    public final String clientSecret;

    /**
     * lambda becomes the Function1 callback that the registry receives.
     */
    public SessionInitializer(LoginProcessor loginProcessor, GameUserLambda lambda, Context context, String id, String secret) {
        this.loginProcessor = loginProcessor;
        callback = lambda;
        this.context = context;
        clientId = id;
        clientSecret = secret;
    }

    @Override
    public final void run() {
        try {
            // Created first but assigned to NaverLoginHelper.instance only as the final step,
            // after every store has been written.
            final NaverLoginHelper instance = new NaverLoginHelper();
            ListenerRegistry registry = new ListenerRegistry();
            ArrayList list = new ArrayList<>();
            registry.listeners = list;
            // The registry becomes the shared handler here; its client and callback fields are
            // filled on the next lines.
            NaverLoginHelper.naverLoginHandler = registry;
            registry.client = loginProcessor;
            registry.onChanged = callback;
            Context context = this.context;
            Context applicationContext = context.getApplicationContext();
            // The getClass calls in this method only force a NullPointerException on null values,
            // which the outer catch rethrows.
            applicationContext.getClass();
            // Must be set before getAppContext is used below.
            NaverPreferenceStore.appContext = applicationContext;
            NaverPreferenceStore storeManager = NaverPreferenceStore.INSTANCE;
            storeManager.getClass();
            String token = TokenStore.getAccessToken();
            // A null or zero-length token means nothing has been loaded yet, so the migration
            // runs; with a token present, the old file is left untouched.
            if(token == null || token.length() == 0) {
                // Move data out of the old plain preferences, falling back to an encrypted store
                SharedPreferences sharedPreferences = NaverPreferenceStore.getAppContext().getSharedPreferences("NaverOAuthLoginPreferenceData", 0);
                Throwable loadError = null;
                try {
                    sharedPreferences.getClass();
                    // A failure here is captured rather than thrown. Only a SecurityException
                    // leads to the encrypted fallback; any other error is dropped, and the file is
                    // still deleted.
                    storeManager.load(sharedPreferences);
                } catch(Throwable t) {
                    loadError = t;
                }
                if(loadError != null && loadError instanceof SecurityException) {
                    sharedPreferences.getClass();
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.getClass();
                    // Each key listed in TokenStore.KEYS is removed from the plain file before the
                    // encrypted store is read.
                    for(String key : TokenStore.KEYS) {
                        edit.remove(key);
                    }
                    edit.apply();
                    // Opens an encrypted store under the same file name, using AES256-SIV for
                    // keys, AES256-GCM for values and the store's master key.
                    SharedPreferences encryptedPrefs = EncryptedSharedPreferences.create(NaverPreferenceStore.getAppContext(), "NaverOAuthLoginPreferenceData", NaverPreferenceStore.masterKey.getValue(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                    encryptedPrefs.getClass();
                    storeManager.load(encryptedPrefs);
                    SharedPreferences.Editor encryptedEditor = encryptedPrefs.edit();
                    encryptedEditor.getClass();
                    // Once its data has been loaded into storeManager, the encrypted store is
                    // emptied.
                    encryptedEditor.clear();
                    encryptedEditor.apply();
                }
                // Runs on every migration path, including after a failure that was not a
                // SecurityException.
                NaverPreferenceStore.getAppContext().deleteSharedPreferences("NaverOAuthLoginPreferenceData");
            }
            storeManager.putString("CLIENT_ID", clientId);
            storeManager.putString("CLIENT_SECRET", clientSecret);
            storeManager.putString("CLIENT_NAME", "");
            // The package name is stored as CALLBACK_URL.
            storeManager.putString("CALLBACK_URL", context.getPackageName());
            TokenStore.setState(1);
            TokenStore.setMessage("");
            context.getPackageName();
            NaverLoginConfig.context = context.getApplicationContext();
            NaverLoginHelper.instance = instance;
        } catch(Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
