/*
 * Message type whose single default instance is built and registered with GeneratedMessageBase in
 * the static initializer, before dispatchMethod can hand it out.
 */
package unnamed;

public final class SettingsMessage extends GeneratedMessageBase implements ConfigOrBuilder {
    private static final SettingsMessage DEFAULT_INSTANCE;

    static {
        SettingsMessage instance = new SettingsMessage();
        DEFAULT_INSTANCE = instance;
        GeneratedMessageBase.registerDefaultInstance(SettingsMessage.class, instance);
    }

    private Object zze;
    private int zza = 0;

    // Protobuf-lite method dispatch keyed by the method ordinal
    @Override
    public final Object dispatchMethod(int methodId, GeneratedMessageBase obj) {
        // Subtracting one maps the ordinals: 1 returns byte 1, 3 the message info, 4 a new
        // message, 5 a builder on the default instance and 6 the default instance itself; 2 and
        // any other value give null. For example, methodId 4 lands in case 3.
        switch (methodId - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", ""});
            case 3:
                return new SettingsMessage();
            case 4:
                return new SettingsMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
