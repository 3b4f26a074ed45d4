/*
 * Per-thread flag, false by default, that commit raises while rewriting slots.
 */
package in2bubble.upgradedironchests.storage;

public final class CompactionGuard {
    public static final ThreadLocal<Boolean> SUSPEND = ThreadLocal.withInitial(() -> false);

    private CompactionGuard() {}
}
