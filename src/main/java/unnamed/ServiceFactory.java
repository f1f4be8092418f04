package unnamed;

import com.google.android.gms.internal.measurement.zzyf;

/**
 * Creates new instances of {@link com.google.android.gms.internal.measurement.j}.
 */
public final class ServiceFactory extends zzyf {
  @Override
  public final Object a() {
    return new com.google.android.gms.internal.measurement.j();
  }
}
