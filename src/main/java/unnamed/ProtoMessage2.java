/*
 * Message class with five fields that start as non-null strings and zero numbers. Its shared
 * default instance is registered with the message runtime when the class loads, and handleMethod
 * serves the runtime's requests by method code.
 */
package unnamed;

public final class ProtoMessage2 extends GeneratedMessageBase implements ConfigOrBuilder {
  private static final ProtoMessage2 DEFAULT_INSTANCE = new ProtoMessage2();

  public ProtoMessage2() {
    name_ = "";
    version_ = "";
    id_ = "";
  }


  private String name_;
  private String version_;
  private long timestamp_;
  private String id_;
  private int flags_;

  static {
    // Runs after DEFAULT_INSTANCE is assigned, because static initializers run in textual order,
    // so a non-null instance is registered.
    registerDefault(ProtoMessage2.class, DEFAULT_INSTANCE);
  }

  // Answers the operation requested by the message runtime.
  @Override
  public final Object handleMethod(int method, GeneratedMessageBase other) {
    // Codes map through method - 1: 1 returns byte 1, 3 the MessageInfo, 4 a new message, 5 a new
    // builder on the default instance, and 6 the default instance. Codes 2, 7 and above, and any
    // below 1, return null.
    int index = method - 1;
    if (index != 0) {
      if (index != 2) {
        if (index != 3) {
          if (index != 4) {
            if (index != 5) {
              return null;
            }
            return DEFAULT_INSTANCE;
          }
          return new ProtoMessage2Builder(DEFAULT_INSTANCE);
        }
        return new ProtoMessage2();
      }
      Object[] objects = {"", "", "", "", ""};
      return new MessageInfo(DEFAULT_INSTANCE,
          "",
          objects);
    }
    return (byte) 1;
  }
}
