// Stand-in for Minecraft's ContainerUser: something that opens containers (players here).
package net.minecraft.world.entity;

public interface ContainerUser {
}
