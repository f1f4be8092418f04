/*
 * Generated message class with a single state field. A static block registers DEFAULT_INSTANCE
 * with GeneratedMessageBase, and dispatch maps operation codes to fixed answers or new objects.
 */
package unnamed;

public final class ProtoStateMessage extends GeneratedMessageBase implements ConfigOrBuilder {
    private static final ProtoStateMessage DEFAULT_INSTANCE;
    private int bitField;
    private StateEntry state;

    static {
        ProtoStateMessage protoStateMessage = new ProtoStateMessage();
        DEFAULT_INSTANCE = protoStateMessage;
        GeneratedMessageBase.registerDefault(ProtoStateMessage.class, protoStateMessage);
    }

    @Override
    public final Object dispatch(int operation, GeneratedMessageBase other) {
        // With the operation shifted by one, operation 1 always reports 1 and operation 2 returns
        // null without storing anything. Operations 3 to 6 return a w17, a fresh message, a
        // StateMessageBuilder and the default instance in turn, and any other code returns null.
        switch (operation - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objects = {"", ""};
                ProtoStateMessage defaultInstance = ProtoStateMessage.DEFAULT_INSTANCE;
                return new w17(defaultInstance, "", objects);
            case 3:
                return new ProtoStateMessage();
            case 4:
                return new StateMessageBuilder(ProtoStateMessage.DEFAULT_INSTANCE);
            case 5:
                return ProtoStateMessage.DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
