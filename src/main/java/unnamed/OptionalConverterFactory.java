/*
 * Converter factory for Optional response types. For Optional<T>, it asks the registry for a
 * converter of T and wraps it so the converted result comes back inside an Optional. Any other raw
 * type gets null from this factory, meaning it declines that type.
 */
package unnamed;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;

public final class OptionalConverterFactory extends Converter.Factory {
    public static final OptionalConverterFactory INSTANCE = new OptionalConverterFactory();

    @Override
    public final Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                         ConverterRegistry registry) {
        if (TypeUtils.getRawType(type) != Optional.class) return null;

        // type is Optional<T>
        Type innerType = TypeUtils.getParameterUpperBound(0, (ParameterizedType) type);
        Converter<ResponseBody, ?> delegate =
                registry.responseBodyConverter(innerType, annotations);
        return new OptionalConverter<>(delegate);
    }

    /**
     * Implements the raw Converter type, so convert takes and returns Object and casts its input
     * to ResponseBody.
     */
    public static final class OptionalConverter<T> implements Converter {
        public final Converter<ResponseBody, T> delegate;

        public OptionalConverter(Converter<ResponseBody, T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public final Object convert(Object value) throws IOException {
            ResponseBody body = (ResponseBody) value;
            // ofNullable turns a null from the delegate into Optional.empty() instead of throwing.
            return Optional.ofNullable(delegate.convert(body));
        }
    }
}
