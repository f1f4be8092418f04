/*
 * Closeable depth counter: each close lowers depth by one.
 */
package unnamed;

import java.io.Closeable;

public final class RecursionDepthGuard implements Closeable {
    public static final DepthGuardFactory GUARD = new DepthGuardFactory(1);
    public int depth = 0;

    @Override
    public final void close() {
        int i = this.depth;
        // At zero it reports the mismatch and leaves depth unchanged, so close never drives the
        // counter negative.
        if (i <= 0) {
            Diagnostics.report("Mismatched calls to RecursionDepth (possible error in core library)");
        } else {
            this.depth = i - 1;
        }
    }
}
