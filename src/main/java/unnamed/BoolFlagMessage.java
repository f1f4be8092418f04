/*
 * Message whose dispatch answers requests by code n. It returns the memoized initialization byte,
 * a RawMessageInfo built on the shared default instance, a new instance, a builder or the default
 * instance itself. The static block creates and registers that default instance.
 */
package unnamed;

public final class BoolFlagMessage extends ExtendableMessageBase {
    private int bitField0_;
    private long timestamp_;
    /**
     * Starts at 2, which is neither 0 nor 1, until dispatch records a value.
     */
    private byte memoizedIsInitialized = 2;
    private static final BoolFlagMessage defaultInstance;

    @Override
    public final Object dispatch(final int n, final GeneratedMessageBase generatedMessageBase) {
        switch (n - 1) {
            case 0:
                return this.memoizedIsInitialized;
            case 2:
                return new RawMessageInfo(BoolFlagMessage.defaultInstance, "", new Object[] { "", "" });
            case 3:
                return new BoolFlagMessage();
            case 4:
                return new ExtendableMessageBuilder(0, BoolFlagMessage.defaultInstance);
            case 5:
                return BoolFlagMessage.defaultInstance;
        }
        // Any n not listed, including n equal to 2, stores 1 or 0 depending on whether the
        // argument is non-null, and then returns null.
        this.memoizedIsInitialized = (byte) ((generatedMessageBase != null) ? 1 : 0);
        return null;
    }

    static {
        registerDefaultInstance(BoolFlagMessage.class, (defaultInstance = new BoolFlagMessage()));
    }
}
