package unnamed;

import com.google.android.gms.common.api.internal.zaba;

/**
 * Base class for tasks that hold a {@link zaba}.
 */
public abstract class ApiTask {
    public final zaba apiCallback;

    /**
     * The callback is fixed at construction and available to every subclass.
     */
    public ApiTask(zaba apiCallback) {
        this.apiCallback = apiCallback;
    }

    /**
     * Implemented by subclasses.
     */
    public abstract void onComplete();
}
