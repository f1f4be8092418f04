/*
 * Runnable that makes one of three static calls, chosen by kind, with first and second as the
 * arguments. Kind 0 passes an EventDispatcher and an AudioTrackConfig to EventDispatcher.i. Kind 1
 * passes a RepaymentUi and an Activity to RepaymentUi.b. Any other kind passes two strings to
 * ViewOnClickListener.Companion.a. Stored objects that don't match the kind fail with a
 * ClassCastException when run.
 */
package unnamed;

import android.app.Activity;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;

import com.facebook.appevents.suggestedevents.ViewOnClickListener;
import com.galvivo.iapv4.repayment.ui.RepaymentUi;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object position = this.second;
        Object object = this.first;
        switch (kind) {
            case 0:
                AudioRendererEventListener.EventDispatcher.i((AudioRendererEventListener.EventDispatcher) object, (AudioSink.AudioTrackConfig) position);
                return;
            case 1:
                RepaymentUi.b((RepaymentUi) object, (Activity) position);
                return;
            default:
                ViewOnClickListener.Companion.a((String) object, (String) position);
                return;
        }
    }
}
