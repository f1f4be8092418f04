/*
 * Second thin wrapper passing a generated message straight to its base.
 */
package unnamed;

public final class MessageWrapperSecond
extends AbstractMessageBase
implements ConfigOrBuilder {

	public MessageWrapperSecond(GeneratedMessageBase message) {
		super(message);
	}
}
