/*
 * Orders tagged values. Values of different types are ordered by tag through EnumOrdinals.compare,
 * and values of one type by the natural order of Boolean, String, Long or Double.
 */
package unnamed;

import java.util.Comparator;

public final class StableValueComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        int tagTypeOf = ValueCodec.tagTypeOf(obj);
        int tagTypeOf2 = ValueCodec.tagTypeOf(obj2);
        if (tagTypeOf == tagTypeOf2) {
            // The ordinal picks the cast: 0 Boolean, 1 String, 2 Long, 3 Double. Any other ordinal
            // reaches throw null, which raises a NullPointerException.
            int e = EnumOrdinals.ordinal(tagTypeOf);
            if (e == 0) {
                return ((Boolean) obj).compareTo((Boolean) obj2);
            }
            if (e == 1) {
                return ((String) obj).compareTo((String) obj2);
            }
            if (e == 2) {
                return ((Long) obj).compareTo((Long) obj2);
            }
            if (e == 3) {
                return ((Double) obj).compareTo((Double) obj2);
            }
            throw null;
        }
        return EnumOrdinals.compare(tagTypeOf, tagTypeOf2);
    }
}
