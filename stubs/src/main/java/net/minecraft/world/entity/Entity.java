// Stand-in for Minecraft's Entity: a position in a level, a UUID and Fabric attachments.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public abstract class Entity implements AttachmentTarget {
    private final UUID uuid;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * Only the three coordinates are stored here, whereas Minecraft's Entity also updates its
     * block position and bounding box when it moves.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public Map<AttachmentType<?>, Object> attachmentsStandIn() {
        return attachments;
    }
}
