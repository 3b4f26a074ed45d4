/*
 * Wraps Fabric's attachment registry builder so the rest of the mod works with its own builder and
 * type classes. Each builder call forwards to a single Fabric builder and returns this for
 * chaining. buildAndRegister registers the attachment under the given id and wraps the result in
 * AttachmentType.
 */
package in2bubble.upgradedironchests.compat.attachment;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.class_2960;

public final class AttachmentRegistry {
	/**
	 * Empty; calling it has no effect.
	 */
	public static void initialize() {
		// Nothing to set up here.
	}

	public static <T> Builder<T> builder() {
		return new Builder<>();
	}

	public static final class Builder<T> {
		private final net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry.Builder<T> delegate =
				net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry.builder();

		public Builder<T> persistent(Codec<T> codec) {
			this.delegate.persistent(codec);
			return this;
		}

		public Builder<T> initializer(Supplier<T> supplier) {
			this.delegate.initializer(supplier);
			return this;
		}

		public Builder<T> copyOnDeath() {
			this.delegate.copyOnDeath();
			return this;
		}

		public AttachmentType<T> buildAndRegister(class_2960 id) {
			return new AttachmentType<>(this.delegate.buildAndRegister(id));
		}
	}
}
