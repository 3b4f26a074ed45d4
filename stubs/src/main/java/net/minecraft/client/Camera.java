// Stand-in for Minecraft's Camera: the first-person camera at the local player's eyes.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private static final double EYE_HEIGHT = 1.62;

    private final Minecraft minecraft;

    public Camera(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Vec3 position() {
        var player = minecraft.player;
        return player == null ? new Vec3(0, 0, 0) : new Vec3(player.getX(), player.getY() + EYE_HEIGHT, player.getZ());
    }
}
