/*
 * Zero-argument supplier whose kind, fixed at construction, chooses which of five static factories
 * runs on every invoke.
 */
package unnamed;

import com.inmobi.media.Qq;
import com.unity3d.ads.core.data.datasource.AppForegroundDurationObserver;
import com.unity3d.ads.core.domain.HandleInvocationsFromAdViewer;
import com.unity3d.services.core.di.ServiceProvider;

import kotlin.jvm.functions.Function0;

public final class DefaultSupplier implements Function0 {
  public final int kind;

  public DefaultSupplier(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0:
        return AppForegroundDurationObserver.b();
      case 1:
        return HandleInvocationsFromAdViewer.y();
      case 2:
        return Qq.a();
      case 3:
        return ServiceProvider.P();
      // Any kind other than 0 to 3, negatives included, falls through to this call.
      default:
        return com.inmobi.media.i3.b();
    }
  }
}
