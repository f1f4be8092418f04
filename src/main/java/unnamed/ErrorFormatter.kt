package unnamed

import java.util.UUID

/** Appends an exception to a log line's prefix. */
object ErrorFormatter {
    fun describe(e: Throwable, prefix: StringBuilder): String = prefix.append(e).toString()
}

/** Appends a throwable's message to a log line's prefix. */
object ThrowableFormatter {
    fun format(t: Throwable, prefix: StringBuilder): String = prefix.append(t.message).toString()
}

/** Makes the GUIDs that name network sessions. */
object ResultMessageFormatter {
    fun generateGuid(): String = UUID.randomUUID().toString()
}
