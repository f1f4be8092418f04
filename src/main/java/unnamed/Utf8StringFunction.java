/*
 * Reads the first list element as a ByteString and returns its contents decoded as UTF-8 text.
 */
package unnamed;

import com.explorestack.protobuf.ByteString;

import java.util.ArrayList;

public final class Utf8StringFunction implements ChannelHandler {

  @Override
  public final Object apply(ArrayList firstValues, InvocationContext t) {
    return ((ByteString) (firstValues).get(0)).toStringUtf8();
  }
}
