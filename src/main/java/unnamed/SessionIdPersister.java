/*
 * Holds session identifiers for Crashlytics and records an App Quality Sessions id on disk. It
 * does this by creating an empty marker file named "aqs." plus that id, obtained from the file
 * store for the given session. Both instance ids start null.
 */
package unnamed;

import android.util.Log;

import androidx.annotation.Nullable;

import java.io.IOException;

public final class SessionIdPersister {
    public static final SessionIdEncoder sessionIdEncoder;
    public static final SessionIdDecoder sessionIdDecoder;
    @Nullable
    public String sessionId;
    @Nullable
    public String appQualitySessionId;
    public final FileStore fileStore;

    static {
        sessionIdEncoder = new SessionIdEncoder();
        sessionIdDecoder = new SessionIdDecoder();
    }

    public SessionIdPersister(FileStore fileStore) {
        this.sessionId = null;
        this.appQualitySessionId = null;
        this.fileStore = fileStore;
    }

    public static void persistAppQualitySessionId(FileStore fileStore, @Nullable String sessionId, @Nullable String appQualitySessionId) {
        // Nothing happens unless both ids are present. For example, session "s1" with id "q9"
        // creates the file "aqs.q9" for "s1".
        if(sessionId != null && appQualitySessionId != null) {
            try {
                fileStore.getSessionFile(sessionId, "aqs." + appQualitySessionId).createNewFile();
            }
            catch(IOException e) {
                Log.w("FirebaseCrashlytics", "Failed to persist App Quality Sessions session id.", e);
            }
        }
    }
}
