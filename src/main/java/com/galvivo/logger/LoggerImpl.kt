/*
 * Routes SDK log calls to a local core logger, a remote logger, or both, and forwards core log
 * events to one registered callback. Each short entry point (d, iL, eR and so on) fixes a level
 * and a target, then hands off to the string overload of logBase. That overload normalizes the tag
 * and message and appends the first stack frame outside the logging classes, then writes locally
 * and remotely in two independent steps. The API trace helpers read the caller's method name at a
 * fixed stack depth, so they must be called directly by the method they describe. The only state
 * kept here is the wrapped listener.
 */
package com.galvivo.logger

import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.core.Logger

@PublishedApi
internal object LoggerImpl {
    /**
     * Logger log output target type
     */
    enum class HiveLogOutputTargetType(val value: String) {
        LocalOnly("LocalOnly"),
        RemoteOnly("RemoteOnly"),
        Both("Both")
    }

    @JvmStatic
    fun getCallMethodName(deep: Int): String {
        // Frame 0 is this method, so deep counts frames up from here; deep 2 called from
        // apiCalledLog lands on apiCalledLog's caller.
        val e = Throwable().fillInStackTrace()
        // Guards the index: deep 2 needs at least 3 frames, otherwise the placeholder name is
        // returned.
        return if (e.stackTrace.size >= deep + 1) {
            val stackNameElement: StackTraceElement = e.stackTrace[deep]
            // Drops the package, e.g. "com.galvivo.Auth" becomes "Auth". With no dot, lastIndexOf
            // gives -1 and the whole name is kept.
            val className =
                stackNameElement.className.substring((stackNameElement.className.lastIndexOf('.') + 1))
            val methodName = stackNameElement.methodName

            "$className.$methodName()"
        } else {
            "unknown.unknown()"
        }
    }

    /**
     * Maps a level name to the one-letter code passed to the remote logger; any other string,
     * including "Verbose", falls to "V".
     */
    private fun toRemoteLoggerType(logType: String): String {
        return when (logType) {
            "Trace" -> "T"
            "Debug" -> "D"
            "Info" -> "I"
            "Warning" -> "W"
            "Error" -> "E"
            else -> "V"
        }
    }

    /**
     * Nothing is stored here: each get and each set converts between the public filter and the
     * core logger's filter.
     */
    var logFilter: com.galvivo.Logger.LogFilter
        get() = com.galvivo.Logger.LogFilter.fromCoreLogFilter(Logger.logFilter)
        set(value) {
            Logger.logFilter = value.toCoreLogFilter()
        }

    /**
     * Takes the API name as an argument instead of reading the stack, so the frame it is called
     * from does not matter.
     */
    fun apiCallbackLog(tag: String?, apiName: String, result: String) {
        logBase(
            "Trace",
            tag,
            "\n[API_CB] === $apiName ===\n$result\n\n",
            HiveLogOutputTargetType.Both,
            true
        )
    }

    /**
     * Depth 2 names whichever method called this one, so it must be called directly from the
     * traced API method; that name is also returned.
     */
    fun apiCalledLog(tag: String?, params: String?): String {
        val callMethodName = getCallMethodName(2)
        logBase(
            "Trace",
            tag,
            "\n[API_CALL] === $callMethodName ===\n$params\n\n",
            HiveLogOutputTargetType.Both,
            true
        )
        return callMethodName
    }

    /**
     * Follows the same stack-depth rule as apiCalledLog and also returns the resolved name.
     */
    fun apiReturnLog(tag: String?, result: String?): String {
        val callMethodName = getCallMethodName(2)
        logBase(
            "Trace",
            tag,
            "\n[API_RET] === $callMethodName ===\n$result\n\n",
            HiveLogOutputTargetType.Both,
            true
        )
        return callMethodName
    }

    fun d(msg: String?) {
        d(null, msg)
    }

    fun d(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Debug, tag, msg, HiveLogOutputTargetType.Both, true)
    }

    fun dL(msg: String?) {
        dL(null, msg)
    }

    fun dL(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Debug, tag, msg, HiveLogOutputTargetType.LocalOnly, true)
    }

    fun dR(msg: String?) {
        dR(null, msg)
    }

    fun dR(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Debug, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)
    }

    fun e(msg: String?) {
        e(null, msg)
    }

    fun e(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Error, tag, msg, HiveLogOutputTargetType.Both, true)
    }

    fun eL(msg: String?) {
        eL(null, msg)
    }

    fun eL(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Error, tag, msg, HiveLogOutputTargetType.LocalOnly, true)
    }

    fun eR(msg: String?) {
        eR(null, msg)
    }

    fun eR(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Error, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)
    }

    /**
     * Walks the stack from the innermost frame and takes the first frame whose class is neither
     * the public Logger nor LoggerImpl, which is the code that asked to log.
     */
    fun getCallSourceInfo(): String {
        var stackNameElement =
            Throwable().fillInStackTrace().stackTrace.firstOrNull {
                com.galvivo.Logger::class.java.name != it.className && LoggerImpl::class.java.name != it.className
            }
        // A found frame gives text like "\r at Class.method(File.kt:10)\n"; with none, "
        // [unknown]" is appended instead.
        return stackNameElement?.let { "\r at $it\n" } ?: " [unknown]"
    }

    fun i(msg: String?) {
        i(null, msg)
    }

    fun i(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Info, tag, msg, HiveLogOutputTargetType.Both, true)
    }

    fun iL(msg: String?) {
        iL(null, msg)
    }

    fun iL(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Info, tag, msg, HiveLogOutputTargetType.LocalOnly, true)
    }

    fun iR(msg: String?) {
        iR(null, msg)
    }

    fun iR(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Info, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)
    }

    fun logBase(
        type: com.galvivo.Logger.LogType,
        tag: String?,
        message: String?,
        targetType: HiveLogOutputTargetType,
        isSdkLog: Boolean
    ) {
        // Passes the enum constant's name, so the string branches match only because the constants
        // are spelled Debug, Info, Warning, Error and Verbose.
        logBase(type.name, tag, message, targetType, isSdkLog)
    }

    fun logBase(
        type: String,
        tag: String?,
        message: String?,
        targetType: HiveLogOutputTargetType,
        isSdkLog: Boolean
    ) {
        // A null, empty or whitespace-only tag becomes "Hive".
        val newTag = if (tag.isNullOrBlank()) "Hive" else tag
        // A null message is logged as the literal "(null)", and the call site is appended in every
        // case.
        val newMessage = StringBuilder(message ?: "(null)")
        newMessage.append(getCallSourceInfo())
        val messageString: String = newMessage.toString()

        when (targetType) {
            // A type string with no branch below is not written locally at all.
            HiveLogOutputTargetType.LocalOnly, HiveLogOutputTargetType.Both -> {
                when (type) {
                    // Trace is written locally at info level under a "T/" tag prefix
                    "Trace" -> Logger.i("T/$newTag", messageString)
                    "Debug" -> Logger.d(newTag, messageString)
                    "Info" -> Logger.i(newTag, messageString)
                    "Warning" -> Logger.w(newTag, messageString)
                    "Error" -> Logger.e(newTag, messageString)
                    "Verbose" -> Logger.v(newTag, messageString)
                    else -> {}
                }
            }

            else -> {}
        }

        // This step is separate from the local one, so Both writes to each; the remote side
        // receives every type string and maps unknown ones to "V".
        when (targetType) {
            HiveLogOutputTargetType.RemoteOnly, HiveLogOutputTargetType.Both -> RemoteLoggerV2.log(
                toRemoteLoggerType(type),
                newTag,
                messageString,
                isSdkLog
            )

            else -> {}
        }
    }

    /**
     * Holds the one wrapper this object registered with the core logger, so that it can be removed
     * later.
     */
    private var onLoggerListener: Logger.OnLoggerListener? = null

    fun removeLoggerListener() {
        // Unregisters before clearing the field; clearing first would lose the reference needed
        // for removal.
        Logger.removeListener(onLoggerListener)
        onLoggerListener = null
    }

    fun setLoggerListener(listener: (type: com.galvivo.Logger.LogType, tag: String, message: String) -> Unit) {
        // Dropping the old wrapper first means this object keeps at most one callback attached.
        removeLoggerListener()
        onLoggerListener =
            object : Logger.OnLoggerListener {
                override fun onLogEvent(type: Logger.LogType, tag: String, message: String) {
                    // Translates each core level to the public level of the same name; None has no
                    // public counterpart and is not forwarded.
                    when (type) {
                        Logger.LogType.Verbose -> {
                            listener(com.galvivo.Logger.LogType.Verbose, tag, message)
                        }

                        Logger.LogType.Debug -> {
                            listener(com.galvivo.Logger.LogType.Debug, tag, message)
                        }

                        Logger.LogType.Info -> {
                            listener(com.galvivo.Logger.LogType.Info, tag, message)
                        }

                        Logger.LogType.Warning -> {
                            listener(com.galvivo.Logger.LogType.Warning, tag, message)
                        }

                        Logger.LogType.Error -> {
                            listener(com.galvivo.Logger.LogType.Error, tag, message)
                        }

                        Logger.LogType.None -> {}
                    }
                }
            }
        Logger.addListener(this.onLoggerListener)
    }

    fun v(msg: String?) {
        v(null, msg)
    }

    fun v(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Verbose, tag, msg, HiveLogOutputTargetType.Both, true)
    }

    fun vL(msg: String?) {
        vL(null, msg)
    }

    fun vL(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Verbose, tag, msg, HiveLogOutputTargetType.LocalOnly, true)
    }

    fun vR(msg: String?) {
        vR(null, msg)
    }

    fun vR(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Verbose, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)
    }

    fun w(msg: String?) {
        w(null, msg)
    }

    fun w(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Warning, tag, msg, HiveLogOutputTargetType.Both, true)
    }

    fun wL(msg: String?) {
        wL(null, msg)
    }

    fun wL(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Warning, tag, msg, HiveLogOutputTargetType.LocalOnly, true)
    }

    fun wR(msg: String?) {
        wR(null, msg)
    }

    fun wR(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Warning, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)
    }
}
