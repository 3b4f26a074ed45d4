/*
 * Server-side mirror of ClientNetworking that forwards receiver registration, send checks and
 * sends to Fabric's ServerPlayNetworking, with each check and send addressed to one player.
 */
package in2bubble.upgradedironchests.compat.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerNetworking {
	public static <T extends class_8710> void registerGlobalReceiver(class_8710.class_9154<T> type, ServerPlayNetworking.PlayPayloadHandler<T> handler) {
		ServerPlayNetworking.registerGlobalReceiver(type, handler);
	}

	/**
	 * The check is per player, because each connected client may or may not accept this payload
	 * type.
	 */
	public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
		return ServerPlayNetworking.canSend(player, type);
	}

	public static void send(class_3222 player, class_8710 payload) {
		ServerPlayNetworking.send(player, payload);
	}
}
