/*
 * Callbacks for a fragment being attached, detached or refreshed, and for an owner starting,
 * stopping or being destroyed.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;

public interface LifecycleObserverBridge {
    void onAttach(ActivityResultFragment fragment);

    void onDetach(ActivityResultFragment fragment);

    void onRefresh(ActivityResultFragment fragment);

    void onStart(LifecycleOwner owner);

    void onStop(LifecycleOwner owner);

    void onDestroy(LifecycleOwner owner);
}
