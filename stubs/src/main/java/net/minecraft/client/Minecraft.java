// Stand-in for Minecraft's Minecraft (the client): the local player, the client level, the game
// mode, and the integrated server it plays on. runTick advances both sides by one tick.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    private final MinecraftServer singleplayerServer;
    private ClientPacketListener connection;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final List<Component> chatMessages = new ArrayList<>();
    private Component overlayMessage;

    public Minecraft(MinecraftServer singleplayerServer) {
        this.singleplayerServer = singleplayerServer;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** The connection to the server, or null when not in a world. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Joins the integrated server as this player; the client's level and player exist on return. */
    public void connect(NameAndId player) {
        connection = new ClientPacketListener(this);
        singleplayerServer.getPlayerList().placeNewPlayer(connection.getConnection(), player);
        connection.getConnection().flushToClient();
    }

    public void disconnect() {
        ClientPacketListener listener = connection;
        singleplayerServer.getPlayerList().remove(singleplayerServer.getPlayerList().getPlayer(player.getUUID()));
        connection = null;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(listener, this);
        player = null;
        level = null;
        gameMode = null;
    }

    /** Runs the task on the client thread, at the end of the current or next client tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * One game tick: the client's position goes to the server, the server ticks (handling what the
     * client sent and answering it), then the client runs its tasks and ticks its level.
     */
    public void runTick() {
        if (player != null) {
            player.sendPosition();
        }
        singleplayerServer.tickServer();
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        if (level != null) {
            level.tick();
        }
    }

    /** A menu the server opened now has its client copy in player.containerMenu. */
    public void onMenuOpened(MenuType<?> type, AbstractContainerMenu menu, Component title) {
        // The screen for the menu is created here (through MenuScreens) once screens are brought in.
    }

    /** The client copy of the open menu was closed. */
    public void onMenuClosed() {
    }

    public Component getOverlayMessage() {
        return overlayMessage;
    }

    public void setOverlayMessage(Component message) {
        this.overlayMessage = message;
    }

    public List<Component> getChatMessages() {
        return chatMessages;
    }
}
