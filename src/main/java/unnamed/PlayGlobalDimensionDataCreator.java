/*
 * Rebuilds a zzcl from a Parcel holding two length-prefixed byte arrays, parsing them as
 * PlayDimensions and GlobalDimensions. If either parse fails, a warning is logged and both values
 * fall back to their default instances, so parse errors still yield an object.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.play.games.internal.zzcl;
import com.google.android.libraries.play.games.internal.zznw;

import java.util.logging.Level;

public final class PlayGlobalDimensionDataCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // Each array is read as an int length followed by that many bytes. The writer must therefore
    // put the dimensions first and the global dimensions second, in the same form.
    byte[] dimensionBytes = new byte[parcel.readInt()];
    parcel.readByteArray(dimensionBytes);
    byte[] globalDimensionBytes = new byte[parcel.readInt()];
    parcel.readByteArray(globalDimensionBytes);
    PlayDimensions dimensions;
    GlobalDimensions globalDimensions;
    try {
      // Both parse with an empty registry. If the second parse fails, the first result is
      // discarded as well.
      dimensions = PlayDimensions.parseFrom(dimensionBytes, ProtoRegistries.empty());
      globalDimensions = GlobalDimensions.parseFrom(globalDimensionBytes, ProtoRegistries.empty());
    } catch (zznw e) {
      LoggerHandle logger = zzcl.c;
      ((LogStatement) ((LogStatement) logger.at(Level.WARNING).withCause(e))
          .withLogSite(56,
              "com/google/android/libraries/play/logging/ulex/common/play/logsystem/PlayGlobalDimensionData$1",
              "createFromParcel", "PlayGlobalDimensionData.java")).log();
      // Fall back to defaults when either payload cannot be parsed.
      dimensions = PlayDimensions.defaultInstance();
      globalDimensions = GlobalDimensions.defaultInstance();
    }
    return new zzcl(dimensions, globalDimensions);
  }

  @Override
  public final Object[] newArray(int size) {
    // The array's slots start as null.
    return new zzcl[size];
  }
}
