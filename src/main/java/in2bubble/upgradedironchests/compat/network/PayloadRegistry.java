/*
 * Exposes Fabric's play-phase payload type registries for each direction, client-to-server and
 * server-to-client, so payload types can be registered there.
 */
package in2bubble.upgradedironchests.compat.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_9129;

public final class PayloadRegistry {
	public static PayloadTypeRegistry<class_9129> playC2S() {
		return PayloadTypeRegistry.playC2S();
	}

	public static PayloadTypeRegistry<class_9129> playS2C() {
		return PayloadTypeRegistry.playS2C();
	}
}
