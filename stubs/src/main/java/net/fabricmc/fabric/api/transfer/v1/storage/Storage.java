// Stand-in for Fabric API's Storage: inserts and extracts resources within a transaction.
package net.fabricmc.fabric.api.transfer.v1.storage;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public interface Storage<T> {
    long insert(T resource, long maxAmount, TransactionContext transaction);

    long extract(T resource, long maxAmount, TransactionContext transaction);

    /** Holds nothing and accepts nothing. */
    static <T> Storage<T> empty() {
        return new Storage<>() {
            @Override
            public long insert(T resource, long maxAmount, TransactionContext transaction) {
                return 0;
            }

            @Override
            public long extract(T resource, long maxAmount, TransactionContext transaction) {
                return 0;
            }
        };
    }
}
