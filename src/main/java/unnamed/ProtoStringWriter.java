/*
 * Format parameter that writes any argument as the hex form of its hashCode with this parameter's
 * options; a null argument throws NullPointerException.
 */
package unnamed;

public final class ProtoStringWriter extends FormatParameter {

    @Override
    public final void accept(final ValueVisitor visitor, final Object o) {
        visitor.visit(o.hashCode(), FormatKind.HEX, options);
    }

    public ProtoStringWriter(FormatFlags flags, int index) {
        super(flags, index);
    }
}
