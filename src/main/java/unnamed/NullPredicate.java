/*
 * Predicate whose test returns whatever Predicate.e gives for the event.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class NullPredicate implements Predicate {

    @Override
    public final boolean test(Object event) {
        return Predicate.e(event);
    }
}
