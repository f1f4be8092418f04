/*
 * Subclass of AbstractMessageBase that hands the given message to its superclass and adds the
 * ConfigOrBuilder type.
 */
package unnamed;

public final class ProtoBuilderImpl extends AbstractMessageBase implements ConfigOrBuilder {
    public ProtoBuilderImpl(GeneratedMessageBase generatedMessageBase) {
        super(generatedMessageBase);
    }
}
