/*
 * Thin wrapper that hands a generated message to the shared base class.
 */
package unnamed;

public final class MessageWrapperFirst
extends AbstractMessageBase
implements ConfigOrBuilder {

	public MessageWrapperFirst(GeneratedMessageBase message) {
		super(message);
	}
}
