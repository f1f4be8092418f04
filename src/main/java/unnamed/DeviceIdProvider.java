/*
 * Derives a device id by hashing a build-property fingerprint, the Build serial and the secure
 * android_id into uppercase hex. It falls back to the bare fingerprint when hashing throws or
 * yields an empty string. The fingerprint needs no context, but getDeviceId reads android_id
 * through the delegate, which must be a Context or the cast fails.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

import kotlin.text.Charsets;

/**
 * The device id of the community SDK's logs, computed from the build's fields and the context held
 * in {@link #delegate}.
 */
public final class DeviceIdProvider {
  public static DeviceIdProvider instance;
  public final Object delegate;

  public static final Object hashCache = new Object();

  public String getDeviceId() {
    String fingerprint = buildFingerprint();
    String serial = Build.SERIAL;
    String androidId =
        Settings.Secure.getString(((Context) delegate).getContentResolver(), "android_id");
    String combined = fingerprint + serial + androidId;
    String deviceId = null;
    try {
      deviceId = "".concat(hashHex(combined));
    } catch (Exception e) {
      // Falls back to the fingerprint below.
    }
    return deviceId == null || deviceId.length() == 0
        ? "" + buildFingerprint()
        : deviceId;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }

  public static String hashHex(String message) {
    try {
      // Empty input is returned unchanged, without hashing.
      if (message.length() == 0) {
        return message;
      }
      StringBuffer buffer = new StringBuffer();
      MessageDigest digest = MessageDigest.getInstance("");

      byte[] bytes = message.getBytes(Charsets.UTF_8);
      digest.update(bytes, 0, message.length());
      byte[] hash = digest.digest();
      // Each byte becomes exactly two hex digits: a value such as 0x0A is padded to 0a and later
      // uppercased to 0A, so the output is twice as long as the digest.
      for (byte b : hash) {
        int i = b & 0xff;
        if (i <= 0xf) {
          buffer.append("0");
        }
        buffer.append(Integer.toHexString(i));
      }
      String value = buffer.toString();
      value = value.toUpperCase();
      return value;
    } catch (Throwable e) {
      // Rethrows any failure, checked or not, without declaring it, so a caller such as
      // getDeviceId catches it as an ordinary exception.
      throw sneakyThrow(e);
    }
  }

  public static String buildFingerprint() {
    StringBuffer buffer = new StringBuffer();
    // The result is always 15 characters: this prefix, then one digit per build field, the last
    // digit of that field's length; a BRAND of google (6 letters) adds 6, and a MODEL of 10 or 20
    // characters adds 0.
    buffer.append("35");
    buffer.append(Build.BOARD.length() % 10);
    buffer.append(Build.BRAND.length() % 10);
    buffer.append(Build.CPU_ABI.length() % 10);
    buffer.append(Build.DEVICE.length() % 10);
    buffer.append(Build.DISPLAY.length() % 10);
    buffer.append(Build.HOST.length() % 10);
    buffer.append(Build.ID.length() % 10);
    buffer.append(Build.MANUFACTURER.length() % 10);
    buffer.append(Build.MODEL.length() % 10);
    buffer.append(Build.PRODUCT.length() % 10);
    buffer.append(Build.TAGS.length() % 10);
    buffer.append(Build.TYPE.length() % 10);
    buffer.append(Build.USER.length() % 10);
    String deviceId = buffer.toString();
    return deviceId;
  }

  public DeviceIdProvider(Object delegate) {
    this.delegate = delegate;
  }
}
