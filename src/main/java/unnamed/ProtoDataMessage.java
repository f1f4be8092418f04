/*
 * Message type holding a bit field and a payload, with its default instance registered when the
 * class loads.
 */
package unnamed;

public final class ProtoDataMessage extends GeneratedMessageBase implements ConfigOrBuilder {
    private static final ProtoDataMessage DEFAULT_INSTANCE = new ProtoDataMessage();

    private int bitField;
    private PayloadMessage payload;

    @Override
    public final Object dynamicMethod(int method, GeneratedMessageBase arg) {
        // The method number is shifted down by one: 1 gives the byte 1, 3 a w17 built from the
        // default instance, 4 a new message, 5 a builder and 6 the default; 2 and any other number
        // give null.
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 2:
                Object[] objArr = new Object[]{"", ""};
                return new w17(DEFAULT_INSTANCE, "", objArr);
            case 3:
                return new ProtoDataMessage();
            case 4:
                return new ProtoDataMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static {
        GeneratedMessageBase.registerDefault(ProtoDataMessage.class, DEFAULT_INSTANCE);
    }
}
