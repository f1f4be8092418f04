/*
 * Retrofit converter that parses a response body as JSON with Gson into the target type. convert
 * reads the whole body into a JsonElement and closes the body on every path. Non-object JSON goes
 * straight to Gson, and objects go to parseObject, which requires a "content" member. Any failure
 * is logged under the converter's tag with the type and response, then rethrown as is through
 * sneakyThrow, checked exceptions included.
 */
package unnamed;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.navercorp.nng.android.sdk.api.entity.paging.Pageable;

import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Converter;

public final class NngResponseConverter<T> implements Converter {
    public final Gson gson;
    public final Type type;
    public final TagLogger logger;

    public NngResponseConverter(Gson gson, Type type) {
        // getClass only forces a NullPointerException when gson is null.
        gson.getClass();
        this.gson = gson;
        this.type = type;
        this.logger = new TagLogger("NNGApiResponseBodyConverter");
    }

    public final Object parseObject(Gson gson, JsonObject json, Type type) {
        try {
            gson.getClass();
            try {
                // Parsing works on a deep copy, so the log message in the catch block still prints
                // the json as received.
                JsonObject copy = json.deepCopy();
                Map<String, JsonElement> members = copy.asMap();
                if(!members.containsKey("content")) {
                    // An object without "content" fails here and lands in the catch block, which
                    // logs and rethrows.
                    throw new Exception();
                }
                // Paged responses are mapped as a whole, others only by their "content" member
                if(members.containsKey("paging") && Pageable.class.isAssignableFrom(TypeToken.get(type).getRawType())) {
                    return gson.fromJson(copy, type);
                }
                return gson.fromJson(copy.get("content"), type);
            } catch(Exception e) {
                String s = "JSONConverter::Type:" + type.toString() + "response:" + json;
                Log.e(logger.tag, s, e);
                throw e;
            }
        } catch(Throwable t) {
            // sneakyThrow throws t itself, so this throw only satisfies the compiler and nothing
            // is wrapped.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object convert(final Object value) {
        try {
            ResponseBody body = (ResponseBody) value;
            Type type = this.type;
            // Forces a NullPointerException on a null body before any parsing.
            body.getClass();
            try {
                JsonElement element = JsonParser.parseReader(body.charStream());
                boolean isObject = element instanceof JsonObject;
                Gson gson = this.gson;
                if(!isObject) {
                    return gson.fromJson(element, type);
                }
                return parseObject(gson, (JsonObject) element, type);
            } catch(Exception e) {
                String s = "JSONConverter::Type:" + type.toString() + "response:" + body;
                Log.e(logger.tag, s, e);
                throw e;
            } finally {
                // Runs whether parsing succeeded or failed, so the body is always released.
                body.close();
            }
        } catch(Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
