/*
 * Token request value object whose equality, hash and string form are built from its two
 * accessors. The constructor stores the given opt-out set together with a fixed hash string, so
 * requestHash() is never null for instances built here. equals accepts any TokenRequest whose
 * accessor values match.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.util.Set;

public final class IntegrityTokenRequest extends IntegrityRequests.TokenRequest {
  @Nullable public final String requestHash;
  public final Set verdictOptOuts;

  public IntegrityTokenRequest(Set verdictOptOuts) {
    this.requestHash = "hash...";
    this.verdictOptOuts = verdictOptOuts;
  }

  @Override
  @Nullable
  public final String requestHash() {
    return this.requestHash;
  }

  @Override
  public final Set<Integer> verdictOptOut() {
    return this.verdictOptOuts;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof IntegrityRequests.TokenRequest) {
      IntegrityRequests.TokenRequest other = (IntegrityRequests.TokenRequest) obj;
      String str = this.requestHash;
      // Null-safe comparison: two null hashes match, otherwise String.equals decides.
      if (str == null ? other.requestHash() == null : str.equals(other.requestHash())) {
        if (this.verdictOptOuts.equals(other.verdictOptOut())) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    String str = this.requestHash;
    // Each part is mixed in by XOR with and multiplication by 1000003, so equal hash strings and
    // equal sets give equal codes, which keeps hashCode consistent with equals.
    return ((str == null ? 0 : str.hashCode()) ^ 1000003) * 1000003
        ^ this.verdictOptOuts.hashCode();
  }

  @Override
  public final String toString() {
    String obj = this.verdictOptOuts.toString();
    StringBuilder builder = new StringBuilder("StandardIntegrityTokenRequest{requestHash=");
    return StringBuilders.append(builder, this.requestHash, ", verdictOptOut=", obj, "}");
  }
}
