/*
 * Holds a single DataSource reference, fixed at construction.
 */
package unnamed;

public final class SourceHolder2 {
    public final DataSource source;

    public SourceHolder2(DataSource source) {
        this.source = source;
    }
}
