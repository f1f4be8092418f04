/*
 * Deferred two-argument call. kind picks one of six targets, and first and second are cast to that
 * target's types only when run is called. Kind 4 alone does its work here, running a Runnable
 * inside a named trace section.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Trace;
import android.view.WindowInsets;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;

import com.adjust.sdk.ActivityHandler;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.veldevik.app.HbrwActivity;
import com.veldevik.os.HbrwApplication;
import com.galvivo.authv4.agegate.AgeGateCheck$show$1;
import com.inmobi.media.k6;

// Runnable that dispatches to one of several targets selected by kind.
public final class TaskRunnable2 implements Runnable {
    public final Object first;
    public final Object second;

    public TaskRunnable2(final int kind, final Object first, final Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Declared after the constructor but still assigned there, once, as the final field requires.
     */
    public final int kind;

    @Override
    public final void run() {
        // Kinds 0 to 4 pick a specific target. Any other value, negatives included, goes to the
        // default branch.
        switch (this.kind) {
            case 0: {
                final ActivityHandler handler = (ActivityHandler) this.first;
                // Arguments go in reverse: the sharing object first, then the handler.
                ActivityHandler.U((AdjustThirdPartySharing) this.second, handler);
                return;
            }
            case 1: {
                AgeGateCheck$show$1.g((AgeGateCheck$show$1) this.first, (Activity) this.second);
                return;
            }
            case 2: {
                DrmSessionEventListener.EventDispatcher.f((DrmSessionEventListener.EventDispatcher) this.first,
                        (DrmSessionEventListener) this.second);
                return;
            }
            case 3: {
                ((HbrwApplication.Companion) null).b((HbrwActivity) this.first, (String) this.second);
                return;
            }
            case 4: {
                final String name = (String) this.first;
                final Runnable callback = (Runnable) this.second;
                // The section name is the given name followed by " running callback". For example,
                // the name "sync" gives "sync running callback".
                TraceUtil.beginSection("" + name + " running callback");
                try {
                    callback.run();
                } catch (Throwable th) {
                    try {
                        Trace.endSection();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                // On normal completion the section is ended here, exactly once.
                Trace.endSection();
                return;
            }
            default: {
                k6.b((WindowInsets) this.first, (Context) this.second);
                return;
            }
        }
    }
}
