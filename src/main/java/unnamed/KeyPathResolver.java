/*
 * Library-only contract: resolve receives a key path, a depth, an accumulator list and the current
 * partial path, and addValueCallback takes a nullable property and a value.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface KeyPathResolver {
  void resolve(
      KeyPath keyPath,
      int depth,
      ArrayList accumulator,
      KeyPath currentPartialKeyPath);

  void addValueCallback(@Nullable Property property, Object value);
}
