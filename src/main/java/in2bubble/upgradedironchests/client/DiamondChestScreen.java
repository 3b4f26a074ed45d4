/*
 * Draws and drives the screen for a chest menu whose chest grid can be taller than the rows shown,
 * with an optional scroll panel, a search box and two transfer buttons. Scrolling by thumb drag or
 * wheel keeps the fraction scrollOffs and the menu's row offset in step, and reports each new
 * offset to the game mode as a button click. Typing in the search box lowercases the query and
 * rebuilds the slot layout, moving matching filled slots to the front of the grid and parking all
 * others off screen. While a query is active the wheel and thumb drag do nothing, and render dims
 * the shown non-matches. searchText, searchSortedIndices and searchMatchCount are written together
 * by applySearchDisplay and read by render.
 */
package in2bubble.upgradedironchests.client;

import in2bubble.upgradedironchests.inventory.DiamondChestMenu;
import in2bubble.upgradedironchests.mixin.SlotMixin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class DiamondChestScreen extends AbstractContainerScreen<DiamondChestMenu> {

    private static final int BASE_WIDTH = 176;
    /**
     * Added to the image width so the scroll panel, drawn right of the 176-pixel base, lies inside
     * the screen's image area.
     */
    private static final int EXTRA_SCROLL_PANEL_WIDTH = 10;
    private static final int SCROLLER_WIDTH = 6;
    private static final int SCROLLER_HEIGHT = 15;
    private static final int SCROLLER_LEFT_PADDING = 2;
    /**
     * With the bottom padding and thumb height, sets the thumb's travel: for 6 rows the panel is
     * 6*18+17 = 125 pixels, so travel is 125-18-18-15 = 74.
     */
    private static final int SCROLLER_TRACK_TOP_PADDING = 18;
    private static final int SCROLLER_TRACK_BOTTOM_PADDING = 18;
    private static final int TITLE_TEXT_COLOR = 0xFF55D4FF;

    // ----- Search bar -----
    /** Width/height of the search bar (native pixel size for correct scaling). */
    private static final int SEARCH_BOX_W = 75;
    private static final int SEARCH_BOX_H = 11;
    /** Distance of the search bar from the right edge of the base panel. */
    private static final int SEARCH_RIGHT_INSET = 9;
    /** Distance of the search bar from the top of the GUI. */
    private static final int SEARCH_TOP_INSET = 5;
    /** Offsets of the two transfer buttons left of the search bar. */
    private static final int WITHDRAW_BTN_OFFSET = 24;
    /**
     * Withdraw sits at sx-24 and deposit at sx-12; being 11 wide, each leaves a 1-pixel gap to its
     * right neighbour.
     */
    private static final int DEPOSIT_BTN_OFFSET = 12;
    /** Size of a transfer button; its sprite holds the hover state below the normal one. */
    private static final int BTN_W = 11;
    private static final int BTN_H = 11;
    /** Theme search text colour. */
    private static final int SEARCH_TEXT_COL = 0xFFB0F0FF;

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "upgraded-iron-chests", "textures/gui/diamond_chest_double.png");
    /** Theme search bar graphic (diamond). */
    private static final Identifier SEARCH_BAR_TEXTURE = Identifier.fromNamespaceAndPath(
            "upgraded-iron-chests", "textures/gui/search_bar_diamond.png");
    /** Theme deposit button sprite (diamond). */
    private static final Identifier BTN_WITHDRAW_TEXTURE = Identifier.fromNamespaceAndPath(
            "upgraded-iron-chests", "textures/gui/btn_deposit_diamond.png");
    /** Theme withdraw button sprite (diamond). */
    private static final Identifier BTN_DEPOSIT_TEXTURE = Identifier.fromNamespaceAndPath(
            "upgraded-iron-chests", "textures/gui/btn_withdraw_diamond.png");
    /** PNG texture atlas dimensions (textures are 256×256). */
    private static final int TEX_SIZE = 256;

    /**
     * Thumb position as a fraction from 0 (top) to 1 (bottom); set only by dragging or the wheel
     * and read when drawing the thumb.
     */
    private float scrollOffs;
    /**
     * True from a left click on the scroll track until any left-button release.
     */
    private boolean scrolling;

    /** Background texture for this screen. Configurable so variants can override. */
    private final Identifier texture;
    private final Identifier searchBarTexture;
    private final Identifier withdrawTexture;
    private final Identifier depositTexture;

    // ----- Search bar -----
    private EditBox searchBox;
    /**
     * Always lowercase with Locale.ROOT, so it compares directly against lowercased item names.
     */
    private String searchText = "";
    /** Filled slot indices, matches first. Null when no search active. */
    private List<Integer> searchSortedIndices = null;
    /**
     * The first searchMatchCount entries of searchSortedIndices are matches; entries from this
     * index on are non-matching filled slots.
     */
    private int searchMatchCount = 0;

    public DiamondChestScreen(DiamondChestMenu menu, Inventory playerInventory, Component title) {
        this(menu, playerInventory, title, TEXTURE, SEARCH_BAR_TEXTURE, BTN_WITHDRAW_TEXTURE, BTN_DEPOSIT_TEXTURE);
    }

    /**
     * Variant constructor — re-skin this screen with custom textures.
     *
     * @param texture            background GUI texture
     * @param searchBarTexture   search-bar sprite (75×11)
     * @param withdrawTexture    sprite of the button that withdraws all (11×22)
     * @param depositTexture     sprite of the button that deposits all (11×22)
     */
    protected DiamondChestScreen(DiamondChestMenu menu, Inventory playerInventory, Component title,
                                 Identifier texture,
                                 Identifier searchBarTexture,
                                 Identifier withdrawTexture,
                                 Identifier depositTexture) {
        // Height grows 18 per shown row; 6 rows give 114+108 = 222.
        super(menu, playerInventory, title,
                BASE_WIDTH + EXTRA_SCROLL_PANEL_WIDTH,
                114 + menu.getVisibleRows() * 18);
        this.texture = texture;
        this.searchBarTexture = searchBarTexture;
        this.withdrawTexture = withdrawTexture;
        this.depositTexture = depositTexture;
        // Places the inventory label 94 pixels above the image bottom, so it follows the row count
        // (128 for 6 rows).
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        // The search bar's left edge: leftPos+176-75-9, that is leftPos+92.
        int sx = this.leftPos + BASE_WIDTH - SEARCH_BOX_W - SEARCH_RIGHT_INSET;
        int sy = this.topPos  + SEARCH_TOP_INSET;
        // A new layout (a resized window) keeps the query that the slots are still filtered by.
        String query = this.searchBox == null ? "" : this.searchBox.getValue();
        // Insets the text 2 pixels horizontally and 1 vertically inside the 75×11 bar graphic,
        // leaving a 71×9 text area.
        this.searchBox = new EditBox(this.font, sx + 2, sy + 1, SEARCH_BOX_W - 4, 9, Component.literal(""));
        this.searchBox.setMaxLength(30);
        // The responder is attached only after this, so restoring the query does not rerun the
        // search layout.
        this.searchBox.setValue(query);
        this.searchBox.setBordered(false);
        this.searchBox.setTextColor(SEARCH_TEXT_COL);
        this.searchBox.setHint(Component.literal("Search..."));
        this.searchBox.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.search_box")));
        // Each edit rebuilds the whole search layout from the current item names.
        this.searchBox.setResponder(text -> {
            this.searchText = text.toLowerCase(Locale.ROOT);
            applySearchDisplay();
        });
        this.addRenderableWidget(this.searchBox);

        this.addRenderableWidget(createTransferButton(sx - WITHDRAW_BTN_OFFSET, sy, this.withdrawTexture, this::withdrawAll));
        this.addRenderableWidget(createTransferButton(sx - DEPOSIT_BTN_OFFSET,  sy, this.depositTexture,  this::depositAll));
    }

    protected void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        guiGraphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, TITLE_TEXT_COLOR, false);
        guiGraphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
    }

    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        int guiLeft = (this.width - this.imageWidth) / 2;
        int guiTop = (this.height - this.imageHeight) / 2;
        int rows = this.menu.getVisibleRows();

        // Draws the chest rows plus the 17-pixel header from the top of the texture.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, guiLeft, guiTop, 0.0F, 0.0F, BASE_WIDTH, rows * 18 + 17, TEX_SIZE, TEX_SIZE);
        // Takes the 96-pixel player inventory part from v=126 and places it directly under the
        // chest rows, whatever their number.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, guiLeft, guiTop + rows * 18 + 17, 0.0F, 126.0F, BASE_WIDTH, 96, TEX_SIZE, TEX_SIZE);

        if (this.menu.isScrollable()) {
            int panelHeight = rows * 18 + 17;
            // The scroll panel comes from u=176 and is as tall as the chest area.
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, guiLeft + BASE_WIDTH, guiTop,
                    BASE_WIDTH, 0.0F, EXTRA_SCROLL_PANEL_WIDTH, panelHeight, TEX_SIZE, TEX_SIZE);
            int scrollerX = guiLeft + BASE_WIDTH + SCROLLER_LEFT_PADDING;
            int scrollerY = getScrollerY(guiTop, rows);
            // The thumb sprite is read at u=176, v=128 of the same texture.
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, scrollerX, scrollerY,
                    BASE_WIDTH, 128.0F, SCROLLER_WIDTH, SCROLLER_HEIGHT, TEX_SIZE, TEX_SIZE);
        }

        // Themed search bar, drawn from its own 75×11 texture.
        int sx = guiLeft + BASE_WIDTH - SEARCH_BOX_W - SEARCH_RIGHT_INSET;
        int sy = guiTop  + SEARCH_TOP_INSET;
        // Uses the bar's own size as the texture size, so the whole 75×11 image is drawn unscaled.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.searchBarTexture, sx, sy,
                0.0F, 0.0F, SEARCH_BOX_W, SEARCH_BOX_H, SEARCH_BOX_W, SEARCH_BOX_H);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Slots are drawn by super first, so the dimming below lands on top of them.
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);

        // Dim the visible slots that don't match the search
        if (!this.searchText.isEmpty() && this.searchSortedIndices != null) {
            int visibleCount = this.menu.getVisibleRows() * 9;
            // Walks display positions from the first non-match to the last shown one; with 3
            // matches, 10 filled slots and 54 visible, positions 3 to 9 are dimmed.
            for (int d = this.searchMatchCount; d < this.searchSortedIndices.size() && d < visibleCount; d++) {
                Slot slot = this.menu.slots.get(this.searchSortedIndices.get(d));
                // Skips slots parked off screen at -2000.
                if (slot.x >= 0 && slot.x < 10000)
                    guiGraphics.fill(this.leftPos + slot.x,     this.topPos + slot.y,
                                     this.leftPos + slot.x + 16, this.topPos + slot.y + 16,
                                     0xAA000000);
            }
        }

        // Tooltip for the transfer buttons + scroll area
        int sx = this.leftPos + BASE_WIDTH - SEARCH_BOX_W - (SEARCH_RIGHT_INSET - 2);
        int sy = this.topPos  + (SEARCH_TOP_INSET - 2);
        // Without a scroll panel the scroller stays at x -1 with zero top and bottom.
        int scrollerX = -1;
        int scrollerTop = 0;
        int scrollerBottom = 0;
        if (this.menu.isScrollable()) {
            scrollerX = this.leftPos + BASE_WIDTH + SCROLLER_LEFT_PADDING;
            scrollerTop = getScrollerTrackTop(this.topPos);
            scrollerBottom = scrollerTop + getScrollerTrackTravel(this.menu.getVisibleRows()) + SCROLLER_HEIGHT;
        }
        String tooltipKey = ModUiTooltips.chestControlKey(
                mouseX, mouseY,
                sx - WITHDRAW_BTN_OFFSET, sx - DEPOSIT_BTN_OFFSET, sy,
                scrollerX, scrollerTop, scrollerBottom);
        // A null key yields a null text as well.
        ModUiTooltips.showDelayed(this, guiGraphics, this.font, tooltipKey,
                tooltipKey == null ? null : Component.translatable(tooltipKey), mouseX, mouseY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (this.searchBox != null && this.searchBox.isFocused()) {
            // Escape drops focus from both the box and the screen and is consumed, so it
            // never reaches super.
            if (event.key() == 256) {
                this.searchBox.setFocused(false);
                this.setFocused(null);
                return true;
            }
            // Let the search box consume keys, and keep every key from reaching super while the user
            // types: the inventory key would close the screen, a letter or digit would drop or swap
            // the hovered slot.
            this.searchBox.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // A character is consumed only if the focused box accepts it; otherwise super still sees
        // it.
        if (this.searchBox != null && this.searchBox.isFocused() && this.searchBox.charTyped(event))
            return true;
        return super.charTyped(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (this.menu.isScrollable() && event.button() == 0) {
            int guiLeft = (this.width - this.imageWidth) / 2;
            int guiTop = (this.height - this.imageHeight) / 2;
            int rows = this.menu.getVisibleRows();
            int scrollerX = guiLeft + BASE_WIDTH + SCROLLER_LEFT_PADDING;
            int scrollerTop = getScrollerTrackTop(guiTop);
            int scrollerBottom = scrollerTop + getScrollerTrackTravel(rows) + SCROLLER_HEIGHT;
            // The hit test spans the whole track, not just the thumb; the click only starts
            // dragging and the thumb moves on the first drag event.
            if (event.x() >= scrollerX && event.x() < scrollerX + SCROLLER_WIDTH
                    && event.y() >= scrollerTop && event.y() < scrollerBottom) {
                this.scrolling = true;
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    protected Button createTransferButton(int x, int y, Identifier texture, Runnable action) {
        // Plays the UI click sound before running the action, with an empty label and default
        // narration.
        return new Button(x, y, BTN_W, BTN_H, Component.empty(), pressed -> {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            action.run();
        }, Supplier::get) {
            protected void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
                // Hovered or focused buttons read the lower half of the 11×22 sprite, at v=11.
                guiGraphics.blit(RenderPipelines.GUI_TEXTURED, texture,
                        this.getX(), this.getY(),
                        0.0F, this.isHoveredOrFocused() ? BTN_H : 0.0F,
                        BTN_W, BTN_H, BTN_W, BTN_H * 2);
            }
        };
    }

    private void depositAll() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null)
            mc.gameMode.handleInventoryButtonClick(this.menu.containerId, 100);
    }

    private void withdrawAll() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null)
            mc.gameMode.handleInventoryButtonClick(this.menu.containerId, 101);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (this.menu.isScrollable() && event.button() == 0) {
            // Clears dragging on any left release, even one outside the track.
            this.scrolling = false;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // With a query active the search layout decides slot positions, so thumb dragging is
        // ignored.
        if (!this.searchText.isEmpty())
            return super.mouseDragged(event, dragX, dragY);
        if (this.menu.isScrollable() && this.scrolling) {
            int guiTop = (this.height - this.imageHeight) / 2;
            int rows = this.menu.getVisibleRows();
            int scrollerTop = getScrollerTrackTop(guiTop);
            int trackTravel = getScrollerTrackTravel(rows);
            float thumbHalfHeight = SCROLLER_HEIGHT / 2.0F;
            // Centres the thumb on the pointer: with track top 28 and travel 74, a pointer at y
            // 72.5 gives (72.5-28-7.5)/74 = 0.5; max(1, …) avoids dividing by zero when travel is
            // 0.
            this.scrollOffs = ((float) event.y() - scrollerTop - thumbHalfHeight) / Math.max(1, trackTravel);
            this.scrollOffs = Mth.clamp(this.scrollOffs, 0.0F, 1.0F);
            int max = this.menu.getMaxScrollOffset();
            // Rounds to the nearest row: fraction 0.5 with max 10 gives (int)(5.0+0.5) = 5.
            int offset = (int) (this.scrollOffs * max + 0.5D);
            if (offset != this.menu.getScrollOffset()) {
                setScrollOffsetSynced(offset);
            }
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!this.searchText.isEmpty())
            return false;
        if (this.menu.isScrollable() && scrollY != 0.0D) {
            int max = this.menu.getMaxScrollOffset();
            // Moves exactly one step per event whatever the wheel amount; scrolling up (positive)
            // lowers the offset.
            int offset = this.menu.getScrollOffset() - (int) Math.signum(scrollY);
            offset = Mth.clamp(offset, 0, max);
            if (offset != this.menu.getScrollOffset()) {
                // Keeps the thumb in step with the new offset; max 0 would otherwise divide by
                // zero.
                this.scrollOffs = max == 0 ? 0.0F : (float) offset / max;
                setScrollOffsetSynced(offset);
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Applies the offset locally first, then reports it as button id 1000 + offset, so offset 4
     * sends 1004. The local change stands even with no gameMode.
     */
    private void setScrollOffsetSynced(int offset) {
        this.menu.setScrollOffset(offset);
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null) {
            mc.gameMode.handleInventoryButtonClick(this.menu.containerId, 1000 + offset);
        }
    }

    private void applySearchDisplay() {
        // Chest slots are taken to be menu slots 0 to total-1, ahead of the player inventory.
        int total = this.menu.getFullContainerSize();
        int visibleCount = this.menu.getVisibleRows() * 9;

        if (this.searchText.isEmpty()) {
            this.searchSortedIndices = null;
            this.searchMatchCount = 0;
            // With the query cleared, the menu gets its current offset set again; this method
            // moves no slot back itself.
            this.menu.setScrollOffset(this.menu.getScrollOffset());
            return;
        }

        List<Integer> matching = new ArrayList<>();
        List<Integer> rest     = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            ItemStack stack = this.menu.slots.get(i).getItem();
            // Empty slots join neither list, so during a search they are hidden entirely.
            if (stack.isEmpty()) continue;
            String name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
            // Substring match on the lowercased display name: query "dia" matches "Diamond Sword".
            if (name.contains(this.searchText)) matching.add(i);
            else                                rest.add(i);
        }
        // Matches come first; both groups keep ascending slot order.
        List<Integer> sorted = new ArrayList<>(matching);
        sorted.addAll(rest);
        this.searchSortedIndices = sorted;
        this.searchMatchCount    = matching.size();

        // Parks every chest slot off screen, then lays the first visibleCount sorted slots row by
        // row; display index 10 lands at x 8+1*18 = 26, y 18+1*18 = 36.
        for (int i = 0; i < total; i++) setSlotPos(this.menu.slots.get(i), -2000, -2000);
        for (int d = 0; d < sorted.size() && d < visibleCount; d++) {
            setSlotPos(this.menu.slots.get(sorted.get(d)),
                    8 + (d % 9) * 18,
                    18 + (d / 9) * 18);
        }
    }

    /**
     * Writes slot coordinates through the SlotMixin accessor.
     */
    private void setSlotPos(Slot slot, int x, int y) {
        ((SlotMixin) slot).setX(x);
        ((SlotMixin) slot).setY(y);
    }

    private int getScrollerTrackTop(int guiTop) {
        return guiTop + SCROLLER_TRACK_TOP_PADDING;
    }

    private int getScrollerTrackTravel(int rows) {
        int panelHeight = rows * 18 + 17;
        int travel = panelHeight - SCROLLER_TRACK_TOP_PADDING - SCROLLER_TRACK_BOTTOM_PADDING - SCROLLER_HEIGHT;
        // Clamped at zero for short panels: 1 row gives 35-51 = -16, so 0.
        return Math.max(0, travel);
    }

    private int getScrollerY(int guiTop, int rows) {
        // Truncates, so the thumb snaps down to whole pixels.
        return getScrollerTrackTop(guiTop) + (int) ((getScrollerTrackTravel(rows)) * this.scrollOffs);
    }

}
