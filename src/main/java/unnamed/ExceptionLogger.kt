package unnamed

import com.galvivo.core.Logger

/**
 * Logs a caught exception's message after a prefix: e at error level, the others as warnings.
 * The logger passed (core Logger or the services' LoggerImpl) names who logs; all go to Logger.
 */
object ExceptionLogger {
    fun e(e: Throwable, prefix: StringBuilder, logger: Logger) = logger.e(prefix.append(e.message).toString())
    fun log(e: Throwable, prefix: StringBuilder, logger: Logger) = logger.w(prefix.append(e.message).toString())
    fun log(prefix: String, e: Throwable, logger: Any) = Logger.w(prefix + e.message)
    fun logException(prefix: String, e: Throwable, logger: Any) = Logger.w(prefix + e.message)
}

/** Logs a caught exception's message after a prefix, as a warning. */
object PrefixedExceptionLogger {
    fun log(prefix: String, e: Throwable, logger: Any) = Logger.w(prefix + e.message)
}

/** Logs what should never happen, at debug level. */
object ErrorLogger {
    fun d(message: String) = Logger.d(message)
}

/** A log line: a prefix and a caught exception's message. */
object ExceptionMessage {
    fun build(prefix: String, e: Throwable) = prefix + e.message
}

/** A result message: a prefix and a caught exception. */
object ExceptionTextBuilder {
    fun build(e: Throwable, prefix: StringBuilder): String = prefix.append(e).toString()
}

object ExceptionText {
    fun format(prefix: String, e: Throwable): String = prefix + e
}

/** Logs a caught exception's message after a prefix, as a warning under a tag. */
object LogHelper {
    fun logException(prefix: String, e: Throwable, logger: Any, tag: String) = Logger.w(tag, prefix + e.message)
}
