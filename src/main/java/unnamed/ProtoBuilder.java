/*
 * Builder-style subclass of AbstractMessageBase, constructed around a GeneratedMessageBase
 * instance.
 */
package unnamed;

public final class ProtoBuilder extends AbstractMessageBase implements ConfigOrBuilder {
    public ProtoBuilder(GeneratedMessageBase generatedMessageBase) {
        super(generatedMessageBase);
    }
}
