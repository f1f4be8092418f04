package unnamed

/**
 * The text of a caught exception after a prefix, e.g. "[Exception] java.io.IOException: ...".
 */
object ExceptionText {
    fun format(prefix: String, e: Throwable): String = prefix + e
}

object ExceptionTextBuilder {
    fun build(e: Throwable, prefix: StringBuilder): String = prefix.append(e).toString()
}
