package unnamed

import com.galvivo.core.Logger
import com.galvivo.logger.LoggerImpl

/** Logs a caught exception after a prefix: e at error level, the others as warnings. */
object ExceptionLogger {
    fun e(e: Throwable, prefix: StringBuilder, logger: Logger) = logger.e(prefix.append(e.message).toString())
    fun log(e: Throwable, prefix: StringBuilder, logger: Logger) = logger.w(prefix.append(e.message).toString())
    fun log(prefix: String, e: Throwable, logger: LoggerImpl) = logger.w(prefix + e.message)
    fun logException(prefix: String, e: Throwable, logger: LoggerImpl) = logger.w(prefix + e.message)
}

/** Logs a caught exception after a prefix, as a warning. */
object PrefixedExceptionLogger {
    fun log(prefix: String, e: Throwable, logger: LoggerImpl) = logger.w(prefix + e.message)
}

/** Logs what should never happen, at debug level. */
object ErrorLogger {
    fun d(message: String) = Logger.d(message)
}
