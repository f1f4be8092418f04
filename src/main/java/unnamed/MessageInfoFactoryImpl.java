/*
 * Provides message schema info only for subclasses of zzev; isSupported applies the same check, so
 * callers can test a type first.
 */
package unnamed;

import com.google.android.gms.internal.auth.zzev;

public final class MessageInfoFactoryImpl implements MessageInfoFactory {
   public static final MessageInfoFactoryImpl INSTANCE = new MessageInfoFactoryImpl();

   @Override
   public final MessageInfo messageInfoFor(Class messageType) {
      if (zzev.class.isAssignableFrom(messageType)) {
         try {
            return (MessageInfo)zzev.a(messageType.asSubclass(zzev.class)).g(3);
         } catch (Exception e) {
            Logger.logError("Unable to get message info for ".concat(messageType.getName()), e);
            return null;
         }
      }

      // Other types are rejected through ValueCodec.throwIllegalArgument.
      ValueCodec.throwIllegalArgument("Unsupported message type: ".concat(messageType.getName()));
      return null;
   }

   @Override
   public final boolean isSupported(Class messageType) {
      return zzev.class.isAssignableFrom(messageType);
   }
}
