// Stand-in for Minecraft's PlayerEnderChestContainer: a player's 27 ender chest slots, opened
// through whichever ender chest block the player used (the active chest).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;

public class PlayerEnderChestContainer extends SimpleContainer {
    private EnderChestBlockEntity activeChest;

    public PlayerEnderChestContainer() {
        super(27);
    }

    public void setActiveChest(EnderChestBlockEntity activeChest) {
        this.activeChest = activeChest;
    }

    @Override
    public boolean stillValid(Player player) {
        return (activeChest == null || activeChest.stillValid(player)) && super.stillValid(player);
    }

    @Override
    public void startOpen(ContainerUser user) {
        if (activeChest != null) {
            activeChest.startOpen(user);
        }
    }

    @Override
    public void stopOpen(ContainerUser user) {
        if (activeChest != null) {
            activeChest.stopOpen(user);
        }
        activeChest = null;
    }
}
