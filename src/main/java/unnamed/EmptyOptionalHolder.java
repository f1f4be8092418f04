package unnamed;

import java.util.Optional;

/** Holds a shared value wrapping an empty {@link Optional}. */
public abstract class EmptyOptionalHolder {

  /**
   * Built once when the class loads and shared by every user.
   */
  public static final dramerex.vh1 EMPTY = dramerex.vh1.a(Optional.empty());
}
