/*
 * Supplies an HTTP client setup made of no default parameters, a Gson-backed body converter,
 * default client options and an empty interceptor list, with each piece built anew on every call.
 * It also chooses the Cronet API level from the library's major version. As an ObjectSupplier it
 * returns a value read through Google measurement statics. INSTANCE and DEFAULT are two separate
 * instances.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzags;
import com.google.android.gms.measurement.internal.zzfy;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;

import org.chromium.net.ApiVersion;

public final class CronetApiProvider implements HttpClientConfig, ObjectSupplier {
    public static final CronetApiProvider INSTANCE = new CronetApiProvider();
    public static final CronetApiProvider DEFAULT = new CronetApiProvider();

    // From Cronet major version 59 on, the maximum available API level is used.
    public static int getCronetApiLevel() {
        // The major version is the text before the first dot; for example "58.0.3029" gives 58,
        // which is below 59, so the base API level is returned.
        if (Integer.parseInt(ApiVersion.getCronetVersion().split("\\.")[0]) < 59) {
            return ApiVersion.getApiLevel();
        }
        return ApiVersion.getMaximumAvailableApiLevel();
    }

    @Override
    public Map defaultParameters() {
        return MapsKt.emptyMap();
    }

    @Override
    public BodyConverter.Factory converterFactory() {
        Gson gson = new Gson();
        return new GsonBodyConverterFactory(gson);
    }

    @Override
    public ClientOptions createOptions() {
        return new ClientOptions();
    }

    @Override
    public ArrayList interceptors() {
        return new ArrayList<>();
    }

    @Override
    public Object get() {
        List flagList = zzfy.a;
        return zzags.b.get().zzc();
    }
}
