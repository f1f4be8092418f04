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
