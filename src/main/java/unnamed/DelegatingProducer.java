/*
 * Concrete message type that only passes its builder to the AbstractMessageBase constructor.
 */
package unnamed;

public final class DelegatingProducer extends AbstractMessageBase implements ConfigOrBuilder {
  public DelegatingProducer(GeneratedMessageBase builder) {
    super(builder);
  }
}
