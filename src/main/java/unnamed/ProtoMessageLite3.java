/*
 * Lite protobuf message whose static block builds and registers the default instance, and whose
 * dispatch answers numbered requests for it.
 */
package unnamed;

public final class ProtoMessageLite3 extends ProtoLiteMessage
        implements ProtoMessageContract {
    private static final ProtoMessageLite3 DEFAULT_INSTANCE;
    private int bitField0_;
    private String name_;
    private long timestamp_;
    private int flags_;
    private ProtoValueList buffer_;

    static {
        ProtoLiteMessage.registerDefault(ProtoMessageLite3.class, DEFAULT_INSTANCE = new ProtoMessageLite3());
    }

    {
        // Fields that are not primitive start set, so a fresh message holds no null in them.
        this.name_ = "";
        this.buffer_ = ProtoValueArrayList.EMPTY;
    }

    @Override
    public final Object dispatch(int methodToDispatch, ProtoLiteMessage arg) {
        // Codes shift down by one: 1 gives byte 1, 2 gives null, 3 schema info, 4 a new message, 5
        // a builder and 6 the default instance; other codes return null.
        switch (methodToDispatch-1) { case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[] { "", "", "", "", "", ProtoMessageLite3Verifier.INSTANCE });
            case 3:
                return new ProtoMessageLite3();
            case 4:
                return new ProtoMessageLite3Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
        return null;
    }
}
