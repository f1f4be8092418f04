/*
 * Lexes JSON straight from an in-memory string, keeping a shared cursor in position, where -1
 * marks a source that was run past its end. Each scanning method skips space, newline, carriage
 * return and tab, looks at the next character, and stores the new offset back into position.
 * Quoted strings take a substring fast path unless they hold an escape, and tryConsumeName looks
 * ahead without moving the cursor.
 */
package unnamed

/**
 * Reads JSON tokens from a whole in-memory [String].
 */
open class JsonTextReader(val source: String) : JsonLexerBase() {
    override fun skipWhitespace() : Int {
        var i = position
        // A cursor of -1 means an earlier call ran past the end, so there is nothing to skip.
        if (i == -1) {
            return i
        }
        while (i < source.length && (source[i] == ' ' || source[i] == '\n' || source[i] == '\r' || source[i] == '\t')) {
            i++
        }
        position = i
        return i
    }

    override fun expect(c:Char) {
        var i = position
        if (i == -1) {
            unexpectedToken(c)
        }
        while (i < source.length) {
            val current = source[i++]
            when (current) {
                ' ', '\n', '\r', '\t' -> continue
                else -> {
                    position = i
                    if (current != c) unexpectedToken(c)
                    return
                }
            }
        }
        // Reaching the end without finding a non-whitespace character sets the cursor to -1 before
        // the error is reported.
        position = -1
        unexpectedToken(c)
    }

    final override fun tryConsumeName(s: String): String? {
        // The cursor and the peeked string are restored in finally, so this lookahead consumes no
        // input whether it matches or not.
        val checktemp = position
        try {
            // Matches only when the next token has class 6 and its string equals s, and then
            // requires class 5 before returning the following string.
            if (peekToken() != 6.toByte() || peekString() != s) return null
            peekedString = null
            if (peekToken() != 5.toByte()) return null
            return peekString()
        } finally {
            position = checktemp
            peekedString = null
        }
    }

    final override fun readQuotedString(): String {
        expect('"')
        val start = position
        val firstQuote = source.indexOf('"', start)
        // Without a closing quote, the rest is consumed leniently and failOnToken reports the
        // error.
        if (firstQuote == -1) {
            consumeLenientString()
            failOnToken(1, false)
        }
        // A backslash before the closing quote rules out the plain substring, so escaped strings
        // go through consumeEscapedString.
        for (i in start until firstQuote) {
            if (source[i] == '\\') {
                return consumeEscapedString(source, position, i)
            }
        }
        // For the source "abc" in quotes, expect leaves start at 1 and firstQuote is 4, so "abc"
        // is returned and position moves to 5.
        position = firstQuote + 1
        // Copy all characters from 'start' (inclusive) to 'firstQuote' (exclusive)
        return source.substring(start, firstQuote)
    }

    override fun hasMoreValues(): Boolean {
        var i = position
        if (i == -1) {
            return false
        }
        while (i < source.length) {
            when (source[i]) {
                ' ', '\n', '\r', '\t' -> i++
                else -> {
                    position = i
                    return isValidValueStart(source[i])
                }
            }
        }
        position = i
        return false
    }

    final override fun checkIndex(str: Int): Int {
        // Offsets past the end map to the -1 sentinel.
        if (str < source.length) return str
        return -1
    }

    override fun peekToken(): Byte {
        var i = position
        while (i != -1 && i < source.length) {
            val c = source[i++]
            when (c) {
                ' ', '\n', '\r', '\t' -> continue
                else -> {
                    position = i
                    return tokenClassOf(c)
                }
            }
        }
        // Also reached when the cursor was -1, which moves the cursor to the end of source.
        position = source.length
        return 10
    }

    final override fun sourceChars(): CharSequence {
        return source
    }
}
