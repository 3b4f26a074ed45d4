/*
 * Hooks the end of container menu slot clicks and button presses on the server to find the chest
 * inventory behind the menu and compact it at once when the player has auto-compaction enabled.
 * Slot clicks also mark that inventory changed, and they are skipped while a drag is underway. The
 * drag state is read from the menu's private status field, which is reflected once at class load.
 */
package in2bubble.upgradedchests.mixin;

import in2bubble.upgradedchests.In2bubble;
import in2bubble.upgradedchests.inventory.DiamondChestMenu;
import in2bubble.upgradedchests.inventory.GoldChestMenu;
import in2bubble.upgradedchests.inventory.IronChestMenu;
import in2bubble.upgradedchests.inventory.NetheriteChestMenu;
import in2bubble.upgradedchests.storage.LinkedChestManager;

import java.lang.reflect.Field;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerMenu.class)
public class AbstractContainerMenuMixin {
    private int compactionCooldown = -1;
    /**
     * Looked up once for all menus; it stays null when both names fail, and the reader then treats
     * every menu as idle.
     */
    private static Field quickcraftStatusField;

    static {
        // A missing first name falls back to the second, and any failure, including the second
        // name also missing, is printed instead of stopping class loading.
        try {
            try {
                quickcraftStatusField = AbstractContainerMenu.class.getDeclaredField("quickcraftStatus");
            } catch (NoSuchFieldException e) {
                quickcraftStatusField = AbstractContainerMenu.class.getDeclaredField("field_7781"); // Obfuscated name fallback
            }
            quickcraftStatusField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any read failure yields 0, the idle status, so a broken lookup never blocks compaction; it
     * only means drags in progress are no longer skipped.
     */
    private static int getQuickcraftStatus(AbstractContainerMenu menu) {
        if (quickcraftStatusField != null) {
            try {
                return quickcraftStatusField.getInt(menu);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }
    /**
     * Fires after every slot click, even one that moved nothing, so the inventory can be marked
     * changed and compacted once per click.
     */
    @Inject(method = "clicked", at = @At("RETURN"))
    private void onClickedReturn(int slotId, int button, @Coerce Object clickType, Player player, CallbackInfo ci) {
        if (player.level().isClientSide()) {
            return;
        }

        AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;

        // Skip while a drag (quickcraft) operation is still in progress
        if (getQuickcraftStatus(menu) != 0) {
             return;
        }

        // Find the container for this menu
        Container container = null;
        // The four upgraded chest menus are checked before the generic ChestMenu; any other menu
        // leaves container null and the hook does nothing.
        if (menu instanceof NetheriteChestMenu customMenu) {
            container = customMenu.getContainer();
        } else if (menu instanceof DiamondChestMenu customMenu) {
            container = customMenu.getContainer();
        } else if (menu instanceof GoldChestMenu customMenu) {
            container = customMenu.getContainer();
        } else if (menu instanceof IronChestMenu customMenu) {
            container = customMenu.getContainer();
        } else if (menu instanceof net.minecraft.world.inventory.ChestMenu chestMenu) {
            container = chestMenu.getContainer();
        }

        if (container != null) {
            // Marked changed after every click even when compaction is off, so edits made by the
            // click are flagged.
            container.setChanged();

            // Trigger immediate compact if the player has auto-compaction enabled
            if (In2bubble.isAutoCompactionEnabled(player)) {
                LinkedChestManager.compactContainerNow(container);
            }
        }
    }

    /**
     * Runs after a button press; unlike the slot hook it skips the drag check and change marking,
     * and it acts only when the press returned true.
     */
    @Inject(method = "clickMenuButton", at = @At("RETURN"))
    private void onClickMenuButtonReturn(Player player, int id, CallbackInfoReturnable<Boolean> cir) {
        if (player.level().isClientSide()) {
            return;
        }

        // Check if button click was successful and auto-compaction is enabled
        if (cir.getReturnValue() && In2bubble.isAutoCompactionEnabled(player)) {
            AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;

            // Find the container for this menu
            Container container = null;
            if (menu instanceof NetheriteChestMenu customMenu) {
                container = customMenu.getContainer();
            } else if (menu instanceof DiamondChestMenu customMenu) {
                container = customMenu.getContainer();
            } else if (menu instanceof GoldChestMenu customMenu) {
                container = customMenu.getContainer();
            } else if (menu instanceof IronChestMenu customMenu) {
                container = customMenu.getContainer();
            } else if (menu instanceof net.minecraft.world.inventory.ChestMenu chestMenu) {
                container = chestMenu.getContainer();
            }

            if (container != null) {
                LinkedChestManager.compactContainerNow(container);
            }
        }
    }

}
