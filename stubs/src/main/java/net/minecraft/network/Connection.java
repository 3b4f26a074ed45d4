// Stand-in for Minecraft's Connection: the in-process link between the server and one client.
// Packets wait in a queue on each side until the game delivers them (see MinecraftServer.tickServer).
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Consumer;

import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class Connection {
    private final Queue<Consumer<ClientGamePacketListener>> toClient = new ArrayDeque<>();
    private final Queue<Consumer<ServerGamePacketListenerImpl>> toServer = new ArrayDeque<>();
    private final ClientGamePacketListener client;
    private ServerGamePacketListenerImpl server;
    private boolean connected = true;

    public Connection(ClientGamePacketListener client) {
        this.client = client;
    }

    public void setServerListener(ServerGamePacketListenerImpl server) {
        this.server = server;
    }

    public void disconnect() {
        connected = false;
        toClient.clear();
        toServer.clear();
    }

    public void sendToClient(Consumer<ClientGamePacketListener> packet) {
        if (connected) {
            toClient.add(packet);
        }
    }

    public void sendToServer(Consumer<ServerGamePacketListenerImpl> packet) {
        if (connected) {
            toServer.add(packet);
        }
    }

    /** Runs the queued serverbound packets, including any queued while running them. */
    public void flushToServer() {
        Consumer<ServerGamePacketListenerImpl> packet;
        while (connected && server != null && (packet = toServer.poll()) != null) {
            packet.accept(server);
        }
    }

    public void flushToClient() {
        Consumer<ClientGamePacketListener> packet;
        while (connected && (packet = toClient.poll()) != null) {
            packet.accept(client);
        }
    }
}
