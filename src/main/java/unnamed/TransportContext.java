package unnamed;

import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.auto.value.AutoValue;

/**
 * The attributes needed by the transport runtime to know where and how to send transport data.
 */
@AutoValue
public abstract class TransportContext {

  /** The name of the backend this context represents. */
  public abstract String getBackendName();

  /** The priority of this context. */
  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public abstract SendPriority getPriority();

  /** Extra binary data that the backend needs. */
  @Nullable
  public abstract byte[] getPayload();

  /** Returns a new context with the same backend name and payload and the given priority. */
  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public final TransportContextImpl withPriority(SendPriority priority) {
    // A null backend name or null priority goes to ValueCodec.throwNullPointer with a message
    // naming the field. The payload may be null and is passed on as is.
    String backend = getBackendName();
    if (backend != null) {
      if (priority != null) {
        byte[] extras = getPayload();
        return new TransportContextImpl(backend, extras, priority);
      }
      ValueCodec.throwNullPointer("Null priority");
      return null;
    }
    ValueCodec.throwNullPointer("Null backendName");
    return null;
  }

  @Override
  public final String toString() {
    String backend = getBackendName();
    SendPriority priority = getPriority();
    byte[] extras = getPayload();
    // A null payload prints as an empty string. Otherwise it is Base64 with NO_WRAP, so the text
    // stays on one line.
    String extrasEncoding = extras == null ? "" : Base64.encodeToString(extras, Base64.NO_WRAP);
    return "TransportContext(" + backend + ", " + priority + ", " + extrasEncoding + ")";
  }
}
