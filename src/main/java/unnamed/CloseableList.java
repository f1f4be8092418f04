/*
 * List that also exposes a snapshot element and a freeze operation.
 */
package unnamed;

import java.util.List;

public interface CloseableList<T> extends List<T> {
  T snapshot();
  void freeze();
}
