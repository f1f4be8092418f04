/*
 * Protocol buffer style message with a shared default instance, registered at class load both as
 * the class default and as an extension of ExtendedMessage. dynamicMethod dispatches on
 * methodToInvoke minus one to return the initialization flag, schema info, a new instance, a
 * builder or the default instance; any other value sets the flag.
 */
package unnamed;

public final class ProtoMessage3 extends GeneratedMessageBase implements ConfigOrBuilder {
    private static final ProtoMessage3 DEFAULT_INSTANCE = new ProtoMessage3();
    private int zza;
    private long zze;
    private int zzf;
    private int zzg;
    private byte memoizedIsInitialized;

    static {
        GeneratedMessageBase.registerDefaultInstance(ProtoMessage3.class, DEFAULT_INSTANCE);
        GeneratedMessageBase.registerExtension(ExtendedMessage.getDefaultInstance(), DEFAULT_INSTANCE, 4156379, ReadableValue.MESSAGE);
    }

    public ProtoMessage3() {
        // Starts at 2, a value the default branch never writes; that branch stores 1 when arg1 is
        // non-null and 0 when it is null.
        memoizedIsInitialized = 2;
    }

    @Override
    public final Object dynamicMethod(final int methodToInvoke, final GeneratedMessageBase arg1) {
        // After the shift, methodToInvoke 1 reads the flag, 3 the schema, 4 a new message, 5 a
        // builder and 6 the default instance; 2 and any other value reach default.
        switch(methodToInvoke - 1) {
            case 0:
                return memoizedIsInitialized;
            case 2:
                Object[] objects = {"", "", "", ""};
                ProtoMessage3 defaultInstance = DEFAULT_INSTANCE;
                return new MessageSchemaInfo(defaultInstance, "", objects);
            case 3:
                return new ProtoMessage3();
            case 4:
                return new ProtoBuilder2(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                memoizedIsInitialized = arg1 == null ? (byte) 0 : (byte) 1;
                return null;
        }
    }
}
