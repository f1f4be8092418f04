package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

/**
 * Identity transformation that doesn't do anything.
 *
 * @param <T> The type of resource.
 */
public final class IdentityTransformation<T> implements ResourceTransform<T> {

  public static final IdentityTransformation INSTANCE = new IdentityTransformation<>();

  @NonNull
  @Override
  public final ResourceHolder<T> transform(@NonNull Context context, @NonNull ResourceHolder<T> resource, int outWidth,
      int outHeight) {
    // Returns the input holder itself, ignoring the context and the target size.
    return resource;
  }

  /**
   * Writes nothing to the digest, so this transform leaves the cache key unchanged.
   */
  @Override
  public final void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // Do nothing.
  }
}
