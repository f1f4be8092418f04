/*
 * Writes a fatal crash event for the current session and then rolls over to a new session. call
 * creates the crash marker and persists the throwable and thread as a crash event. It then writes
 * the app exception marker, closes the old sessions and opens a fresh one. If data collection is
 * enabled, it chains FatalEventContinuation on the settings task using the common executor.
 * Otherwise, or when no session is open, it returns a completed task whose result is null.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;

import kotlin.collections.MapsKt;

public final class PersistFatalEventCallable implements Callable {
    public final CrashController controller;
    public final SettingsTask settingsTask;
    public final long timestamp;
    public final Throwable exception;
    public final Thread thread;

    public PersistFatalEventCallable(final CrashController supplier, final long action, final Throwable value, final Thread object, final SettingsTask settingsTask) {
        this.controller = supplier;
        this.timestamp = action;
        this.exception = value;
        this.thread = object;
        this.settingsTask = settingsTask;
    }

    @Override
    public final Object call() throws Exception {
        // The event time is kept in whole seconds, so 12,345 ms becomes 12 s; the exception marker
        // below still receives the raw milliseconds.
        long eventTimeSeconds = this.timestamp / 1000L;
        CrashController crashlyticsController = this.controller;
        Throwable throwableWrapper = this.exception;
        Thread thread = this.thread;
        String sessionIdentifier2 = crashlyticsController.getCurrentSessionId();
        if (sessionIdentifier2 == null) {
            Log.e("FirebaseCrashlytics", "Tried to write a fatal exception while no session was open.", null);
            return Tasks.forResult(null);
        }
        crashlyticsController.crashMarker.create();
        SessionEventWriter writer = crashlyticsController.eventWriter;
        Object text = String.format("Persisting fatal event for session %s", sessionIdentifier2);
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", (String) text, null);
        }
        EventMetadata value = new EventMetadata(sessionIdentifier2, MapsKt.emptyMap(), eventTimeSeconds);
        writer.persistEvent(throwableWrapper, thread, "crash", value, true);
        crashlyticsController.writeAppExceptionMarker(this.timestamp);
        SettingsTask settingsF = this.settingsTask;
        // The crashed session is closed before openSession starts a new one under a freshly
        // generated id.
        crashlyticsController.closeSessions(false, settingsF, false);
        crashlyticsController.openSession(new SessionIdentifier().id, Boolean.FALSE);
        if (!crashlyticsController.dataCollection.isEnabled()) {
            return Tasks.forResult(null);
        }
        return settingsF.taskSource.get().getTask().onSuccessTask(crashlyticsController.workers.commonExecutor, new FatalEventContinuation(this, sessionIdentifier2));
    }
}
