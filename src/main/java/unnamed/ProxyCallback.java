/*
 * One object serves four callback interfaces. Its Supplier side makes a new ConcurrentSkipListMap
 * on every get, and its Function side forwards to c3.u. Its settings reader reads from
 * Settings.Secure, and its FeatureManager completion callback lets kind 1 or any other kind pick
 * the listener to notify. Static helpers concatenate strings and build messages for thrown
 * exceptions.
 */
package unnamed;

import android.content.ContentResolver;
import android.provider.Settings;

import androidx.arch.core.util.Function;

import com.facebook.appevents.AppEventsManager$start$1;
import com.facebook.internal.FeatureManager;
import com.facebook.internal.instrument.InstrumentManager;

import java.util.concurrent.ConcurrentSkipListMap;

public final class ProxyCallback implements Supplier, FeatureManager.Callback, Function, com.applovin.impl.sdk.m.d {
  public final int kind;

  public ProxyCallback(int kind) {
    this.kind = kind;
  }

  public static String concat(String input, String suffix) {
    String result = new StringBuilder(input).append(suffix).toString();
    return result;
  }

  /**
   * Appends the index to the caller's message and then always throws, so it never returns.
   */
  public static void throwIndexOutOfBounds(int startIndex, StringBuilder message) {
    message.append(startIndex);
    throw new IndexOutOfBoundsException(message.toString());
  }

  /**
   * Message shape: context "load ", location "x", version 7 and cause "io" give "load x, pkg id:7,
   * caused by:io". The error is passed along as the second constructor argument.
   */
  public static void throwWrappedError(String context, Object location, long packageVersion, Object cause, Throwable error) {
    String message = new StringBuilder(context)
        .append(location)
        .append(", pkg id:")
        .append(packageVersion)
        .append(", caused by:")
        .append(cause)
        .toString();

    throw new com.bykv.vk.openvk.preload.geckox.b.b(message, error);
  }

  @Override
  public String a(ContentResolver contentResolver, String settingName) {
    return Settings.Secure.getString(contentResolver, settingName);
  }

  @Override
  public Object apply(Object input) {
    return com.applovin.impl.c3.u((com.applovin.impl.m5) input);
  }

  @Override
  public Object get() {
    return new ConcurrentSkipListMap();
  }

  @Override
  public void onCompleted(boolean success) {
    switch (this.kind) {
      case 1:
        InstrumentManager.c(success);
        break;
      default:
        AppEventsManager$start$1.f(success);
        break;
    }
  }
}
