package unnamed;

public final class ProtoMessageLite2 extends GeneratedMessageBase {
    private static final ProtoMessageLite2 DEFAULT_INSTANCE;
    private byte memoizedIsInitialized = 2;

    static {
        ProtoMessageLite2 generatedMessageLite = new ProtoMessageLite2();
        DEFAULT_INSTANCE = generatedMessageLite;
        GeneratedMessageBase.k(ProtoMessageLite2.class, generatedMessageLite);
    }

    @Override
    public final Object dynamicMethod(int method, GeneratedMessageBase generatedMessageBase) {
        int operation = method - 1;
        if (operation == 0) {
            return Byte.valueOf(this.memoizedIsInitialized);
        }
        if (operation == 2) {
            RawMessageInfo newMessageInfo = new RawMessageInfo(DEFAULT_INSTANCE, "\u0004\u0000", null);
            return newMessageInfo;
        }
        if (operation == 3) {
            return new ProtoMessageLite2();
        }
        if (operation == 4) {
            return new ProtoDefaultInstance(0, DEFAULT_INSTANCE);
        }
        if (operation != 5) {
            this.memoizedIsInitialized = generatedMessageBase != null ? (byte) 1 : (byte) 0;
            return null;
        }
        return DEFAULT_INSTANCE;
    }
}
