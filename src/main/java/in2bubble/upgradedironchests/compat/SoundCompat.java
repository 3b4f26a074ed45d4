/*
 * Static accessors for fixed game sounds; goldArmor differs because its constant is a wrapped
 * entry, which comp_349 unwraps to the sound itself.
 */
package in2bubble.upgradedironchests.compat;

import net.minecraft.class_3414;
import net.minecraft.class_3417;

public final class SoundCompat {
	public static class_3414 goldOpen() {
		return class_3417.field_46944;
	}

	public static class_3414 goldClose() {
		return class_3417.field_46943;
	}

	public static class_3414 success() {
		return class_3417.field_46934;
	}

	public static class_3414 goldArmor() {
		return class_3417.field_14761.comp_349();
	}
}
