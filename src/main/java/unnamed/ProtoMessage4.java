/*
 * Generated lite message whose single shared default instance is registered when the class loads.
 * dynamicMethod is the lone dispatch point: one int selects whether it reports the initialized
 * flag, builds the message info table, or returns a new instance, a builder or the default.
 */
package unnamed;

public final class ProtoMessage4 extends GeneratedMessageBase implements ConfigOrBuilder {
    private static final ProtoMessage4 DEFAULT_INSTANCE = new ProtoMessage4();
    // Field names below are resolved reflectively through the message info table.
    private int zza;
    private Object zzf;
    private int zzh;
    private int zzj;
    private FieldInfo zzk;
    private ProtoMessageLite2 zzl;
    private int zze = 0;
    /**
     * Starts at 2 and is reported back on dynamicMethod(1); any method number with no case below
     * overwrites it with 0 or 1.
     */
    private byte memoizedIsInitialized = 2;
    private String zzg = "";
    private ByteString2 zzi = ByteString2.EMPTY;

    static {
        GeneratedMessageBase.registerDefaultInstance(ProtoMessage4.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int method, GeneratedMessageBase arg) {
        // Shifting by one maps method 1 to index 0, so method 1 gives the flag, 3 the info table,
        // 4 a new message, 5 a builder and 6 the default instance.
        int index = method - 1;
        if (index != 0) {
            if (index != 2) {
                if (index == 3) {
                    return new ProtoMessage4();
                }
                if (index == 4) {
                    return new GeneratedValueBuilder(DEFAULT_INSTANCE);
                }
                if (index == 5) {
                    return DEFAULT_INSTANCE;
                }
                // Reached for method 2 and any number with no case; a null arg stores 0, a
                // non-null arg stores 1.
                this.memoizedIsInitialized = arg == null ? (byte) 0 : (byte) 1;
                return null;
            }
            Object[] objArr = {"", "", "", "", "", "", "", "", ""};
            ProtoMessage4 protoMessageLite = DEFAULT_INSTANCE;
            return new RawMessageInfo(protoMessageLite, "", objArr);
        }
        return Byte.valueOf(this.memoizedIsInitialized);
    }
}
