/*
 * Generated-style message with a name, several nested sub-messages, two repeated lists, a
 * timestamp and flags. The static initializer creates and registers its one shared default
 * instance, and dynamicMethod answers the base class's requests for that instance, fresh
 * instances, builders and the message layout.
 */
package unnamed;

public final class ProfileMessage
        extends GeneratedMessageBase
        implements ConfigOrBuilder {
    /**
     * Created once in the static block and reused by dynamicMethod for the layout info, for
     * builders and as the default-instance answer.
     */
    private static final ProfileMessage DEFAULT_INSTANCE;
    private int bitField0;
    private String name;
    private SettingsMessage primaryItem;
    private DetailInfo detail;
    private ExtraList extraList;
    private OptionalItem optionalItem;
    private SecondaryItem secondaryItem;
    private MutableProtoList itemList;
    private MutableProtoList entryList;
    private long updatedAt;
    private int flags;

    static {
        ProfileMessage defaultInstance = new ProfileMessage();
        DEFAULT_INSTANCE = defaultInstance;
        // Registered right after construction, so lookups through the base class by
        // ProfileMessage.class find this same object.
        GeneratedMessageBase.registerDefaultInstance(ProfileMessage.class, defaultInstance);
    }

    /**
     * Name starts as the empty string and both lists share one empty list object, so none of them
     * reads as null before being set; other fields keep Java defaults.
     */
    public ProfileMessage() {
        this.name = "";
        MutableProtoList defaultListVar = ProtoLists.EMPTY;
        this.itemList = defaultListVar;
        this.entryList = defaultListVar;
    }

    @Override
    public final Object dynamicMethod(int methodToInvoke, GeneratedMessageBase arg) {
        // Codes are shifted down by one: 1 gives the byte 1, 3 the layout info, 4 a fresh
        // instance, 5 a builder, 6 the default instance; 2 and any other code give null.
        switch (methodToInvoke - 1) {
            case 0: {
                return (byte) 1;
            }
            case 2: {
                Object[] arr = {
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        ItemMessage.class,
                        "",
                        DetailMessage.class,
                        "",
                        "",
                        ""
                };
                return new RawMessageInfo(ProfileMessage.DEFAULT_INSTANCE, "", arr);
            }
            case 3: {
                return new ProfileMessage();
            }
            case 4: {
                return new ProfileBuilder(ProfileMessage.DEFAULT_INSTANCE);
            }
            case 5: {
                return ProfileMessage.DEFAULT_INSTANCE;
            }
            default: {
                return null;
            }
        }
    }
}
