/*
 * Builds an AES-EAX cipher from a key, and holds small static helpers that put one string into a
 * Bundle, box an unsigned long array element, or throw argument exceptions.
 */
package unnamed;

import android.os.Bundle;

import androidx.media3.extractor.DefaultExtractorsFactory;

import java.lang.reflect.Constructor;
import java.security.GeneralSecurityException;

import kotlin.ULong;
import kotlin.ULongArray;
import kotlin.jvm.functions.Function1;

public final class AesEaxPrimitiveFactory implements PrimitiveRegistry.KeyFactory, DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier {
   @Override
   public Object create(CryptoKey key) throws GeneralSecurityException {
      AesEaxKey aesEaxKey = (AesEaxKey) key;
      ThreadLocal localCipher = AesEaxCipher.LOCAL_CIPHER;
      // The key is accepted only when the FIPS check allows non-FIPS algorithms; otherwise
      // CryptoErrors.fail reports the refusal.
      if (FipsUtil.FipsCompatibility.ALGORITHM_NOT_FIPS.isCompatible()) {
         AesEaxParameters parameters = aesEaxKey.parameters;
         // Only a 16-byte tag passes; for example, a tag size of 12 throws with a message ending
         // in "not 12".
         if (parameters.tagSizeBytes != 16) {
            throw new GeneralSecurityException("AesEaxJce only supports 16 byte tag size, not " + parameters.tagSizeBytes);
         }
         return new AesEaxCipher(((SecretBytes) aesEaxKey.keyMaterial.bytes).toByteArray(), parameters.ivSizeBytes, aesEaxKey.outputPrefix.toByteArray());
      }
      CryptoErrors.fail("Can not use AES-EAX in FIPS-mode.");
      return null;
   }

   @Override
   public Constructor getConstructor() {
      return DefaultExtractorsFactory.b();
   }

   public static Bundle createBundle(String key, String value) {
      Bundle extras = new Bundle();
      extras.putString(key, value);
      return extras;
   }

   public static Object boxUnsignedAt(long[] array, int index, Function1 transform) {
      // Reads the element at index as an unsigned value, boxes it as ULong and returns what
      // transform produces from it.
      return transform.invoke(ULong.box_impl(ULongArray.get_s_VKNKU(array, index)));
   }

   public static void throwNumberFormat(Object input, String message) {
      String text = message + input;
      throw(new NumberFormatException(text));
   }

   public static void throwIllegalArgument(String message, float value) {
      throw(new IllegalArgumentException(message + value));
   }

   public static void rethrow(Throwable throwable) {
      // The standard constructor keeps throwable as the cause and uses its toString() as the
      // message.
      throw(new IllegalArgumentException(throwable));
   }
}
