/*
 * Thin client-only pass-throughs to Fabric's ClientPlayNetworking, so client code registers
 * payload handlers, checks server support and sends payloads through one class.
 */
package in2bubble.upgradedironchests.compat.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_8710;

@Environment(EnvType.CLIENT)
public final class ClientNetworking {
	public static <T extends class_8710> void registerGlobalReceiver(class_8710.class_9154<T> type, ClientPlayNetworking.PlayPayloadHandler<T> handler) {
		ClientPlayNetworking.registerGlobalReceiver(type, handler);
	}

	/**
	 * Per Fabric, this is true only when the connected server can receive this payload type, so
	 * check it before send.
	 */
	public static boolean canSend(class_8710.class_9154<?> type) {
		return ClientPlayNetworking.canSend(type);
	}

	public static void send(class_8710 payload) {
		ClientPlayNetworking.send(payload);
	}
}
