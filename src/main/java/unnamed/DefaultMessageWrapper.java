/*
 * Concrete message type that only hands the given message info to its base class.
 */
package unnamed;

public final class DefaultMessageWrapper extends AbstractMessageBase
    implements ConfigOrBuilder {
  public DefaultMessageWrapper(GeneratedMessageBase info) {
    super(info);
  }
}
