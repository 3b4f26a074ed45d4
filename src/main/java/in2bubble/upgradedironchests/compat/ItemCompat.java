/*
 * Static forwarders: containerLimit asks the container for its stack limit for the given stack,
 * and same defers to the game's static stack comparison.
 */
package in2bubble.upgradedironchests.compat;

import net.minecraft.class_1263;
import net.minecraft.class_1799;

public final class ItemCompat {
	public static int containerLimit(class_1263 container, class_1799 stack) {
		return container.method_58350(stack);
	}

	public static boolean same(class_1799 left, class_1799 right) {
		return class_1799.method_31577(left, right);
	}
}
