/*
 * Builds an identifier from a namespace and a path through its public constructor.
 */
package in2bubble.upgradedironchests.compat;

import net.minecraft.class_2960;

public final class IdCompat {
    private IdCompat() {
    }

    public static class_2960 create(String namespace, String path) {
        return new class_2960(namespace, path);
    }
}
