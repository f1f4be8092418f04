package unnamed;

import androidx.annotation.NonNull;

/** Creates a {@link ModelLoader} for the given source. */
public interface ModelLoaderFactory<T, Y> {
  /**
   * Must return a non-null loader for the given source.
   */
  @NonNull
  ModelLoader<T, Y> build(@NonNull ModelSource multiFactory);
}
