/*
 * Protobuf-lite style message with one shared default instance, created and registered in the
 * static block. dynamicMethod answers the runtime by numeric code, shifted down by one: 1 returns
 * the memoized initialization byte, 3 the message info for the default instance, 4 a new empty
 * message, 5 a builder and 6 the default instance. Any other code stores 0 or 1 depending on
 * whether the argument is null.
 */
package unnamed;

public final class GeneratedProtoMessage extends GeneratedMessageBase implements ConfigOrBuilder {
    private static final GeneratedProtoMessage DEFAULT_INSTANCE;
    private int bitField0;
    private ProfileOptions options;
    private ProfileMessage payload;
    /**
     * Starts at 2, which differs from the 0 or 1 that the fallback branch of dynamicMethod stores.
     */
    private byte memoizedIsInitialized = 2;

    static {
        GeneratedProtoMessage generatedProtoMessage = new GeneratedProtoMessage();
        DEFAULT_INSTANCE = generatedProtoMessage;
        GeneratedMessageBase.registerDefaultInstance(GeneratedProtoMessage.class, generatedProtoMessage);
    }

    @Override
    public final Object dynamicMethod(int i, GeneratedMessageBase generatedMessageBase) {
        int i2 = i - 1;
        if (i2 == 0) {
            return Byte.valueOf(this.memoizedIsInitialized);
        }
        if (i2 == 2) {
            Object[] objects = {"", "", ""};
            return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
        } else if (i2 == 3) {
            GeneratedProtoMessage generatedProtoMessage = new GeneratedProtoMessage();
            return generatedProtoMessage;
        } else if (i2 == 4) {
            ProfileMessageBuilder builder = new ProfileMessageBuilder(DEFAULT_INSTANCE);
            return builder;
        } else if (i2 != 5) {
            this.memoizedIsInitialized = generatedMessageBase == null ? (byte) 0 : (byte) 1;
            return null;
        } else {
            GeneratedProtoMessage generatedProtoMessage2 = DEFAULT_INSTANCE;
            return generatedProtoMessage2;
        }
    }
}
