/*
 * Static NBT helpers: containsList tests whether a key holds a list tag (type id 9), getList reads
 * that key as a list of compound tags (type id 10), and the other two read a compound by index or
 * an int by key.
 */
package in2bubble.upgradedironchests.block.entity;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

final class ModNbtCompat {
	private ModNbtCompat() {
	}

	static boolean containsList(class_2487 tag, String key) {
		return tag.method_10573(key, 9);
	}

	static class_2499 getList(class_2487 tag, String key) {
		return tag.method_10554(key, 10);
	}

	static class_2487 getCompound(class_2499 list, int index) {
		return list.method_10602(index);
	}

	static int getInt(class_2487 tag, String key) {
		return tag.method_10550(key);
	}
}
