/*
 * A shared, member-free instance of the AnnotationMarker annotation, for places that need an
 * annotation object without reading it through reflection.
 */
package unnamed;

import java.lang.annotation.Annotation;

public final class EmptyAnnotation implements AnnotationMarker {
    public static final EmptyAnnotation DEFAULT;

    static {
        DEFAULT = new EmptyAnnotation();
    }

    @Override
    public final Class<? extends Annotation> annotationType() {
        return AnnotationMarker.class;
    }

    @Override
    public final boolean equals(Object other) {
        // Equal to any AnnotationMarker, as annotation equality requires for a type with no
        // members; hashCode 0 is consistent because that member hash sum is empty.
        return other instanceof AnnotationMarker;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final String toString() {
        return '@' + AnnotationMarker.class.getName() + "()";
    }
}
