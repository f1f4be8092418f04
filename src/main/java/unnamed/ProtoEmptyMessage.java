/*
 * Message type with no fields, with its default instance registered when the class loads.
 */
package unnamed;

public final class ProtoEmptyMessage extends GeneratedMessageBase implements ConfigOrBuilder {
    private static final ProtoEmptyMessage DEFAULT_INSTANCE = new ProtoEmptyMessage();

    @Override
    public final Object dynamicMethod(int method, GeneratedMessageBase arg) {
        // Shifted by one: 1 gives the byte 1, 3 a w17 with null objects since there are no fields,
        // 4 a new instance, 5 a builder and 6 the default; other numbers give null.
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 2:
                return new w17(DEFAULT_INSTANCE, "", null);
            case 3:
                return new ProtoEmptyMessage();
            case 4:
                return new ProtoEmptyMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static {
        GeneratedMessageBase.registerDefault(ProtoEmptyMessage.class, DEFAULT_INSTANCE);
    }
}
