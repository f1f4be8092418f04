/*
 * Defers a two-argument static call so it runs later, on whatever thread runs this Runnable. kind
 * chooses the target, and first and second are cast to that target's parameter types only when run
 * is called.
 */
package unnamed;

import com.adjust.sdk.ActivityHandler;
import com.adjust.sdk.AdjustConfig;
import com.facebook.appevents.codeless.ViewIndexer;
import com.inmobi.media.Bi;
import com.inmobi.media.Fi;

import kotlin.jvm.functions.Function1;

// Runnable that dispatches to one of several targets selected by kind.
public final class ConfigRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public ConfigRunnable(final int kind, final Object first, final Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Kinds 0 to 3 pick a specific call, and any other value, negatives included, falls to the
        // default branch. A kind paired with arguments of the wrong types fails with
        // ClassCastException on run, not at construction.
        switch (this.kind) {
            default: {
                com.inmobi.media.ub.b((com.inmobi.media.ub) this.first, (String) this.second);
                return;
            }
            case 0: {
                ActivityHandler.g((ActivityHandler) this.first, (AdjustConfig) this.second);
                return;
            }
            case 1: {
                Bi.a((Function1) this.first, (Fi) this.second);
                return;
            }
            case 2: {
                ViewIndexer.a((String) this.first, (ViewIndexer) this.second);
                return;
            }
            case 3: {
                final com.mbridge.msdk.setting.i setting = (com.mbridge.msdk.setting.i) this.first;
                // Arguments go in reverse here: the String from second comes first, then the
                // setting from first.
                com.mbridge.msdk.setting.i.a((String) this.second, setting);
                return;
            }
        }
    }
}
