package unnamed;

public final class EmptyProtoMessage extends AbstractMessageBase implements ConfigOrBuilder {

    // Always fails; instances are created with a message instead
    public EmptyProtoMessage() {
        super((GeneratedMessageBase) null);
        throw null;
    }

    public EmptyProtoMessage(GeneratedMessageBase message) {
        super(message);
    }
}
