// Stand-in for Minecraft's DataFixTypes: saved data is never upgraded in the stand-in.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
