/*
 * A protobuf-lite message with an int version (field 1) and a byte sequence keyValue (field 3).
 * One default instance, registered when the class loads, serves as the prototype for building,
 * parsing and the shared parser, while j answers the runtime's requests by MethodToInvoke ordinal.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

public final class KeyValueMessage extends GeneratedMessageLite<KeyValueMessage, KeyValueMessage.Builder> implements MessageAccessor {
   public static final int KEY_VALUE_FIELD_NUMBER = 3;
   private static final KeyValueMessage DEFAULT_INSTANCE;
   private static volatile MessageParser<KeyValueMessage> PARSER;
   public static final int VERSION_FIELD_NUMBER = 1;
   private int version_;
   /**
    * Starts as the empty sequence, so an unset keyValue reads as empty rather than null.
    */
   private ByteSequence keyValue_ = ByteSequence.EMPTY;

   static {
      DEFAULT_INSTANCE = new KeyValueMessage();
      GeneratedMessageLite.registerDefaultInstance(KeyValueMessage.class, DEFAULT_INSTANCE);
   }

   public static KeyValueMessage.Builder newBuilder() {
      return (KeyValueMessage.Builder) DEFAULT_INSTANCE.i();
   }

   /**
    * Parses using the default instance as the prototype for the new message.
    */
   public static KeyValueMessage parseFrom(ByteSequence value, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, value, registry);
   }

   public static MessageParser<KeyValueMessage> parser() {
      return DEFAULT_INSTANCE.m();
   }

   public static KeyValueMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public final ByteSequence getKeyValue() {
      return this.keyValue_;
   }

   public final int getVersion() {
      return this.version_;
   }

   /**
    * Only the Literal subtype of ByteSequence is accepted here.
    */
   public final void setKeyValue(ByteSequence.Literal keyValue_) {
      this.keyValue_ = keyValue_;
   }

   @Override
   public final GeneratedMessageLite getDefaultInstanceForType() {
      return l();
   }

   @Override
   public final Object j(GeneratedMessageLite.MethodToInvoke method) {
      // Ordinals follow MethodToInvoke: 0 reports the message as initialized, 2 supplies the
      // schema, 3 a fresh message, 4 a builder, 5 the default instance and 6 the shared parser;
      // any other ordinal, including 1, reaches throw null and raises NullPointerException.
      switch (method.ordinal()) {
      case 0:
         return (byte) 1;
      case 2:
         // These names must match the private fields, because the schema resolves them
         // reflectively.
         Object[] fields = {"version_", "keyValue_"};
         return new MessageSchemaInfo(DEFAULT_INSTANCE, "", fields);
      case 3:
         return new KeyValueMessage();
      case 4:
         return new KeyValueMessage.Builder();
      case 5:
         return DEFAULT_INSTANCE;
      case 6:
         MessageParser<KeyValueMessage> parser = PARSER;
         // Double-checked creation: PARSER is volatile, and the recheck inside the class lock
         // keeps concurrent callers from each building a parser.
         if (parser == null) {
            MessageParser created;
            synchronized (KeyValueMessage.class) {
               created = PARSER;
               if (created == null) {
                  created = new GeneratedMessageLite.b<>();
                  PARSER = created;
               }
            }
            return created;
         }
         return parser;
      default:
         throw null;
      }
   }

   @Override
   public final GeneratedMessageLite.Builder newBuilderForType() {
      return s();
   }

   public static final class Builder extends GeneratedMessageLite.Builder<KeyValueMessage, KeyValueMessage.Builder> implements MessageAccessor {
      public Builder() {
         super(KeyValueMessage.getDefaultInstance());
      }

      @Override
      public final GeneratedMessageLite buildPartial() {
         return c();
      }

      @Override
      public final GeneratedMessageLite getDefaultInstanceForType() {
         return this.a;
      }
   }
}
