/*
 * Retryable task that, when run, passes its key and list of values to ValuesManager.dispatchValues
 * on the stored manager, with the flags true and false.
 */
package unnamed;

import java.util.List;

public final class ValuesDispatchTask extends AbstractRetryTask {
    public final List values;
    public final ValuesManager manager;
    public final String key;

    public ValuesDispatchTask(ValuesManager manager, String key, List values) {
        super();
        this.manager = manager;
        this.key = key;
        this.values = values;
    }

    @Override
    public final void run() {
        ValuesManager.dispatchValues(this.manager, this.key, true, false, this.values);
    }
}
