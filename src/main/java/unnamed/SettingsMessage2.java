/*
 * Protocol-buffer style message with two settings fields whose presence is tracked as bits in
 * bitField0_. A shared default instance, registered when the class loads, serves builders and
 * lookups.
 */
package unnamed;

public final class SettingsMessage2 extends GeneratedMessageBase implements ConfigOrBuilder {
  private static final SettingsMessage2 DEFAULT_INSTANCE = new SettingsMessage2();

  private FirstSettings first_;
  private byte memoizedIsInitialized = 2;

  private int bitField0_;
  private SecondSettings second_;

  public static SettingsMessage2Builder newBuilder() {
    return (SettingsMessage2Builder) DEFAULT_INSTANCE.createBuilder();
  }

  @Override
  public final Object dynamicMethod(int method, GeneratedMessageBase arg1) {
    // Selectors are shifted down by one: method 1 reads the cached init flag, and 3 to 6 return
    // message info, a new message, a new builder and the default instance. Method 2, or any other
    // value, stores 1 when arg1 is non-null and 0 otherwise.
    switch (method - 1) {
      case 0:
        return memoizedIsInitialized;
      case 2:
        {
          Object[] objects = new Object[] {"", "", ""};
          String info = "";
          return new RawMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
      case 3:
        return new SettingsMessage2();
      case 4:
        return new SettingsMessage2Builder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        memoizedIsInitialized = (arg1 == null ? (byte) 0 : (byte) 1);
        return null;
    }
  }

  static {
    GeneratedMessageBase.registerDefaultInstance(SettingsMessage2.class, DEFAULT_INSTANCE);
  }

  public final void setFirst(FirstSettings settings) {
    first_ = settings;
    bitField0_ |= 0b01;
  }

  public final void setSecond(SecondSettings settings) {
    second_ = settings;
    bitField0_ |= 0b10;
  }
}
