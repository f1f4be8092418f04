/*
 * Reads and writes primitive fields at raw offsets. Booleans and bytes go through MemoryUtil
 * helpers chosen by the platform's byte order, while doubles and floats travel as their raw bit
 * patterns through the Unsafe long and int accessors.
 */
package unnamed;

import sun.misc.Unsafe;

public final class UnsafeMemoryAccessor extends MemoryAccessor {
  public UnsafeMemoryAccessor(Unsafe unsafeMemoryAccessor) {
    super(unsafeMemoryAccessor);
  }

  @Override
  public final boolean getBoolean(Object object, long num) {
    if (MemoryUtil.IS_BIG_ENDIAN) {
      return MemoryUtil.getBooleanBigEndian(object, num);
    }
    return MemoryUtil.getBooleanLittleEndian(object, num);
  }

  @Override
  public final double getDouble(Object object, long num) {
    return Double.longBitsToDouble(((Unsafe) this.unsafe).getLong(object, num));
  }

  @Override
  public final float getFloat(Object object, long num) {
    return Float.intBitsToFloat(((Unsafe) this.unsafe).getInt(object, num));
  }

  @Override
  public final void putBoolean(Object object, long l, boolean value) {
    // A boolean is stored as one byte: 1 for true, 0 for false.
    if (MemoryUtil.IS_BIG_ENDIAN) {
      MemoryUtil.putByteBigEndian(object, l, value ? (byte) 1 : (byte) 0);
    } else {
      MemoryUtil.putByteLittleEndian(object, l, value ? (byte) 1 : (byte) 0);
    }
  }

  @Override
  public final void putByte(Object object, long l, byte value) {
    if (MemoryUtil.IS_BIG_ENDIAN) {
      MemoryUtil.putByteBigEndian(object, l, value);
    } else {
      MemoryUtil.putByteLittleEndian(object, l, value);
    }
  }

  @Override
  public final void putDouble(Object object, long l, double value) {
    // The bits are written as they are, so 1.0 is stored as 0x3FF0000000000000 and getDouble turns
    // it back into 1.0.
    long longBits = Double.doubleToLongBits(value);
    ((Unsafe) this.unsafe).putLong(object, l, longBits);
  }

  @Override
  public final void putFloat(Object object, long l, float f) {
    // For example, 1.0f is stored as 0x3F800000.
    int intBits = Float.floatToIntBits(f);
    ((Unsafe) this.unsafe).putInt(object, l, intBits);
  }
}
