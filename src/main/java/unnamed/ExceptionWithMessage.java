/*
 * Checked exception that carries a message and no cause when it is constructed.
 */
package unnamed;

import androidx.annotation.VisibleForTesting;

@VisibleForTesting
public final class ExceptionWithMessage extends Exception {
    public ExceptionWithMessage(String str) {
        super(str);
    }
}
