/*
 * Fluent writer for keyed values: each method writes one typed value under a FieldKey and returns
 * a writer for chaining, and any of them may throw IOException.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public interface ValueWriter {

  @NonNull
  ValueWriter writeValue(@NonNull FieldKey key, @Nullable Object value) throws IOException;
  @NonNull
  ValueWriter writeBoolean(@NonNull FieldKey key, boolean value) throws IOException;
  @NonNull
  ValueWriter writeInt(@NonNull FieldKey key, int value) throws IOException;
  @NonNull
  ValueWriter writeDouble(@NonNull FieldKey key, double value) throws IOException;
  @NonNull
  ValueWriter writeLong(@NonNull FieldKey key, long value) throws IOException;
}
