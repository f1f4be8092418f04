/*
 * Holds a transaction, a handler and an argument list until executed, then hands the handler the
 * transaction's state, that state's id, the key and the arguments.
 */
package unnamed;

import java.util.ArrayList;

public final class DeferredActionTask
        extends BaseTask {
    public final Transaction transaction;
    public final TransactionHandler handler;
    public final ArrayList argumentList;

    public DeferredActionTask(Transaction transaction, TransactionHandler handler, ArrayList argumentList) {
        this.transaction = transaction;
        this.handler = handler;
        this.argumentList = argumentList;
    }

    @Override
    public final void execute() {
        // State and key are read when execute runs, not at construction, so changes made to the
        // transaction in between are the ones dispatched.
        TransactionState transactionState = this.transaction.state;
        TransactionKey transactionKey = this.transaction.key;
        this.handler.dispatch(transactionState, transactionState.id, transactionKey, this.argumentList);
    }
}
