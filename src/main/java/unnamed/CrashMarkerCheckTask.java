/*
 * Callable that reports, as a Boolean, whether a previous run left crash evidence. That evidence
 * is either a marker file in the crash marker's directory, which is deleted once seen, or crash
 * data the native component holds for the current session. It first calls verifyThread, then reads
 * the marker's file name and store from a ValuePair.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.util.concurrent.Callable;

public final class CrashMarkerCheckTask implements Callable {

  public final CrashHost host;

  public CrashMarkerCheckTask(CrashHost b) {
    this.host = b;
  }

  @Override
  public final Object call() {
    CrashController h = this.host.controller;
    ThreadFactoryHolder.verifyThread();
    ValuePair b = h.crashMarker;
    FileStore fileStore = (FileStore) b.second;
    String str = (String) b.first;
    boolean exists = new File(fileStore.directory, str).exists();
    boolean isPresent = true;
    if (!exists) {
      String f = h.currentSessionId();
      // With no marker file, a null session id means no crash; otherwise the native component
      // decides.
      if (f == null || !h.nativeComponent.hasCrashDataForSession(f)) {
        isPresent = false;
      }
    } else {
      // Level 2 is Log.VERBOSE, so the message is written only when verbose logging is enabled for
      // this tag.
      if (Log.isLoggable("FirebaseCrashlytics", 2)) {
        Log.v("FirebaseCrashlytics", "Found previous crash marker.", null);
      }
      FileStore fileStore2 = (FileStore) b.second;
      // Because the marker is deleted after it is seen, a later call returns true only if the
      // native component has crash data.
      new File(fileStore2.directory, str).delete();
    }
    return isPresent;
  }
}
