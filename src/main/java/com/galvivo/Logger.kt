/*
 * Provides a static logging facade. Its level methods and apiCalledLog all forward to
 * LoggerImpl.logBase, with output to both targets and a false final flag. The filter is read from
 * and written to LoggerImpl, and the enabled state comes from the core logger. LogFilter mirrors
 * the core logger's filter and converts to and from it by enum constant name.
 */
package com.galvivo

import com.galvivo.logger.LoggerImpl
import com.galvivo.core.Logger as ComCoreLogger

object Logger {
    /**
     * 로그 타입
     */
    enum class LogType {
        /**
         * These constant names must match ComCoreLogger.LogType exactly, because both conversions
         * use valueOf(name). A name missing on either side throws IllegalArgumentException.
         */
        Verbose, Debug, Info, Warning, Error, None
    }

    /**
     * 로그 Filter 타입
     * 내부에서 SDK 메소드를 호출하면서 생성되는 로그와
     * 외부 메소드를 호출하면서 생성되는 로그를 구분하여
     * 로그 레벨을 다르게 설정 할 수 있다.
     */
    @Suppress("WeakerAccess") // public API
    class LogFilter {
        companion object {
            @Suppress("MemberVisibilityCanBePrivate")
            internal fun fromCoreLogFilter(coreLogFilter: ComCoreLogger.LogFilter): LogFilter {
                val logFilter = LogFilter()
                logFilter.coreLog = LogType.valueOf(coreLogFilter.coreLog.name)
                logFilter.serviceLog = LogType.valueOf(coreLogFilter.serviceLog.name)
                return logFilter
            }
        }

        var coreLog: LogType = LogType.Verbose
        var serviceLog: LogType = LogType.Verbose

        @Suppress("MemberVisibilityCanBePrivate")
        internal fun toCoreLogFilter(): ComCoreLogger.LogFilter {
            val coreLogFilter = ComCoreLogger.LogFilter()
            coreLogFilter.coreLog = ComCoreLogger.LogType.valueOf(coreLog.name)
            coreLogFilter.serviceLog = ComCoreLogger.LogType.valueOf(serviceLog.name)
            return coreLogFilter
        }
    }

    @JvmStatic
    var logFilter: LogFilter
        /**
         * Logger의 LogFilter를 반환한다.
         * @return LogFilter
         */
        get() = LoggerImpl.logFilter
        set(value) { LoggerImpl.logFilter = value }

    /**
     * SDK에서 활성화된 로그가 사용중인지 확인한다.
     * @return 로그사용 여부
     */
    @JvmStatic
    val isActivateLogging: Boolean
        get() = ComCoreLogger.logEnable

    /**
     * The default type is never used, because every caller in this object passes a type
     * explicitly.
     */
    private fun log(type: LogType = LogType.Verbose, tag: String?, message: String) {
        LoggerImpl.logBase(type, tag, message, LoggerImpl.HiveLogOutputTargetType.Both, false)
    }

    @JvmStatic
    fun e(tag: String? = null, message: String) = log(LogType.Error, tag, message)

    @JvmStatic
    fun e(message: String) = e(null, message)

    @JvmStatic
    fun w(tag: String? = null, message: String) = log(LogType.Warning, tag, message)

    @JvmStatic
    fun w(message: String) = w(null, message)

    @JvmStatic
    fun i(tag: String? = null, message: String) = log(LogType.Info, tag, message)

    @JvmStatic
    fun i(message: String) = i(null, message)

    @JvmStatic
    fun d(tag: String? = null, message: String) = log(LogType.Debug, tag, message)

    @JvmStatic
    fun d(message: String) = d(null, message)

    @JvmStatic
    fun v(tag: String? = null, message: String) = log(LogType.Verbose, tag, message)

    @JvmStatic
    fun v(message: String) = v(null, message)

    @JvmStatic
    fun apiCalledLog(tag: String?, message: String)  {
        // Passes the string "Trace" instead of a LogType, so this call resolves to a different
        // logBase overload than the level methods use.
        LoggerImpl.logBase(
            "Trace",
            tag,
            message,
            LoggerImpl.HiveLogOutputTargetType.Both,
            false
        )
    }

    @JvmStatic
    fun apiCalledLog(message: String) = apiCalledLog(null, message)
}
