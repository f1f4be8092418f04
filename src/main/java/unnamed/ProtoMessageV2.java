/*
 * Message whose dispatch answers requests by code n. Unlike a memoizing message, code 1 always
 * reports initialized as byte 1. Other codes give a RawMessageInfo that includes
 * EnumValueVerifier.INSTANCE, a new instance, a builder, or the default instance registered in the
 * static block.
 */
package unnamed;

public final class ProtoMessageV2 extends GeneratedMessageBase implements ProtoMessageOrBuilder {
    private int bitField0_;
    private int intValue_;
    private int enumValue_;
    private static final ProtoMessageV2 defaultInstance;

    @Override
    public final Object dispatch(final int n, final GeneratedMessageBase generatedMessageBase) {
        switch (n - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new RawMessageInfo(ProtoMessageV2.defaultInstance, "", new Object[] { "", "", EnumValueVerifier.INSTANCE, "" });
            case 3:
                return new ProtoMessageV2();
            case 4:
                return new ProtoMessageV2Builder(ProtoMessageV2.defaultInstance);
            case 5:
                return ProtoMessageV2.defaultInstance;
            // Every other code, including n equal to 2, returns null and changes no state.
            default:
                return null;
        }
    }

    static {
        registerDefaultInstance(ProtoMessageV2.class, (defaultInstance = new ProtoMessageV2()));
    }
}
