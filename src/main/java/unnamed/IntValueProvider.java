/*
 * Supplies a single int value on demand through getValue.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface IntValueProvider {
    @NonNull
    int getValue();
}
