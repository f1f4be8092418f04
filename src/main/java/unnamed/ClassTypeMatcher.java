/*
 * Matches a field candidate when its declared type is type or a subtype of it; other candidate
 * kinds throw ClassCastException.
 */
package unnamed;

public final class ClassTypeMatcher extends TypeMatcher {

    @Override
    public final boolean matches(final MatchCandidate candidate) {
        Class aClass = ((FieldMatchCandidate) candidate).field.getType();
        return type.isAssignableFrom(aClass);
    }

    public ClassTypeMatcher(Class type) {
        super(type);
    }
}
