package unnamed;

public final class ProtoBuilder2 extends AbstractMessageBase implements ConfigOrBuilder {
  /**
   * Constructs a new builder for the supplied message instance.
   */
  public ProtoBuilder2(GeneratedMessageBase instance) {
    super(instance);
  }

}
