package unnamed

import android.util.Log

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Wraps Android's [Log] API with:
 * - Conditional debug logging (controlled by the [DEBUG_ENABLED] flag)
 * - Message chunking for long debug messages (>3000 characters)
 * - String formatting with variable arguments
 *
 * @property tag The tag used to identify log messages from this logger instance
 */
class TagLogger(@JvmField val tag: String) {
  companion object {
    /**
     * One flag is shared by every TagLogger. The AtomicBoolean makes a toggle from any thread
     * visible to all of them.
     */
    @JvmField
    val DEBUG_ENABLED: AtomicBoolean = AtomicBoolean(false)
  }

  /**
   * Logs a debug message if [DEBUG_ENABLED] is `true`.
   *
   * - Formats the message when `args` are provided
   * - Splits messages exceeding 3000 characters into chunks between separator lines
   *
   * @param msg Message format string, or `null` (treated as empty string)
   * @param args Optional format arguments
   */
  fun logDebug(msg: String?, vararg args: Any?) {
    // Checked first, so disabled debug logging skips formatting entirely.
    if (!DEBUG_ENABLED.get()) return

    var message = msg.orEmpty()

    if (args.isNotEmpty()) {
      // Formatting runs only when args are given, so a '%' in a bare message prints literally.
      message = java.lang.String.format(message, *args)
    }

    val maxChunkSize = 3000
    if (message.length > maxChunkSize) {
      Log.d(tag, "--------------------------------------------------------------")
      // A 7000-character message prints as 3000, 3000 and 1000 between separator lines. Exactly
      // 3000 characters goes out as one call with no separators.
      while (message.length > maxChunkSize) {
        Log.d(tag, message.substring(0, maxChunkSize))
        message = message.substring(maxChunkSize)
      }
      Log.d(tag, message)
      Log.d(tag, "--------------------------------------------------------------")
      return
    }

    Log.d(tag, message)
  }

  /**
   * Logs a warning message prefixed with "[WARN]", formatted when `args` are provided.
   *
   * @param msg Message format string
   * @param args Optional format arguments
   */
  fun logWarn(msg: String, vararg args: Any?) {
    var message = msg
    if (args.isNotEmpty()) {
      message = java.lang.String.format(message, *args)
    }
    // The message goes in as an argument, not a template, so any '%' it contains is not
    // reinterpreted.
    message = java.lang.String.format("[WARN] %s", message)
    Log.w(tag, message)
  }
}
