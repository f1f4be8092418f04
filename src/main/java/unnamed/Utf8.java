package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Utility methods related to the UTF-8 character encoding.
 */
public class Utf8 {

    /**
     * Returns the number of bytes in the UTF-8-encoded form of {@code
     * sequence}. If the sequence contains an unpaired surrogate, the length
     * of {@code sequence.getBytes(UTF_8)} is returned instead.
     */
    public static int utf8Length(String sequence) {
        int utf16Length = sequence.length();
        // Starts at one byte per char; the loops below add the extra bytes.
        int utf8Length = utf16Length;
        int i = 0;

        // This loop optimizes for pure ASCII.
        while (i < utf16Length && sequence.charAt(i) < 0x80) {
            i++;
        }

        // This loop optimizes for chars less than 0x800.
        for (; i < utf16Length; i++) {
            char c = sequence.charAt(i);
            if (c < 0x800) {
                // For c in 0x80..0x7FF, 0x7f - c is negative, so the shift yields 1; for ASCII it
                // yields 0. For example, 0xE9 adds one byte, making two.
                utf8Length += ((0x7f - c) >>> 31); // branch free!
            } else {
                int extraLength;
                try {
                    int length = sequence.length();
                    extraLength = 0;
                    for (; i < length; i++) {
                        char ch = sequence.charAt(i);
                        if (ch < 0x800) {
                            extraLength += (0x7f - ch) >>> 31; // branch free!
                        } else {
                            // Chars from 0x800 up take three bytes, so two extra. A surrogate pair
                            // adds 2 here plus 2 base bytes, giving four bytes for two chars.
                            extraLength += 2;
                            if (Character.MIN_SURROGATE <= ch && ch <= Character.MAX_SURROGATE) {
                                // Check that we have a well-formed surrogate pair.
                                int cp = Character.codePointAt(sequence, i);
                                if (cp < Character.MIN_SUPPLEMENTARY_CODE_POINT) {
                                    throw new UnpairedSurrogateException(
                                            "Unpaired surrogate at index " + i + " of " + length);
                                }
                                // Skips the low surrogate, which was already counted with the high
                                // one.
                                i++;
                            }
                        }
                    }
                } catch (UnpairedSurrogateException e) {
                    // Falls back to the platform encoder's byte count for the whole string.
                    return sequence.getBytes(StandardCharsets.UTF_8).length;
                }
                utf8Length += extraLength;
                // The inner loop consumed the rest of the string, so the outer loop ends here.
                break;
            }
        }

        // A result smaller than the char count can only come from int overflow.
        if (utf8Length >= utf16Length) {
            return utf8Length;
        }
        // Necessary and sufficient condition for overflow because of maximum 3x expansion
        Failures.argumentOutOfRange(utf8Length + (1L << 32), "UTF-8 length does not fit in int: ");
        return 0;
    }
}
