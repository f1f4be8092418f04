/*
 * Serializes a request body to JSON: the service's TypeAdapter writes the value through a Gson
 * JsonWriter into a string, which becomes the request's UTF-8 JSON body.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Converter
import java.io.StringWriter

/** Writes a request's body as JSON with the service's Gson. */
class NNGGsonRequestBodyConverter<T>(val gson: Gson, val adapter: TypeAdapter<T>) : Converter<T, RequestBody> {
    override fun convert(value: T): RequestBody {
        val out = StringWriter()
        adapter.write(gson.newJsonWriter(out), value)
        return out.toString().toRequestBody("application/json; charset=UTF-8".toMediaType())
    }
}
