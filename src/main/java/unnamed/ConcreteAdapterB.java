/*
 * Final AbstractMessageBase that passes a GeneratedMessageBase to its parent and adds nothing.
 */
package unnamed;

public final class ConcreteAdapterB extends AbstractMessageBase implements ConfigOrBuilder {
    public ConcreteAdapterB(GeneratedMessageBase generatedMessageLite) {
        super(generatedMessageLite);
    }
}
