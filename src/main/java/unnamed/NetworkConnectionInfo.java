/*
 * Immutable value holding a network type and a mobile subtype, either of which may be null. equals
 * compares against any ConnectionInfo through its getters and treats two nulls as equal. hashCode
 * mixes the same two fields, so equal values hash alike.
 */
package unnamed;

import androidx.annotation.Nullable;

public final class NetworkConnectionInfo extends ConnectionInfo {
  public final ConnectionInfo.NetworkType networkType;
  public final ConnectionInfo.MobileSubtype mobileSubtype;

  public NetworkConnectionInfo(@Nullable ConnectionInfo.NetworkType networkType,
      @Nullable ConnectionInfo.MobileSubtype mobileSubtype) {
    this.networkType = networkType;
    this.mobileSubtype = mobileSubtype;
  }

  @Nullable
  @Override
  public final ConnectionInfo.NetworkType getNetworkType() {
    return networkType;
  }

  @Nullable
  @Override
  public final ConnectionInfo.MobileSubtype getMobileSubtype() {
    return mobileSubtype;
  }

  @Override
  public final String toString() {
    // A null field prints as the text null.
    return "NetworkConnectionInfo{"
        + "networkType="
        + networkType
        + ", "
        + "mobileSubtype="
        + mobileSubtype
        + "}";
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Comparing through the getters means another ConnectionInfo implementation with the same two
    // values also counts as equal.
    if (o instanceof ConnectionInfo) {
      ConnectionInfo that = (ConnectionInfo) o;
      return (this.networkType == null
              ? that.getNetworkType() == null
              : this.networkType.equals(that.getNetworkType()))
          && (this.mobileSubtype == null
          ? that.getMobileSubtype() == null
          : this.mobileSubtype.equals(that.getMobileSubtype()));
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // The hash starts at 1 and multiplies by 1000003 before each XOR, so field order matters. A
    // null field contributes 0, so two nulls give (1 * 1000003) * 1000003 wrapped to int.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (networkType == null) ? 0 : this.networkType.hashCode();
    h$ *= 1000003;
    h$ ^= (mobileSubtype == null) ? 0 : this.mobileSubtype.hashCode();
    return h$;
  }
}
