/*
 * Composite cache key made of a source key and a signature. Digest, equality and hashing all use
 * both parts, always with the source key first.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public final class DataCacheKey implements CacheKey {
  public final CacheKey sourceKey;
  public final CacheKey signature;

  public DataCacheKey(CacheKey sourceKey, CacheKey signature) {
    this.sourceKey = sourceKey;
    this.signature = signature;
  }

  @Override
  public final void updateDigest(@NonNull MessageDigest messageDigest) {
    // The order matters: feeding the signature first would produce a different digest for the same
    // pair.
    sourceKey.updateDigest(messageDigest);
    signature.updateDigest(messageDigest);

  }

  @Override
  public final boolean equals(Object o) {
    // Null and objects of any other type are never equal to this key.
    if (o instanceof DataCacheKey) {
      DataCacheKey other = (DataCacheKey) o;
      return sourceKey.equals(other.sourceKey)
          && signature.equals(other.signature);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int result = sourceKey.hashCode();
    // Standard 31-multiplier combination: a source hash of 1 and a signature hash of 2 give 33.
    result = 31 * result + signature.hashCode();
    return result;
  }

  @Override
  public final String toString() {
    return "DataCacheKey{"
        + "sourceKey=" + sourceKey
        + ", signature=" + signature
        + '}';
  }
}
