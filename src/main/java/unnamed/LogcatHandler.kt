/*
 * Forwards java.util.logging records to logcat. Levels above INFO map to WARN, INFO maps to INFO,
 * and lower levels map to DEBUG. The tag comes from LogTagRegistry, or else from the logger name
 * cut to 23 characters. Any thrown stack trace is appended before the text is split into lines and
 * printed.
 */
package unnamed

import android.util.Log

import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord

/**
 * A log handler that publishes java.util.logging records to Android's logcat.
 */
object LogcatHandler : Handler() {
  override fun close() {}

  override fun flush() {}

  override fun publish(record: LogRecord) {
    val loggerName: String = record.loggerName
    val level = if (record.level.intValue() > Level.INFO.intValue()) {
      Log.WARN
    } else if (record.level.intValue() == Level.INFO.intValue()) {
      Log.INFO
    } else {
      Log.DEBUG
    }
    var message: String = record.message
    val thrown = record.thrown
    val tag = LogTagRegistry.knownLoggerTags[loggerName] ?: loggerName.take(23)
    if (Log.isLoggable(tag, level)) {
      if (thrown != null) {
        message = StringBuilder(message).append('\n').append(Log.getStackTraceString(thrown)).toString()
      }
      // Log each line separately, in chunks of at most 4000 characters.
      val length = message.length
      var i = 0
      while (i < length) {
        var newline = message.indexOf('\n', i)
        if (newline == -1) {
          newline = length
        }
        // A 9000-character line prints as 0-4000, 4000-8000 and 8000-9000, after which i skips
        // past the newline. An empty message prints nothing.
        while (true) {
          val end = minOf(newline, i + 4000)
          Log.println(level, tag, message.substring(i, end))
          if (end >= newline) {
            i = end + 1
            break
          }
          i = end
        }
      }
    }
  }
}
