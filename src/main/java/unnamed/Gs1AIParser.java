/*
 * Builds decoded text that starts with "(01)": it appends digits read by BitFieldReader, lets
 * appendGtin extend the builder using the prefix length, then returns what decodeAllCodes makes of
 * the builder.
 */
package unnamed;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

public final class Gs1AIParser extends Gs1BaseDecoder {
    
    public Gs1AIParser(final BitSource information) {
        super(information);
    }

    @Override
    public final String decode() throws NotFoundException, FormatException {
        final StringBuilder sb;
        final int length = (sb = StringBuilders.withPrefix("(01)")).length();
        final String digits = BitFieldReader.readNumeric(4, 4, super.reader.bits);
        sb.append(digits);
        super.appendGtin(sb, 8, length);
        return super.reader.decodeAllCodes(48, sb);
    }
}
