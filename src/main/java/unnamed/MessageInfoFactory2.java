/*
 * Singleton factory that supplies message metadata only for GeneratedMessageBase subclasses. It
 * fetches the class's registered default instance and asks it for its info through
 * dynamicMethod(3, null). Failures and unsupported classes are reported and return null, so
 * callers must check isSupported first or handle null.
 */
package unnamed;

public final class MessageInfoFactory2 implements MessageInfoFactory {

    public static final MessageInfoFactory2 INSTANCE = new MessageInfoFactory2();

    @Override // unnamed.MessageInfoFactory
    public final MessageInfo getMessageInfo(Class cls) {
        if (GeneratedMessageBase.class.isAssignableFrom(cls)) {
            try {
                GeneratedMessageBase defaultInstance = GeneratedMessageBase.getDefaultInstance(cls.asSubclass(GeneratedMessageBase.class));
                return (MessageInfo) defaultInstance.dynamicMethod(3, null);
            } catch (Exception e) {
                String name = cls.getName();
                ErrorLog.report("Unable to get message info for ".concat(name), e);
                return null;
            }
        }
        String name2 = cls.getName();
        ErrorHelper.report("Unsupported message type: ".concat(name2));
        return null;
    }

    @Override // unnamed.MessageInfoFactory
    public final boolean isSupported(Class cls) {
        return GeneratedMessageBase.class.isAssignableFrom(cls);
    }
}
