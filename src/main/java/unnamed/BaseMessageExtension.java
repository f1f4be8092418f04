/*
 * Abstract base that adds nothing to zzacr; subclasses inherit its behaviour.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzacr;

public abstract class BaseMessageExtension extends zzacr {}
