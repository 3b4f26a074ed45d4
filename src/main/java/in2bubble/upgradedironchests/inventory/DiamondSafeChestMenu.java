/*
 * Diamond chest menu fixed to the DIAMOND_SAFE_CHEST type, which is not the double type, so the
 * parent caps it at 135 slots: 15 rows, shown six at a time. The two-argument constructor supplies
 * an empty 135-slot container.
 */
package in2bubble.upgradedironchests.inventory;

import in2bubble.upgradedironchests.In2bubbleMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public final class DiamondSafeChestMenu extends DiamondChestMenu {
    public static final int SIZE = 135;

    public DiamondSafeChestMenu(int syncId, Inventory playerInventory) {
        this(syncId, playerInventory, new SimpleContainer(SIZE));
    }

    public DiamondSafeChestMenu(int syncId, Inventory playerInventory, Container container) {
        super(
                In2bubbleMenus.DIAMOND_SAFE_CHEST,
                syncId,
                playerInventory,
                container
        );
    }
}
