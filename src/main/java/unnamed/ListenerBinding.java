/*
 * Bindable that pairs a source with a listener; the listener may be null.
 */
package unnamed;

import androidx.annotation.Nullable;

public final class ListenerBinding implements Bindings.Bindable {
    public final Source source;
    @Nullable
    public final Listener listener;

    public ListenerBinding(final Source source, @Nullable final Listener listener) {
        this.source = source;
        this.listener = listener;
    }

}
