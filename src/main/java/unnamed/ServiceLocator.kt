package unnamed

import com.galvivo.core.Request
import java.nio.charset.Charset

/**
 * Makes an instance of a class through its no-argument constructor (the protocol requests and
 * their factories); the two further arguments are unused.
 */
object ServiceLocator {
    fun <T> get(type: Class<T>, a: Any?, b: Any?): T = type.getDeclaredConstructor().newInstance()
    fun <T> newInstance(type: Class<T>, a: Any?, b: Any?): T = get(type, a, b)
    fun <T> resolve(type: Class<T>, a: Any?, b: Any?): T = get(type, a, b)
    fun <T> createInstance(type: Class<T>, a: Any?, b: Any?): T = get(type, a, b)
}

object InstanceFactory {
    fun <T> create(type: Class<T>, a: Any?, b: Any?): T = ServiceLocator.get(type, a, b)
}

object ReflectiveFactory {
    fun <T> newInstance(type: Class<T>, a: Any?, b: Any?): T = ServiceLocator.get(type, a, b)
}

/** Sets a request's body to a text in a charset. */
object StringAppender {
    fun setBody(text: String, charset: Charset, request: Request) {
        request.body = text.toByteArray(charset)
    }
}

object RequestBodyWriter {
    fun writeBody(text: String, charset: Charset, request: Request) = StringAppender.setBody(text, charset, request)
}
