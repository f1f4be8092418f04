/*
 * Produces a new ProtoInfo on each create() call.
 */
package unnamed;

public final class ProtoInfoFactory extends ProtoFactoryBase {
   @Override
   public final Object create() {
      return new ProtoInfo();
   }
}
