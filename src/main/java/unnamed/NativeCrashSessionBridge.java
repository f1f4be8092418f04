/*
 * Per-session native crash contract: prepare a session with metadata, check for crash data by
 * session id or for the current session, and get a session's file provider.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface NativeCrashSessionBridge {

    void prepareNativeSession(@NonNull String sessionId, @NonNull String name, long timestamp, @NonNull SessionMetadata metadata);

    boolean hasCrashDataForSession(@NonNull String sessionId);

    boolean hasCrashDataForCurrentSession();

    @NonNull
    SessionFileProvider getSessionFileProvider(@NonNull String sessionId);
}
