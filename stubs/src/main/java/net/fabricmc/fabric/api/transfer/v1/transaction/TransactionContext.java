// Stand-in for Fabric API's TransactionContext: changes made inside it are undone on abort.
package net.fabricmc.fabric.api.transfer.v1.transaction;

public interface TransactionContext {
    /** Registers how to undo a change made in this transaction. */
    void addRollback(Runnable rollback);
}
