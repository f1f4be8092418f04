/*
 * Pairs a payload with a label; toString joins the value, a separator from StringFog.decrypt and
 * the label, printing "null" for either missing part.
 */
package unnamed;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class LabeledValue {
   public final Payload value;
   public final String label;

   public LabeledValue(Payload value, String label) {
      this.value = value;
      this.label = label;
   }

   @Override
   public final String toString() {
      return this.value + StringFog.decrypt("", "") + this.label;
   }
}
