/*
 * Shared static descriptors for CMAC keys: a key factory, two serializers that bind CmacKey to the
 * legacy and the raw serialization classes through functions built with argument 0, and type info
 * that ties the type URL to symmetric key material read by CmacKeyProto's parser.
 */
package unnamed;

public final class AesCmacRegistry {
  public static final CmacKeyFactory keyFactory = new CmacKeyFactory();
  public static final KeySerializer legacyCmacKeyType =
      new KeySerializer(
          CmacKey.class,
          LegacySerialization.class,
          new LegacySerializerFn(0));
  public static final KeySerializer rawCmacKeyType =
      new KeySerializer(
          CmacKey.class,
          KeySerialization.class,
          new RawSerializerFn(0));
  public static final KeyTypeInfo cmacKeyTypeInfo =
      new KeyTypeInfo<>(
          "type.googleapis.com/google.crypto.tink.AesCmacKey",
          KeySerialization.class,
          KeyDataInfo.MaterialType.SYMMETRIC,
          CmacKeyProto.parser());
}
