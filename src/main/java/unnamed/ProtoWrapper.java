/*
 * Thin subclass that passes the given message to AbstractMessageBase and adds nothing of its own.
 */
package unnamed;

public final class ProtoWrapper extends AbstractMessageBase implements ProtoMessageOrBuilder {
    public ProtoWrapper(final GeneratedMessageBase generatedMessageBase) {
        super(generatedMessageBase);
    }
}
