package unnamed;

import com.google.gson.reflect.TypeToken;
import com.navercorp.nng.android.sdk.api.settings.NNGGson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Supplies Gson-based request and response converters, both using the shared NNGGson instance.
 */
public final class NNGConverterFactory extends vo0.a {

    @Override
    public final vo0<?, da3> a(Type type,
                               Annotation[] parameterAnnotations,
                               Annotation[] methodAnnotations,
                               yb3 retrofit) {
        Objects.requireNonNull(type);
        Objects.requireNonNull(methodAnnotations);
        // The adapter is resolved when the converter is created and is handed to it.
        l34 adapter = NNGGson.a.getAdapter(TypeToken.get(type));
        Objects.requireNonNull(adapter);
        return new NNGGsonRequestBodyConverter<>(NNGGson.a, adapter);
    }

    @Override
    public final vo0<nb3, ?> b(Type type,
                               Annotation[] annotations,
                               yb3 retrofit) {
        Objects.requireNonNull(annotations);
        // The response converter receives only the type; no adapter is resolved here.
        return new NNGGsonResponseBodyConverter<>(NNGGson.a, type);
    }

}
