/*
 * Hooks the end of each container-menu click and menu-button press on the server, so that chest
 * containers get saved and, when the player has auto-compaction on, compacted. The click hook
 * reads the menu's quick-craft status by reflection and runs nothing while a drag is still going.
 * The container is found by testing the menu against the four upgraded chest menus and then the
 * vanilla chest menu. Compaction is handed to LinkedChestManager.
 */
package in2bubble.upgradedironchests.mixin;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.inventory.DiamondChestMenu;
import in2bubble.upgradedironchests.inventory.GoldChestMenu;
import in2bubble.upgradedironchests.inventory.IronChestMenu;
import in2bubble.upgradedironchests.inventory.NetheriteChestMenu;
import in2bubble.upgradedironchests.storage.LinkedChestManager;

import java.lang.reflect.Field;

import net.minecraft.server.level.ServerPlayer;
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

/**
 * Mixin to AbstractContainerMenu to support automatic compaction for chest containers.
 */
@Mixin(AbstractContainerMenu.class)
public class AbstractContainerMenuMixin {

    private int compactionCooldown = -1;

    /**
     * Resolved once at class load and left null if neither field name exists, in which case status
     * reads fall back to 0.
     */
    private static Field quickcraftStatusField;

    static {
        try {
            try {
                // The readable name is tried first and the second name only if it is absent; if
                // both fail, the outer catch just logs the error.
                quickcraftStatusField = AbstractContainerMenu.class.getDeclaredField("quickcraftStatus");
            } catch (NoSuchFieldException e) {
                quickcraftStatusField = AbstractContainerMenu.class.getDeclaredField("field_7781");
            }
            // The field is not public, so access checks are lifted before getInt reads it.
            quickcraftStatusField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 both when no drag is running and when the field is missing or unreadable, so a
     * failed lookup makes every click count as finished.
     */
    private static int getQuickcraftStatus(AbstractContainerMenu menu) {
        if (quickcraftStatusField != null) {
            try {
                return quickcraftStatusField.getInt(menu);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Inject(method = "clicked", at = @At("RETURN"))
    private void onClickedReturn(int slotId, int button, @Coerce Object clickType, Player player, CallbackInfo ci) {
        // Client-side copies of the menu are skipped, so saving and compaction happen only on the
        // server.
        if (!(player instanceof ServerPlayer)) return;

        // The double cast lets the mixin class treat itself as the target menu instance.
        AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;

        // Only act once no quick-craft drag is in progress
        if (getQuickcraftStatus(menu) == 0) {
            Container container = null;

            // Each upgraded chest menu is tested before the vanilla ChestMenu; any other menu
            // leaves container null, and the hook then does nothing.
            if (menu instanceof NetheriteChestMenu netheriteMenu) {
                container = netheriteMenu.getContainer();
            } else if (menu instanceof DiamondChestMenu diamondMenu) {
                container = diamondMenu.getContainer();
            } else if (menu instanceof GoldChestMenu goldMenu) {
                container = goldMenu.getContainer();
            } else if (menu instanceof IronChestMenu ironMenu) {
                container = ironMenu.getContainer();
            } else if (menu instanceof ChestMenu chestMenu) {
                container = chestMenu.getContainer();
            }

            if (container != null) {
                // Marks the container dirty after every finished click, even with compaction off,
                // so the moved items get persisted.
                container.setChanged();
                if (In2bubble.isAutoCompactionEnabled(player)) {
                    LinkedChestManager.compactContainerNow(container);
                }
            }
        }
    }

    @Inject(method = "clickMenuButton", at = @At("RETURN"))
    private void onClickMenuButtonReturn(Player player, int id, CallbackInfoReturnable<Boolean> cir) {
        if (!(player instanceof ServerPlayer)) return;

        // Only button presses the menu reported as handled (return value true) trigger compaction,
        // and unlike clicks no setChanged call is made here.
        if (cir.getReturnValue() && In2bubble.isAutoCompactionEnabled(player)) {
            AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
            Container container = null;
            if (menu instanceof NetheriteChestMenu netheriteMenu) {
                container = netheriteMenu.getContainer();
            } else if (menu instanceof DiamondChestMenu diamondMenu) {
                container = diamondMenu.getContainer();
            } else if (menu instanceof GoldChestMenu goldMenu) {
                container = goldMenu.getContainer();
            } else if (menu instanceof IronChestMenu ironMenu) {
                container = ironMenu.getContainer();
            } else if (menu instanceof ChestMenu chestMenu) {
                container = chestMenu.getContainer();
            }

            if (container != null) {
                LinkedChestManager.compactContainerNow(container);
            }
        }
    }
}
