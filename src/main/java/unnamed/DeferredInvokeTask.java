/*
 * Retry task that, on each attempt, dispatches the stored name and argument list through
 * ChainClient.dispatch with both boolean flags false.
 */
package unnamed;

import java.util.List;

public final class DeferredInvokeTask extends AbstractRetryTask {

    public final ChainClient client;
    public final String name;
    public final List arguments;

    public DeferredInvokeTask(ChainClient chainClient, String str, List list) {
        this.client = chainClient;
        this.name = str;
        this.arguments = list;
    }

    @Override
    public final void attempt() {
        ChainClient.dispatch(this.client, this.name, false, false, this.arguments);
    }
}
