/*
 * Specialises the iron chest screen for the safe chest by handing the parent its own background,
 * search bar and transfer button textures. It also adds a lock button that leads to the password
 * change screen. The parent's init builds the shared controls first, then this init adds the extra
 * button on the same row.
 */
package in2bubble.upgradedironchests.client;

import in2bubble.upgradedironchests.inventory.SafeChestMenu;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class SafeChestScreen
        extends IronChestScreen<SafeChestMenu> {

    private static final Identifier SAFE_TEXTURE =
            Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/safe_chest_double.png");

    private static final Identifier SAFE_SEARCH =
            Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/search_bar_safe.png");

    private static final Identifier SAFE_WITHDRAW =
            Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/btn_deposit_safe.png");

    private static final Identifier SAFE_DEPOSIT =
            Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/btn_withdraw_safe.png");

    private static final Identifier SAFE_LOCK =
            Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/btn_safe_lock.png");

    public SafeChestScreen(SafeChestMenu menu,
                           Inventory inv,
                           Component title) {

        super(menu,
                inv,
                title,
                SAFE_TEXTURE,
                SAFE_SEARCH,
                SAFE_WITHDRAW,
                SAFE_DEPOSIT);
    }

    @Override
    protected void init() {
        super.init();

        // Uses the same search bar position formula as the Netherite screen; the lock button sits
        // 60 pixels left of it.
        int searchX = leftPos + BASE_WIDTH - SEARCH_BOX_W - 9;
        int controlsY = topPos + 5;

        Button lockButton = createTextureButton(
                searchX - 60,
                controlsY,
                SAFE_LOCK,
                () -> {
                    // When a player is present, the press closes the open container first, then
                    // shows the password change screen through ModClientCompat.
                    if (minecraft != null && minecraft.player != null) {
                        minecraft.player.closeContainer();
                        ModClientCompat.setScreen(
                        minecraft,
                        SafePasswordScreen.changePasswordScreen());
                    }
                }
        );
        lockButton.setTooltip(Tooltip.create(
                Component.translatable("tooltip.upgraded-iron-chests.safe_change_password")));
        addRenderableWidget(lockButton);
    }
}
