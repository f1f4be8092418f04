/*
 * Wraps a map by passing it unchanged to the dramerex.pr1 constructor.
 */
package unnamed;

import java.util.Map;

public final class AdParamsMap extends dramerex.pr1 {

  public AdParamsMap(Map adParamsMapJson) {
    super(adParamsMapJson);
  }
}
