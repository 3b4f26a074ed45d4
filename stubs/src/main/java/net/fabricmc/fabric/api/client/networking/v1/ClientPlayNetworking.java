// Stand-in for Fabric API's ClientPlayNetworking: client-side receivers of custom payloads and
// sending payloads to the server the client is connected to.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private ClientPlayNetworking() {
    }

    /** False when the type already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True while connected to a server that has a receiver for the type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        Minecraft client = Minecraft.getInstance();
        return client != null && client.getConnection() != null && ServerPlayNetworking.getGlobalReceivers().contains(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.getConnection() == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        client.getConnection().sendPacket(payload);
    }

    /** Called by the client's packet listener: decodes a received payload and runs its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(Minecraft client, Identifier id, byte[] data) {
        CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().decode(id, data);
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (handler != null) {
            handler.receive(payload, new Context(client, client.player));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client, LocalPlayer player) {
    }
}
