/*
 * Retrofit converter factory that routes request and response bodies through one Gson instance.
 * Request conversion gets a TypeAdapter for the declared type and wraps it, together with the
 * Gson, in an NNGGsonRequestBodyConverter. Response conversion hands the Gson and the raw type to
 * an NngResponseConverter.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Supplies Gson-based request and response converters, both using the given NNGGson instance.
 */
public final class NNGConverterFactory extends Converter.Factory {
    public final Gson gson;

    public NNGConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public final Converter<?, RequestBody> requestBodyConverter(Type type,
                               Annotation[] parameterAnnotations,
                               Annotation[] methodAnnotations,
                               Retrofit retrofit) {
        // A null type or a null method annotations array fails with NullPointerException before
        // any adapter lookup.
        Objects.requireNonNull(type);
        Objects.requireNonNull(methodAnnotations);
        // Gson's getAdapter returns a cached adapter for this type or builds a new one.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        Objects.requireNonNull(adapter);
        return new NNGGsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public final Converter<ResponseBody, ?> responseBodyConverter(Type type,
                               Annotation[] annotations,
                               Retrofit retrofit) {
        // Only the annotations are checked here; the type is passed on unchecked.
        Objects.requireNonNull(annotations);
        return new NngResponseConverter<>(gson, type);
    }

}
