/*
 * Counts a stack as protected equipment when its item is an instance of one item class or when the
 * stack has one data component.
 */
package in2bubble.upgradedironchests.storage;

import net.minecraft.class_1738;
import net.minecraft.class_1799;
import net.minecraft.class_9334;

final class ModItemCompat {
	private ModItemCompat() {
	}

	static boolean isProtectedEquipment(class_1799 stack) {
		return stack.method_7909() instanceof class_1738 || stack.method_57826(class_9334.field_50077);
	}
}
