/*
 * Static helpers that build messages with StringBuilder. They either return the message or throw a
 * specific exception with it, and the throwing methods never return normally.
 */
package unnamed;

import java.io.IOException;

/**
 * Helpers that build messages and throw exceptions.
 */
public final class ThrowUtils {

    public static int hashCombine(int partialHashCode, int baseHashCode, int hashMultiplier) {
        // Integer.hashCode returns its argument, so inputs 3, 17, 31 give (3 + 17) * 31 = 620; int
        // overflow wraps silently.
        return (Integer.hashCode(partialHashCode) + baseHashCode) * hashMultiplier;
    }

    public static String concat(String prefix, int variablePart, char suffix) {
        return new StringBuilder(prefix).append(variablePart).append(suffix).toString();
    }


    public static void throwWriteOutOfBounds(int byteToWrite, long targetIndex) {
        StringBuilder sb = new StringBuilder();
        // The byte is appended as a char, so 65 prints as A, not as 65.
        sb.append("Failed writing ").append((char) byteToWrite).append(" at index ").append(targetIndex);
        throw new ArrayIndexOutOfBoundsException(sb.toString());
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIllegalArgument(String message, Object first, Object second, Object third, Object fourth) {
        StringBuilder sb = new StringBuilder(message);
        // The four objects are appended with no separators, and a null object appears as the text
        // null.
        sb.append(first).append(second).append(third).append(fourth);
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwIoException(String message, Object arg1, Throwable cause) throws IOException {
        // The cause is kept as the IOException's cause, so its stack trace is kept with the new
        // exception.
        throw new IOException(new StringBuilder(message).append(arg1).toString(), cause);
    }
}
