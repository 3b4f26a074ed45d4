/*
 * Saves block entities to compound tags and rebuilds them from tags; both directions take the
 * server level only to pass its registry access to the game's serializer and loader.
 */
package in2bubble.upgradedironchests.compat;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

public final class PersistenceCompat {
	public static class_2487 save(class_2586 entity, class_3218 level) {
		return entity.method_38242(level.method_30349());
	}

	public static class_2586 load(class_2338 pos, class_2680 state, class_2487 tag, class_3218 level) {
		return class_2586.method_11005(pos, state, tag, level.method_30349());
	}
}
