/*
 * Empty subclass of zzdj that adds no fields or methods.
 */
package unnamed;

import com.google.android.gms.internal.fido.zzdj;

public final class FidoResponseStub extends zzdj {
}
