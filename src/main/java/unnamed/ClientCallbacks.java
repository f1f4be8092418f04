/*
 * Declares optional client callbacks. Every default does nothing and returns Unit, so an
 * implementer overrides only the events it handles.
 */
package unnamed;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface ClientCallbacks extends BaseComponent {

    /**
     * The Continuation parameter gives the suspend-style shape; the default ignores it and
     * finishes at once by returning Unit.
     */
    default Object handleMap(Map map, Continuation continuation) {
        return Unit.INSTANCE;
    }

    default Object complete(Continuation continuation) {
        return Unit.INSTANCE;
    }

    default Unit notifyChanged() {
        return Unit.INSTANCE;
    }

    default Object handleEvent(CallbackEvent event, Continuation continuation) {
        return Unit.INSTANCE;
    }

    default Object handleAdEvent(dramerex.ec3 event, Continuation continuation) {
        return Unit.INSTANCE;
    }
}
