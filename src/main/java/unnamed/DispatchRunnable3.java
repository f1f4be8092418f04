/*
 * Runnable that forwards three stored objects to one of two static calls chosen by kind. Kind 0
 * dispatches an Intent with a TaskCompletionSource through IntentDispatcher. Every other kind
 * passes a String and a Runnable to com.applovin.impl.k4.a. The fields are cast only when run
 * executes, so a type mismatch fails then.
 */
package unnamed;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class DispatchRunnable3 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchRunnable3(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                IntentDispatcher.dispatch((IntentDispatcher) this.first, (Intent) this.second, (TaskCompletionSource) this.third);
                return;
            default:
                com.applovin.impl.k4.a((com.applovin.impl.k4) this.first, (String) this.second, (Runnable) this.third);
                return;
        }
    }
}
