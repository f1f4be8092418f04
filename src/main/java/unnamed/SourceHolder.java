/*
 * Pairs a source with a value; the PendingValue constructor takes its source from
 * DefaultSources.create(), while the mv one leaves value null.
 */
package unnamed;

import dramerex.mv;

public final class SourceHolder {
    public final Object source;
    public Object value;


    public SourceHolder(PendingValue initial) {
        super();
        var defaultSource = DefaultSources.create();
        source = defaultSource;
        value = initial;
    }

    public SourceHolder(mv source) {
        this.source = source;
    }
}
