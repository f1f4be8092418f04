/*
 * Immutable value object for an in-app update install state: status, downloaded and total byte
 * counts, error code and package name. The one-letter accessors required by InstallState return
 * these fields. equals, hashCode and toString are built from all five fields, so two states with
 * equal fields are interchangeable as keys and in comparisons.
 */
package unnamed;

import com.google.android.play.core.install.InstallState;

public final class InstallStateData extends InstallState {
    public final int installStatus;
    public final long bytesDownloaded;
    public final long totalBytesToDownload;
    public final int installErrorCode;
    public final String packageName;

    public InstallStateData(int i, long j, long j2, int i2, String str) {
        this.installStatus = i;
        this.bytesDownloaded = j;
        this.totalBytesToDownload = j2;
        this.installErrorCode = i2;
        // packageName is the only field checked. A null value makes ValueCodec.throwNullPointer
        // raise a NullPointerException with "Null packageName", so the throw null after it is
        // never reached.
        if (str != null) {
            this.packageName = str;
        } else {
            ValueCodec.throwNullPointer("Null packageName");
            throw null;
        }
    }

    @Override
    public final long a() {
        return bytesDownloaded;
    }

    @Override
    public final int b() {
        return installErrorCode;
    }

    @Override
    public final int c() {
        return installStatus;
    }

    @Override
    public final String d() {
        return packageName;
    }

    @Override
    public final long e() {
        return totalBytesToDownload;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            // The comparison goes through the InstallState accessors rather than fields, so any
            // InstallState implementation holding the same five values is equal to this one.
            if (obj instanceof InstallState) {
                InstallState installState = (InstallState) obj;
                if (installStatus == installState.c() && bytesDownloaded == installState.a() && totalBytesToDownload == installState.e() && installErrorCode == installState.b() && packageName.equals(installState.d())) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = installStatus;
        long j = this.bytesDownloaded;
        // Longs are folded to an int by xoring their high and low halves. For example, 4294967297
        // (2^32 + 1) xored with 1 gives 2^32, whose low 32 bits are 0.
        int i2 = (int) (j ^ (j >>> 32));
        long j2 = this.totalBytesToDownload;
        // Each field is xored into the running value, which is multiplied by 1000003 between
        // fields; int overflow wraps silently.
        return ((((((((i ^ 1000003) * 1000003) ^ i2) * 1000003) ^ ((int) (j2 ^ (j2 >>> 32)))) * 1000003) ^ this.installErrorCode) * 1000003) ^ this.packageName.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("InstallState{installStatus=");
        sb.append(this.installStatus);
        sb.append(", bytesDownloaded=");
        sb.append(this.bytesDownloaded);
        // The totalBytesToDownload part goes through StringBuilderUtils.appendLong, which gets its
        // own label and the label of the next field.
        StringBuilderUtils.appendLong(sb, ", totalBytesToDownload=", this.totalBytesToDownload, ", installErrorCode=");
        sb.append(this.installErrorCode);
        sb.append(", packageName=");
        sb.append(this.packageName);
        sb.append("}");
        return sb.toString();
    }
}
