package unnamed;

// Maps any Throwable to null.
public final class ThrowableToNullMapper implements ValueMapper {
    @Override
    public final Object apply(final Object obj) {
        final Throwable t = (Throwable) obj;
        return null;
    }
}
