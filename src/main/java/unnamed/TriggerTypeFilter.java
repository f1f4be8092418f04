/*
 * Accepts a file only when its name exactly equals "trigger-type-anomaly" or "trigger-type-oom";
 * the directory argument is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public final class TriggerTypeFilter implements FilenameFilter {
  @Override
  public final boolean accept(File directory, String fileName) {
    // The list is rebuilt on every call, and the match is case-sensitive and exact, with no prefix
    // or suffix matching.
    Object[] triggerTypes = {"trigger-type-anomaly", "trigger-type-oom"};
    ArrayList triggerFilters = new ArrayList(2);
    for (int i = 0; i < 2; i++) {
      Object triggerType = triggerTypes[i];
      Objects.requireNonNull(triggerType);
      triggerFilters.add(triggerType);
    }

    return Collections.unmodifiableList(triggerFilters).contains(fileName);
  }
}
