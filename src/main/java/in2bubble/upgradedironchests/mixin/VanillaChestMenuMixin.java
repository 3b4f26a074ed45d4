/*
 * Handles three extra menu-button ids on chest menus: store all, take all and organize. The head
 * injection resolves the chest container, works on the slot range for the id and ends vanilla
 * handling by returning true. Any other id or menu falls through to vanilla. Items move through
 * the menu's own quickMoveStack, and sorting and compaction go to LinkedChestManager.
 */
package in2bubble.upgradedironchests.mixin;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.inventory.DiamondChestMenu;
import in2bubble.upgradedironchests.inventory.GoldChestMenu;
import in2bubble.upgradedironchests.inventory.IronChestMenu;
import in2bubble.upgradedironchests.inventory.NetheriteChestMenu;
import in2bubble.upgradedironchests.storage.LinkedChestManager;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerMenu.class)
public class VanillaChestMenuMixin {

    @Inject(method = "clickMenuButton", at = @At("HEAD"), cancellable = true)
    private void onClickMenuButton(Player player, int id, CallbackInfoReturnable<Boolean> cir) {
        AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
        Container container = getChestContainer(menu);

        if (container == null) {
            return; // Not one of the supported chest menus
        }

        int containerSize = container.getContainerSize();
        // The slot layout assumed is container slots first at 0 to size-1, then the player's 27
        // main-inventory slots; for a 27-slot chest these are 27 to 53, and the hotbar after them
        // is not touched.
        int playerStart = containerSize;

        if (id == 100) {
            // Store All: move the player's main inventory into the chest
            int mainInvEnd = playerStart + 27;
            // The slots.size() bound stops the loop early if the menu holds fewer slots than the
            // layout assumes.
            for (int i = playerStart; i < mainInvEnd && i < menu.slots.size(); i++) {
                if (menu.slots.get(i).hasItem()) {
                    menu.quickMoveStack(player, i);
                }
            }
            // Compaction follows a store only when the player has it enabled; Take All never
            // compacts.
            if (In2bubble.isAutoCompactionEnabled(player)) {
                LinkedChestManager.compactContainerNow(container);
            }
            // Setting a return value cancels the rest of clickMenuButton and reports the button as
            // handled.
            cir.setReturnValue(true);
        } else if (id == 101) {
            // Take All: move the chest contents into the player's inventory
            for (int i = 0; i < containerSize; i++) {
                if (i < menu.slots.size() && menu.slots.get(i).hasItem()) {
                    menu.quickMoveStack(player, i);
                }
            }
            cir.setReturnValue(true);
        } else if (id == 102) {
            // Organize All
            LinkedChestManager.organizeContainer(container);
            // Organizing above does not depend on the player's auto-compaction setting.
            cir.setReturnValue(true);
        }
    }

    /**
     * Tests the vanilla ChestMenu first, then the upgraded menus, and returns null for any other
     * menu, which turns the button hook into a no-op.
     */
    private static Container getChestContainer(AbstractContainerMenu menu) {
        if (menu instanceof ChestMenu chestMenu) {
            return chestMenu.getContainer();
        } else if (menu instanceof IronChestMenu ironMenu) {
            return ironMenu.getContainer();
        } else if (menu instanceof GoldChestMenu goldMenu) {
            return goldMenu.getContainer();
        } else if (menu instanceof DiamondChestMenu diamondMenu) {
            return diamondMenu.getContainer();
        } else if (menu instanceof NetheriteChestMenu netheriteMenu) {
            return netheriteMenu.getContainer();
        }
        return null;
    }
}
