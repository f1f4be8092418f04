/*
 * Builder for a generated message; it wraps the message instance passed in through the base class.
 */
package unnamed;

public final class LiteBuilder extends AbstractMessageBase implements ConfigOrBuilder {
  public LiteBuilder(GeneratedMessageBase instance) {
    super(instance);
  }


}
