/*
 * Takes over three custom button ids on vanilla chest menus before the normal button handling
 * runs: 100 moves the player's main inventory into the chest, 101 moves the chest into the player,
 * and 102 sorts the chest. Handled ids end with a true result and skip the original method; any
 * other id, or any non-chest menu, falls through to it.
 */
package in2bubble.upgradedchests.mixin;

import in2bubble.upgradedchests.In2bubble;
import in2bubble.upgradedchests.storage.LinkedChestManager;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerMenu.class)
public class VanillaChestMenuMixin {

    @Inject(method = "clickMenuButton", at = @At("HEAD"), cancellable = true)
    private void onClickMenuButton(Player player, int id, CallbackInfoReturnable<Boolean> cir) {
        if ((Object)this instanceof ChestMenu menu) {

            int containerSize = menu.getContainer().getContainerSize();
            // Chest slots come first, so the player's main inventory starts right after them; for
            // a 27-slot chest it spans slots 27 to 53, and the size check keeps a short slot list
            // from being overrun.
            int playerStart = containerSize;

            if (id == 100) { // Move main player inventory into the container
                 int mainInvEnd = playerStart + 27;
                 for (int i = playerStart; i < mainInvEnd && i < menu.slots.size(); i++) {
                     if (((Slot) menu.slots.get(i)).hasItem()) {
                         menu.quickMoveStack(player, i);
                     }
                 }
                 if (In2bubble.isAutoCompactionEnabled(player)) {
                     LinkedChestManager.compactContainerNow(menu.getContainer());
                 }
                 cir.setReturnValue(true);
            } else if (id == 101) { // Move container contents to the player
                 for (int i = 0; i < containerSize; i++) {
                     if (i < menu.slots.size() && ((Slot) menu.slots.get(i)).hasItem()) {
                         menu.quickMoveStack(player, i);
                     }
                 }
                 cir.setReturnValue(true);
            } else if (id == 102) { // Organize
                 LinkedChestManager.organizeContainer(menu.getContainer());
                 cir.setReturnValue(true);
            }
        }
    }
}
