/*
 * Gathers several unrelated helpers in one class that implements four interfaces, with an int kind
 * choosing what zza returns. Static helpers write varints, convert dp to pixels, and check ad
 * unit, placement and bid response strings, returning the first AdError found or null. then turns
 * a finished Task's zzjh result into a zzmg message: it copies the scalar fields and rebuilds
 * every flag according to its type. A flag with an unknown type makes the whole result null.
 */
package unnamed;

import dramerex.k34;
import dramerex.k44;
import dramerex.l44;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.consent_sdk.zzqp;
import com.google.android.gms.internal.fido.zzdy;
import com.google.android.gms.internal.measurement.zzacr;
import com.google.android.gms.internal.measurement.zzadp;
import com.google.android.gms.internal.measurement.zzags;
import com.google.android.gms.internal.measurement.zzaja;
import com.google.android.gms.internal.measurement.zzajb;
import com.google.android.gms.internal.measurement.zzjf;
import com.google.android.gms.internal.measurement.zzjh;
import com.google.android.gms.internal.measurement.zzjo;
import com.google.android.gms.internal.measurement.zzmg;
import com.google.android.gms.internal.measurement.zzmh;
import com.google.android.gms.internal.measurement.zzmi;
import com.google.android.gms.measurement.internal.zzfy;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.List;

public final class ProtoTaskContinuation implements zzqp, BooleanFlagSource, zzdy, Continuation {
  /**
   * Shared instances for kinds 1, 4 and 6; in zza only kind 4 takes a different path from the
   * others.
   */
  public static final int defaultKind = 0;
  public static final ProtoTaskContinuation kindOne = new ProtoTaskContinuation(1);
  public static final ProtoTaskContinuation kindFour = new ProtoTaskContinuation(4);
  public static final ProtoTaskContinuation kindSix = new ProtoTaskContinuation(6);
  public final int kind;

  public ProtoTaskContinuation(int kind) {
    this.kind = kind;
  }

  /**
   * Wraps the value in a k34 and passes it to l44.a.
   */
  public static l44 fromLong(long value) {
    return l44.a(new k34(value));
  }

  // Writes the value in 7-bit groups, lowest group first, optionally zig-zag encoding it.
  public static void writeVarint(long value, k44 output, boolean encodeZigZag) {
    try {
      long[] maskParts = {2000490107L, 1476547902L, 1834034217L, 268849430L, 1839467528L, 4368198174L,
          449620248L, 1652701270L, 1629190168L};
      long firstPart = maskParts[0];
      long mask = (~firstPart & maskParts[1] | maskParts[2]) + (firstPart & maskParts[3] | maskParts[4])
          - maskParts[5] + maskParts[6] ^ maskParts[7] % maskParts[8];
      int shift = AdEvent.adjustIndex(1027101999, 1121861623, 2097482120, 23637094) ^ 0x47a381c;

      // Zig-zag encoding maps signed values to unsigned ones so small magnitudes stay short: 1
      // becomes 2, and -1 becomes (-2) ^ (-1) = 1.
      if (encodeZigZag) {
        value = (value + value) ^ (value >> 63);
      }

      int bytesUsed = 1;
      while (true) {
        long chunk = value & mask;
        // The unsigned shift fills with zeros, so even a negative value reaches 0 and ends the
        // loop after at most ten groups.
        value >>>= 7;
        boolean hasMore = value != 0L || bytesUsed < 0;

        int byteValue = (int) chunk;
        // Every group except the last gets the 0x80 continuation bit, which tells a reader that
        // another group follows.
        if (hasMore) {
          byteValue = (byteValue | 0x80) << shift >> shift;
        }

        output.a.write((byte) byteValue);
        if (!hasMore) {
          return;
        }
        bytesUsed++;
      }
    } catch (Throwable thrown) {
      // Any Throwable from the encoding or the write, checked ones included, is passed on
      // unchanged through rethrow.
      throw rethrow(thrown);
    }
  }

  /**
   * Converts dp through TypedValue.applyDimension and the display metrics, then truncates the
   * float result to int. A context whose resources are null gives 0.
   */
  public static int dpToPx(@NonNull Context context, float dp) {
    Resources resources = context.getResources();
    if (resources == null) {
      return 0;
    }

    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
    return (int) TypedValue.applyDimension(1, dp + 0.5f, displayMetrics);
  }

  /**
   * Checks the ad unit ID, then the placement ID. TextUtils.isEmpty counts null as empty, so null
   * or "" in either yields code 101, logged at error level under tag bm2. Only the first failure
   * is reported, and null is returned when both IDs are present.
   */
  @Nullable
  public static AdError validateIds(@Nullable String adUnitId, @Nullable String placementId) {
    AdError error;

    if (TextUtils.isEmpty(adUnitId)) {
      error = AdErrors.createError(
          101,
          "Missing or invalid ad Unit ID configured for this ad source instance in "
              + "the AdMob or Ad Manager UI.");

      Log.e("bm2", error.toString());
      return error;
    }

    if (TextUtils.isEmpty(placementId)) {
      error = AdErrors.createError(
          101,
          "Missing or invalid Placement ID configured for this ad source instance in "
              + "the AdMob or Ad Manager UI.");

      Log.e("bm2", error.toString());
      return error;
    }

    return null;
  }

  /**
   * Runs validateIds first and returns its error unchanged. Only when both IDs are valid does an
   * empty or null bid response yield code 103, logged as a warning. Null means all three strings
   * are present.
   */
  @Nullable
  public static AdError validateBiddingIds(
      @Nullable String adUnitId,
      @Nullable String placementId,
      @Nullable String bidResponse) {
    AdError idValidationError = validateIds(adUnitId, placementId);

    if (idValidationError != null) {
      return idValidationError;
    }

    AdError error;

    if (TextUtils.isEmpty(bidResponse)) {
      error = AdErrors.createError(
          103,
          "Missing or invalid Mintegral bidding signal in this ad request.");

      Log.w("bm2", error.toString());
      return error;
    }

    return null;
  }

  /**
   * Reads task.getResult() as a zzjh, which the Tasks API throws from when the task did not
   * succeed. Every copy calls k() on the builder before writing to its b message, and m() builds
   * the finished message.
   */
  @Override
  public Object then(Task task) {
    zzjh sourceData = (zzjh) task.getResult();
    zzadp resultBuilder = zzmg.D();

    String appInstanceId = sourceData.f;
    resultBuilder.k();
    ((zzmg) resultBuilder.b).E(appInstanceId);

    String pseudonymousId = sourceData.h;
    resultBuilder.k();
    ((zzmg) resultBuilder.b).G(pseudonymousId);

    boolean trackingEnabled = sourceData.k;
    resultBuilder.k();
    ((zzmg) resultBuilder.b).J(trackingEnabled);

    long previousGmpAppId = sourceData.l;
    resultBuilder.k();
    ((zzmg) resultBuilder.b).K(previousGmpAppId);

    // The byte field is optional: when it is null, F is never called and the message keeps its
    // default.
    byte[] appId = sourceData.g;
    if (appId != null) {
      ByteSlice appIdBytes = zzacr.m(0, appId.length, appId);
      resultBuilder.k();
      ((zzmg) resultBuilder.b).F(appIdBytes);
    }

    for (zzjf flagGroup : sourceData.i) {
      for (zzjo flag : flagGroup.g) {
        zzmh flagBuilder;
        // The type selects the value field: 1 is long g, 2 is boolean h, 3 is double i, 4 is
        // String j, and 5 is bytes k. Strings and bytes pass through Preconditions.i before they
        // are used.
        int type = flag.l;
        String flagName = flag.f;

        if (type == 1) {
          flagBuilder = zzmi.D();
          flagBuilder.q(flagName);
          if (type != 1) {
            Logs.log("Not a long type");
            return null;
          }

          long longValue = flag.g;
          flagBuilder.k();
          ((zzmi) flagBuilder.b).G(longValue);
        } else if (type == 2) {
          flagBuilder = zzmi.D();
          flagBuilder.q(flagName);
          if (type != 2) {
            Logs.log("Not a boolean type");
            return null;
          }

          boolean boolValue = flag.h;
          flagBuilder.k();
          ((zzmi) flagBuilder.b).H(boolValue);
        } else if (type == 3) {
          flagBuilder = zzmi.D();
          flagBuilder.q(flagName);
          if (type != 3) {
            Logs.log("Not a double type");
            return null;
          }

          double doubleValue = flag.i;
          flagBuilder.k();
          ((zzmi) flagBuilder.b).I(doubleValue);
        } else if (type == 4) {
          flagBuilder = zzmi.D();
          flagBuilder.q(flagName);
          if (type != 4) {
            Logs.log("Not a String type");
            return null;
          }

          String stringValue = flag.j;
          Preconditions.i(stringValue);
          flagBuilder.k();
          ((zzmi) flagBuilder.b).J(stringValue);
        } else {
          // An unknown type such as 7 logs "Unrecognized flag type: 7", sizing the builder at one
          // digit plus 24. It then abandons the whole conversion by returning null, even if
          // earlier flags were already added.
          if (type != 5) {
            int length = String.valueOf(type).length();
            Logs.log(StringHelpers.appendAndBuild(
                new StringBuilder(length + 24), "Unrecognized flag type: ", type));
            return null;
          }

          flagBuilder = zzmi.D();
          flagBuilder.q(flagName);
          if (type != 5) {
            Logs.log("Not a bytes type");
            return null;
          }

          byte[] flagBytes = flag.k;
          Preconditions.i(flagBytes);
          ByteSlice flagByteSlice = zzacr.m(0, flagBytes.length, flagBytes);
          flagBuilder.k();
          ((zzmi) flagBuilder.b).K(flagByteSlice);
        }

        zzmi builtFlag = (zzmi) flagBuilder.m();
        resultBuilder.k();
        ((zzmg) resultBuilder.b).H(builtFlag);
      }

      String[] appDirectedAdIds = flagGroup.h;
      // A null array adds nothing; otherwise each entry is added in array order.
      if (appDirectedAdIds != null) {
        for (int index = 0; index < appDirectedAdIds.length; index++) {
          String adId = appDirectedAdIds[index];
          resultBuilder.k();
          ((zzmg) resultBuilder.b).I(adId);
        }
      }
    }

    return (zzmg) resultBuilder.m();
  }

  @Override
  public Object zza() {
    // Kind 4 reads through zzags.b, and every other kind, including 1 and 6, reads through
    // zzaja.b.
    switch (this.kind) {
      case 4:
        {
          // Reading the list makes sure zzfy is initialized first.
          List flagList = zzfy.a;
          return zzags.b.get().e0();
        }
      default:
        {
          List flagList = zzfy.a;
          return ((zzajb) zzaja.b.a.a).zzb();
        }
    }
  }

  /**
   * The unchecked cast lets any Throwable be thrown without a throws clause. The return type only
   * lets callers write throw rethrow(...), since the method never returns normally.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
