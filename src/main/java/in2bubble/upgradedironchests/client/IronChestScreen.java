/*
 * Draws a chest screen whose height follows the menu's visible row count, with an optional scroll
 * strip on the right, a search box and two small buttons. The deposit and withdraw buttons and
 * scrolling talk to the server only through container button-click ids. Typing in the search box
 * lowercases the query and rebuilds the slot layout. Non-empty slots whose item names match go
 * first, the other non-empty slots follow, and every remaining container slot is moved off-screen.
 * Visible non-matching slots are dimmed while rendering. Drag and wheel scrolling are ignored
 * while a query is present, and both keep the 0-to-1 thumb fraction in step with the menu's
 * integer row offset.
 */
package in2bubble.upgradedironchests.client;

import in2bubble.upgradedironchests.inventory.IronChestMenu;
import in2bubble.upgradedironchests.mixin.SlotMixin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

/**
 * The menu type is generic, and the protected constructor takes every texture, so other screens
 * can reuse this layout with their own images.
 */
public class IronChestScreen<T extends IronChestMenu> extends AbstractContainerScreen<T> {
    /**
     * Width of the main panel; when the menu scrolls, the scroll strip is added to the right of
     * this width.
     */
    protected static final int BASE_WIDTH = 176;
    private static final int EXTRA_SCROLL_PANEL_WIDTH = 10;
    private static final int SCROLLER_WIDTH = 6;
    private static final int SCROLLER_HEIGHT = 15;
    private static final int SCROLLER_LEFT_PADDING = 2;
    /**
     * The top and bottom paddings, together with the thumb height, fix how far the thumb can
     * travel inside the strip.
     */
    private static final int SCROLLER_TRACK_TOP_PADDING = 18;
    private static final int SCROLLER_TRACK_BOTTOM_PADDING = 18;
    private static final int TITLE_TEXT_COLOR = 0xFFFFFFFF;

    protected static final int SEARCH_BOX_W = 75;
    protected static final int SEARCH_BOX_H = 11;
    private static final int SEARCH_TEXT_COL = 0xFFE8F4FF;

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/iron_chest_double.png");
    private static final Identifier SEARCH_BAR_TEXTURE =
            Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/search_bar_iron.png");
    private static final Identifier BTN_WITHDRAW_TEXTURE =
            Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/btn_deposit_iron.png");
    private static final Identifier BTN_DEPOSIT_TEXTURE =
            Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/btn_withdraw_iron.png");
    private static final int TEX_SIZE = 256;

    /**
     * Thumb position as a fraction from 0 (top) to 1 (bottom), written by dragging and wheel
     * scrolling and read by getScrollerY when drawing.
     */
    private float scrollOffs;
    /**
     * True from a left press on the scroll track until the next left release.
     */
    private boolean scrolling;
    private final Identifier texture;
    private final Identifier searchBarTexture;
    private final Identifier withdrawTexture;
    private final Identifier depositTexture;

    private EditBox searchBox;
    private String searchText = "";
    /**
     * Null when there is no query; otherwise menu slot indices with the matches first, so entries
     * from searchMatchCount onward are the non-matching ones.
     */
    private List<Integer> searchSortedIndices = null;
    private int searchMatchCount = 0;

    public IronChestScreen(T menu, Inventory inventory, Component title) {
        this(menu, inventory, title, TEXTURE, SEARCH_BAR_TEXTURE, BTN_WITHDRAW_TEXTURE, BTN_DEPOSIT_TEXTURE);
    }

    protected IronChestScreen(
            T menu,
            Inventory inventory,
            Component title,
            Identifier texture,
            Identifier searchBarTexture,
            Identifier withdrawTexture,
            Identifier depositTexture
    ) {
        // Height is 114 plus 18 per visible row, so 6 rows give 222; a scrollable menu widens the
        // image from 176 to 186.
        super(menu, inventory, title, BASE_WIDTH + (menu.isScrollable() ? EXTRA_SCROLL_PANEL_WIDTH : 0), 114 + menu.getVisibleRows() * 18);
        this.texture = texture;
        this.searchBarTexture = searchBarTexture;
        this.withdrawTexture = withdrawTexture;
        this.depositTexture = depositTexture;
        // Keeps the player inventory label 94 pixels above the bottom, e.g. y 128 for a 222-high
        // image.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        // Right-aligns the search bar with a 9-pixel margin, i.e. 176 - 75 - 9 = 92 pixels from
        // the left edge; extractBackground and extractRenderState repeat this formula and must
        // stay in step.
        int sx = this.leftPos + BASE_WIDTH - SEARCH_BOX_W - 9;
        int sy = this.topPos + 5;

        // A new layout (a resized window) keeps the query that the slots are still filtered by.
        String query = this.searchBox == null ? "" : this.searchBox.getValue();
        // The edit box sits 2 pixels in and 1 down inside the drawn bar, and is 71 by 9, so its
        // text stays inside the bar image.
        this.searchBox = new EditBox(this.font, sx + 2, sy + 1, SEARCH_BOX_W - 4, SEARCH_BOX_H - 2, Component.literal(""));
        this.searchBox.setMaxLength(30);
        this.searchBox.setValue(query);
        this.searchBox.setBordered(false);
        this.searchBox.setTextColor(SEARCH_TEXT_COL);
        this.searchBox.setHint(Component.literal("Search..."));
        this.searchBox.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.search_box")));
        // Lowercasing with Locale.ROOT matches the lowercased item names in applySearchDisplay,
        // making the search case-insensitive; every change rebuilds the layout.
        this.searchBox.setResponder(text -> {
            this.searchText = text.toLowerCase(Locale.ROOT);
            applySearchDisplay();
        });
        this.addRenderableWidget(this.searchBox);

        // The two 11-wide buttons sit 12 pixels apart, left of the search bar; these positions are
        // also passed to the tooltip lookup in extractRenderState.
        this.addRenderableWidget(createTextureButton(sx - 12 * 2, sy, this.withdrawTexture, this::withdrawAll));
        this.addRenderableWidget(createTextureButton(sx - 12, sy, this.depositTexture, this::depositAll));
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        guiGraphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, TITLE_TEXT_COLOR, false);
        guiGraphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        int left = (this.width - this.imageWidth) / 2;
        int top = (this.height - this.imageHeight) / 2;
        int rows = this.menu.getVisibleRows();
        // Header strip: 17 pixels plus 18 per row from the top of the texture; the 96-pixel player
        // inventory part is taken from texture y 126 and placed right under it, e.g. at top + 125
        // for 6 rows.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, left, top, 0.0F, 0.0F, BASE_WIDTH, 17 + rows * 18, TEX_SIZE, TEX_SIZE);
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, left, top + 17 + rows * 18, 0.0F, 126.0F, BASE_WIDTH, 96, TEX_SIZE, TEX_SIZE);
        if (this.menu.isScrollable()) {
            int panelHeight = rows * 18 + 17;
            // The scroll strip comes from texture x 176, right beside the main panel image, and
            // matches the header height.
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, left + BASE_WIDTH, top, BASE_WIDTH, 0.0F, EXTRA_SCROLL_PANEL_WIDTH, panelHeight, TEX_SIZE, TEX_SIZE);
            int scrollerX = left + BASE_WIDTH + SCROLLER_LEFT_PADDING;
            int scrollerY = getScrollerY(top, rows);
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, scrollerX, scrollerY, BASE_WIDTH, 128.0F, SCROLLER_WIDTH, SCROLLER_HEIGHT, TEX_SIZE, TEX_SIZE);
        }
        int sx = left + BASE_WIDTH - SEARCH_BOX_W - 9;
        int sy = top + 5;
        // The search bar image is drawn whole, its texture size being equal to the drawn size.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.searchBarTexture, sx, sy, 0.0F, 0.0F, SEARCH_BOX_W, SEARCH_BOX_H, SEARCH_BOX_W, SEARCH_BOX_H);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        if (!this.searchText.isEmpty() && this.searchSortedIndices != null) {
            // Dim the visible slots whose items do not match the search
            int visibleCount = this.menu.getVisibleRows() * 9;
            // Only the first visibleCount sorted slots were placed in the grid, so the loop stops
            // there and starts at the first non-matching entry.
            for (int d = searchMatchCount; d < searchSortedIndices.size() && d < visibleCount; d++) {
                Slot slot = this.menu.slots.get(searchSortedIndices.get(d));
                // Slots parked at -2000 by applySearchDisplay fail this range check and are not
                // dimmed.
                if (slot.x >= 0 && slot.x < 10000) {
                    guiGraphics.fill(this.leftPos + slot.x, this.topPos + slot.y, this.leftPos + slot.x + 16, this.topPos + slot.y + 16, 0xAA000000);
                }
            }
        }
        int sx = this.leftPos + BASE_WIDTH - SEARCH_BOX_W - 9;
        int sy = this.topPos + 5;
        // These defaults are what the tooltip lookup gets when the menu does not scroll.
        int scrollerX = -1;
        int scrollerTop = 0;
        int scrollerBottom = 0;
        if (this.menu.isScrollable()) {
            scrollerX = this.leftPos + BASE_WIDTH + SCROLLER_LEFT_PADDING;
            scrollerTop = getScrollerTrackTop(this.topPos);
            scrollerBottom = scrollerTop + getScrollerTrackTravel(this.menu.getVisibleRows()) + SCROLLER_HEIGHT;
        }
        // The hit areas given here reuse the button positions from init and the track bounds used
        // by mouseClicked.
        String tooltipKey = ModUiTooltips.chestControlKey(
                mouseX,
                mouseY,
                sx - 12 * 2,
                sx - 12,
                sy,
                scrollerX,
                scrollerTop,
                scrollerBottom
        );
        ModUiTooltips.showDelayed(
                this,
                guiGraphics,
                this.font,
                tooltipKey,
                tooltipKey == null ? null : Component.translatable(tooltipKey),
                mouseX,
                mouseY
        );
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (this.searchBox != null && this.searchBox.isFocused()) {
            // 256 is the GLFW escape key; it only takes focus from the search box instead of
            // closing the screen.
            if (event.key() == 256) {
                this.searchBox.setFocused(false);
                this.setFocused(null);
                return true;
            }
            // While typing, every other key goes to the search box alone, so that super neither
            // closes the screen on the inventory key's character nor drops or swaps the hovered slot
            // on a letter or digit.
            this.searchBox.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (this.searchBox != null && this.searchBox.isFocused()) {
            // Characters the box does not accept fall through to the normal handling.
            if (this.searchBox.charTyped(event)) {
                return true;
            }
        }
        return super.charTyped(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A left press anywhere in the track column, not only on the thumb, starts a drag, and
        // returning true keeps the click from reaching the slots.
        if (this.menu.isScrollable() && event.button() == 0) {
            int left = (this.width - this.imageWidth) / 2;
            int top = (this.height - this.imageHeight) / 2;
            int rows = this.menu.getVisibleRows();
            int scrollerX = left + BASE_WIDTH + SCROLLER_LEFT_PADDING;
            int scrollerTop = getScrollerTrackTop(top);
            // Covers the thumb's whole travel; for 6 rows the strip is 125 high, travel is 125 -
            // 36 - 15 = 74, so the column spans top + 18 to top + 107.
            int scrollerBottom = scrollerTop + getScrollerTrackTravel(rows) + SCROLLER_HEIGHT;
            if (event.x() >= scrollerX && event.x() < scrollerX + SCROLLER_WIDTH && event.y() >= scrollerTop && event.y() < scrollerBottom) {
                this.scrolling = true;
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    protected Button createTextureButton(int x, int y, Identifier texture, Runnable action) {
        // Each press plays the UI click sound before running the action; the message is empty
        // because the texture is the only visible content.
        return new Button(x, y, 11, 11, Component.empty(), pressed -> {
            Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            action.run();
        }, messageSupplier -> messageSupplier.get()) {
            @Override
            protected void extractContents(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
                // Texture holds the normal state on top and the hovered state below
                guiGraphics.blit(RenderPipelines.GUI_TEXTURED, texture, getX(), getY(), 0.0F, isHoveredOrFocused() ? 11.0F : 0.0F, 11, 11, 11, 22);
            }
        };
    }

    private void depositAll() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null) {
            // Only sends button id 100 for this container; no slot is changed on the client here.
            mc.gameMode.handleInventoryButtonClick(this.menu.containerId, 100);
        }
    }

    private void withdrawAll() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null) {
            // Same as depositAll but with id 101.
            mc.gameMode.handleInventoryButtonClick(this.menu.containerId, 101);
        }
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (this.menu.isScrollable() && event.button() == 0) {
            // Any left release ends the drag, wherever the cursor is.
            this.scrolling = false;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // While a query is present the slot layout comes from the search, so the drag goes to the
        // default handling instead of scrolling.
        if (!this.searchText.isEmpty()) {
            return super.mouseDragged(event, dragX, dragY);
        }
        if (this.menu.isScrollable() && this.scrolling) {
            int top = (this.height - this.imageHeight) / 2;
            int rows = this.menu.getVisibleRows();
            int scrollerTop = getScrollerTrackTop(top);
            int trackTravel = getScrollerTrackTravel(rows);
            float thumbHalfHeight = SCROLLER_HEIGHT / 2.0F;
            // Centres the thumb on the cursor; Math.max avoids dividing by a zero travel. With
            // travel 74 and the cursor 44.5 below the track top, (44.5 - 7.5) / 74 = 0.5.
            this.scrollOffs = ((float) event.y() - scrollerTop - thumbHalfHeight) / Math.max(1, trackTravel);
            this.scrollOffs = Mth.clamp(this.scrollOffs, 0.0F, 1.0F);
            int max = this.menu.getMaxScrollOffset();
            // Rounds to the nearest row: with fraction 0.5 and max 10, 5 + 0.5 truncates to 5.
            int offset = (int) (this.scrollOffs * max + 0.5);
            if (offset != this.menu.getScrollOffset()) {
                setScrollOffsetSynced(offset);
            }
            // The drag is consumed even when the row does not change, so the default handling
            // never sees it.
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!this.searchText.isEmpty()) {
            // Returning false while searching means the wheel neither scrolls nor reaches the
            // default handling.
            return false;
        }
        if (this.menu.isScrollable() && scrollY != 0.0) {
            int max = this.menu.getMaxScrollOffset();
            // Each wheel event moves one row whatever its size; scrolling up (positive) lowers the
            // offset, then the result is clamped to 0..max.
            int offset = this.menu.getScrollOffset() - (int) Math.signum(scrollY);
            offset = Mth.clamp(offset, 0, max);
            if (offset != this.menu.getScrollOffset()) {
                // Keeps the thumb in step with the new offset; when max is 0 the fraction stays 0
                // instead of dividing by zero.
                this.scrollOffs = max == 0 ? 0.0F : (float) offset / max;
                setScrollOffsetSynced(offset);
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void setScrollOffsetSynced(int offset) {
        // The menu takes the offset on the client first, and only then is it sent to the server.
        this.menu.setScrollOffset(offset);
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null) {
            // Button ids from 1000 upward carry the scroll offset to the server
            mc.gameMode.handleInventoryButtonClick(this.menu.containerId, 1000 + offset);
        }
    }

    private void applySearchDisplay() {
        int total = this.menu.getFullContainerSize();
        int visibleCount = this.menu.getVisibleRows() * 9;

        // With an empty query the unchanged offset is handed back to the menu; this is the only
        // step here that touches the slot positions the search had set.
        if (this.searchText.isEmpty()) {
            this.searchSortedIndices = null;
            this.searchMatchCount = 0;
            this.menu.setScrollOffset(this.menu.getScrollOffset());
            return;
        }

        // Non-empty slots, matching items first, then the rest
        List<Integer> matching = new ArrayList<>();
        List<Integer> rest = new ArrayList<>();
        // Indices 0 to total - 1 are read as the container's own slots; empty stacks join neither
        // list and so stay off-screen, and matches keep their slot order.
        for (int i = 0; i < total; i++) {
            ItemStack stack = this.menu.slots.get(i).getItem();
            if (!stack.isEmpty()) {
                String name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
                if (name.contains(this.searchText)) {
                    matching.add(i);
                } else {
                    rest.add(i);
                }
            }
        }

        List<Integer> sorted = new ArrayList<>(matching);
        sorted.addAll(rest);
        this.searchSortedIndices = sorted;
        this.searchMatchCount = matching.size();

        // Move all container slots off-screen, then lay out the sorted ones in the visible grid
        for (int i = 0; i < total; i++) {
            // -2000 puts a slot far outside the screen and outside the range checked when dimming.
            setSlotPos(this.menu.slots.get(i), -2000, -2000);
        }
        for (int d = 0; d < sorted.size() && d < visibleCount; d++) {
            // Position d fills the grid row by row: d = 10 lands in column 1, row 1, at (26, 36);
            // sorted slots beyond visibleCount stay hidden.
            setSlotPos(this.menu.slots.get(sorted.get(d)), 8 + (d % 9) * 18, 18 + (d / 9) * 18);
        }
    }

    private void setSlotPos(Slot slot, int x, int y) {
        ((SlotMixin) slot).setX(x);
        ((SlotMixin) slot).setY(y);
    }

    private int getScrollerTrackTop(int guiTop) {
        return guiTop + SCROLLER_TRACK_TOP_PADDING;
    }

    private int getScrollerTrackTravel(int rows) {
        int panelHeight = rows * 18 + 17;
        // Strip height minus both paddings and the thumb; for 1 row this is 35 - 36 - 15 = -16,
        // clamped to 0 so the thumb stays at the track top.
        int travel = panelHeight - SCROLLER_TRACK_TOP_PADDING - SCROLLER_TRACK_BOTTOM_PADDING - SCROLLER_HEIGHT;
        return Math.max(0, travel);
    }

    private int getScrollerY(int guiTop, int rows) {
        // The thumb's top edge moves down the track by scrollOffs of the travel, truncated to
        // whole pixels.
        return getScrollerTrackTop(guiTop) + (int) (getScrollerTrackTravel(rows) * this.scrollOffs);
    }
}
