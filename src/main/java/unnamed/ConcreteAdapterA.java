/*
 * Final AbstractMessageBase that passes a GeneratedMessageBase to its parent and adds nothing.
 */
package unnamed;

public final class ConcreteAdapterA extends AbstractMessageBase implements ConfigOrBuilder {
    public ConcreteAdapterA(GeneratedMessageBase generatedMessageLite) {
        super(generatedMessageLite);
    }
}
