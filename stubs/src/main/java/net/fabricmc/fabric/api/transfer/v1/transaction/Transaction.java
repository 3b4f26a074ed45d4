// Stand-in for Fabric API's Transaction (outer transactions only): closing it without commit
// rolls back every change made in it, latest first.
package net.fabricmc.fabric.api.transfer.v1.transaction;

import java.util.ArrayDeque;
import java.util.Deque;

public final class Transaction implements TransactionContext, AutoCloseable {
    private final Deque<Runnable> rollbacks = new ArrayDeque<>();
    private boolean open = true;

    private Transaction() {
    }

    public static Transaction openOuter() {
        return new Transaction();
    }

    @Override
    public void addRollback(Runnable rollback) {
        if (!open) {
            throw new IllegalStateException("Transaction is closed");
        }
        rollbacks.push(rollback);
    }

    public void commit() {
        rollbacks.clear();
        open = false;
    }

    public void abort() {
        while (!rollbacks.isEmpty()) {
            rollbacks.pop().run();
        }
        open = false;
    }

    @Override
    public void close() {
        if (open) {
            abort();
        }
    }
}
