package unnamed;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

/** A {@link ChannelHandler} that wraps an {@link AdListener} argument. */
public final class AdListenerFunction implements ChannelHandler {
  @Override
  public final Object apply(ArrayList args, InvocationContext context) {
    return new AdListenerWrapper((AdListener) AdUtils.castAt(args, 0, AdListener.class));
  }
}
