package unnamed;

// Integer constants
public final class IntConstants {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        // Reading this field makes sure IntConstantsBase is initialized first.
        int baseValue = IntConstantsBase.VALUE;
    }
}
