// Stand-in for Minecraft's LocalPlayer: the client's own player. Its position and facing are sent
// to the server each tick they change.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    public final ClientPacketListener connection;
    private double sentX = Double.NaN;
    private double sentY;
    private double sentZ;
    private float sentYRot;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, NameAndId nameAndId) {
        super(level, nameAndId);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** Closes the open menu here and tells the server. */
    @Override
    public void closeContainer() {
        int containerId = containerMenu.containerId;
        connection.send(server -> server.handleContainerClose(containerId));
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        containerMenu = inventoryMenu;
        minecraft.onMenuClosed();
    }

    /** Shows a message in the chat. */
    public void sendSystemMessage(Component message) {
        minecraft.getChatMessages().add(message);
    }

    public void sendPosition() {
        if (getX() != sentX || getY() != sentY || getZ() != sentZ || getYRot() != sentYRot) {
            sentX = getX();
            sentY = getY();
            sentZ = getZ();
            sentYRot = getYRot();
            double x = sentX;
            double y = sentY;
            double z = sentZ;
            float yRot = sentYRot;
            connection.send(server -> server.handleMovePlayer(x, y, z, yRot));
        }
    }
}
