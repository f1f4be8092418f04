/*
 * Mapper whose apply returns the result of provider.c.a(). The input must be an Integer, or the
 * cast throws.
 */
package unnamed;

public final class IntegerToAdMapper implements iq {
    public final dramerex.zu2 provider;

    public IntegerToAdMapper(dramerex.zu2 provider) {
      this.provider = provider;
    }

    @Override
    public final ec2 apply(Object o) {
      Integer value = (Integer) o;
      return provider.c.a();
    }
}
