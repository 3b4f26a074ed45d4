/*
 * IronChestMenu bound to the SAFE_CHEST menu type, 54 slots by default, so it does not scroll.
 */
package in2bubble.upgradedironchests.inventory;

import in2bubble.upgradedironchests.In2bubbleMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public final class SafeChestMenu extends IronChestMenu {
    public static final int SIZE = 54;

    public SafeChestMenu(int syncId, Inventory playerInventory) {
        this(syncId, playerInventory, new SimpleContainer(SIZE));
    }

    /**
     * A larger container passed here gets the scrolling behavior of IronChestMenu.
     */
    public SafeChestMenu(int syncId, Inventory playerInventory, Container container) {
        super(In2bubbleMenus.SAFE_CHEST, syncId, playerInventory, container);
    }
}
