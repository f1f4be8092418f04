package unnamed;

/**
 * Creates new {@link Ad} instances.
 */
public final class AdFactory extends ProtoFactoryBase {
    @Override
    public final Object create() {
        return new Ad();
    }
}
