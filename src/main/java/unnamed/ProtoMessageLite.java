/*
 * Generated message class whose behavior is reached through dispatch. A static block creates
 * DEFAULT_INSTANCE and registers it with GeneratedMessageBase. Depending on the operation code,
 * dispatch returns that instance, a new instance, a wrapper builder, a w17 object or the cached
 * initialization flag.
 */
package unnamed;

public final class ProtoMessageLite extends GeneratedMessageBase implements ConfigOrBuilder {
    private static final ProtoMessageLite DEFAULT_INSTANCE;
    private int bitField;
    private int source;
    private HeaderMessage header;
    private int flags;
    private BoolFlagMessage extras;
    /**
     * Starts at 2; the default branch of dispatch overwrites it with 0 or 1.
     */
    private byte memoizedIsInitialized = 2;
    private ByteString2 unknownFields  = ByteString2.EMPTY;

    static {
        ProtoMessageLite protoMessageLite = new ProtoMessageLite();
        DEFAULT_INSTANCE = protoMessageLite;
        GeneratedMessageBase.registerDefault(ProtoMessageLite.class, protoMessageLite);
    }

    @Override
    public final Object dispatch(int operation, GeneratedMessageBase other) {
        // The operation is shifted down by one, so operation 1 reads the flag, operations 3 to 6
        // build or return objects, and 2 or any other value sets the flag.
        switch (operation - 1) {
            case 0:
                return memoizedIsInitialized;
            default:
                // The flag becomes 1 when other is non-null and 0 when it is null.
                memoizedIsInitialized = other == null ? (byte) 0 : (byte) 1;
                return null;
            case 2:
                Object[] objects = {
                        "",
                        "",
                        "",
                        "",
                        "",
                        ""
                };
                ProtoMessageLite defaultInstance = ProtoMessageLite.DEFAULT_INSTANCE;
                return new w17(defaultInstance,
                        "",
                        objects);
            case 3:
                return new ProtoMessageLite();
            case 4:
                return new DefaultMessageWrapper(ProtoMessageLite.DEFAULT_INSTANCE);
            case 5:
                return ProtoMessageLite.DEFAULT_INSTANCE;
        }
    }
}
