/*
 * ConfigOrBuilder view that adds nothing of its own and passes its generated message to the
 * AbstractMessageBase constructor.
 */
package unnamed;

public final class ExtendedPresenter extends AbstractMessageBase implements ConfigOrBuilder {
    public ExtendedPresenter(GeneratedMessageBase generatedMessageBase) {
        super(generatedMessageBase);
    }
}
