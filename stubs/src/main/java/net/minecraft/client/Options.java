// Stand-in for Minecraft's Options: only the key bindings the mod and the stand-in use.
package net.minecraft.client;

public class Options {
    /** E opens and closes the inventory. */
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69);
}
