package in2bubble.upgradedironchests.client;

import in2bubble.upgradedironchests.inventory.DiamondChestMenu;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * GUI for the Diamond Safe Chest variant.
 *
 * <p>Extends {@link DiamondChestScreen} and adds:
 * <ul>
 *   <li>Safe-chest textures (re-skin).</li>
 *   <li>Lock button — close the chest and open the change-password dialog.</li>
 * </ul>
 * The base class handles everything else: search bar, deposit/withdraw all
 * buttons and scroll panel.</p>
 */
public final class DiamondSafeChestScreen extends DiamondChestScreen {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "upgraded-iron-chests", "textures/gui/diamond_safe_chest.png");
    /** Safe-chest search bar. */
    private static final Identifier SEARCH  = Identifier.fromNamespaceAndPath(
            "upgraded-iron-chests", "textures/gui/search_bar_diamond_safe.png");
    /** Safe-chest deposit button sprite. */
    private static final Identifier WITHDRAW = Identifier.fromNamespaceAndPath(
            "upgraded-iron-chests", "textures/gui/btn_deposit_diamond_safe.png");
    /** Safe-chest withdraw button sprite. */
    private static final Identifier DEPOSIT  = Identifier.fromNamespaceAndPath(
            "upgraded-iron-chests", "textures/gui/btn_withdraw_diamond_safe.png");
    /** Lock button (safe-chest only). */
    private static final Identifier LOCK     = Identifier.fromNamespaceAndPath(
            "upgraded-iron-chests", "textures/gui/btn_diamond_safe_lock.png");

    public DiamondSafeChestScreen(DiamondChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, TEXTURE, SEARCH, WITHDRAW, DEPOSIT);
    }

    @Override
    protected void init() {
        super.init();

        // Lock button: closes the chest and opens the change-password screen.
        Button lockButton = createTransferButton(
                this.leftPos + 32,
                this.topPos + 5,
                LOCK,
                () -> {
                    // The container is closed before the password screen is set. Nothing happens
                    // without a client player.
                    if (this.minecraft != null && this.minecraft.player != null) {
                        this.minecraft.player.closeContainer();
                        ModClientCompat.setScreen(this.minecraft, SafePasswordScreen.changePasswordScreen());
                    }
                });
        // Tooltip key for the change-password action.
        lockButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.safe_change_password")));
        this.addRenderableWidget(lockButton);
    }

}
