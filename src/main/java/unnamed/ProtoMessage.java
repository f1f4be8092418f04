/*
 * A protobuf-lite style message with two ints, a ConfigEntry and a repeated field, registered
 * through one default instance.
 */
package unnamed;

public final class ProtoMessage extends GeneratedMessageBase implements ConfigOrBuilder {
   private static final ProtoMessage DEFAULT_INSTANCE = new ProtoMessage();
   // Field names are read reflectively by the message schema.
   private int zza;
   private ConfigEntry zzf;
   private int zzg;
   private MutableProtoList zze = ProtoArrayList.EMPTY;

   static {
      GeneratedMessageBase.registerDefaultInstance(ProtoMessage.class, DEFAULT_INSTANCE);
   }

   @Override
   public final Object dynamicMethod(int method, GeneratedMessageBase message) {
      // Method codes are 1-based: 1 reports initialized, 3 the schema, 4 a new message, 5 a
      // builder on the default instance and 6 that instance; 2 and any other code return null.
      switch (method - 1) {
      case 0:
         return (byte) 1;
      case 2:
         Object[] fields = {"", "", ConfigItem.class, "", ""};
         return new SchemaInfo(DEFAULT_INSTANCE, "", fields);
      case 3:
         return new ProtoMessage();
      case 4:
         return new MessageBuilder(DEFAULT_INSTANCE);
      case 5:
         return DEFAULT_INSTANCE;
      default:
         return null;
      }
   }
}
