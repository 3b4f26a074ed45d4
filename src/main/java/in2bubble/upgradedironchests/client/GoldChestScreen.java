/*
 * Client screen for the gold chest menu: it draws the chest grid above the player inventory, a
 * search box, two transfer buttons and, for scrollable menus, a scroll thumb beside the grid.
 * Scrolling by wheel or thumb drag updates both the thumb fraction scrollOffs and the menu's
 * integer row offset, and reports that offset to the server as button id 1000 plus the offset; the
 * transfer buttons send ids 100 and 101. Typing a query re-lays the chest slots through SlotMixin,
 * matching stacks first, and scrolling is ignored while any query is set.
 */
package in2bubble.upgradedironchests.client;

import in2bubble.upgradedironchests.inventory.GoldChestMenu;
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

public class GoldChestScreen extends AbstractContainerScreen<GoldChestMenu> {

    private static final int BASE_WIDTH = 176;
    private static final int EXTRA_SCROLL_PANEL_WIDTH = 10;
    private static final int SCROLLER_WIDTH = 6;
    private static final int SCROLLER_HEIGHT = 15;
    private static final int SCROLLER_LEFT_PADDING = 2;
    private static final int SCROLLER_TRACK_TOP_PADDING = 18;
    private static final int SCROLLER_TRACK_BOTTOM_PADDING = 18;
    private static final int TITLE_TEXT_COLOR = 0xFFF2CF4A;

    private static final int SEARCH_BOX_W = 75;
    private static final int SEARCH_BOX_H = 11;
    private static final int SEARCH_TEXT_COL = 0xFFF6E07A;

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("upgraded-iron-chests",
            "textures/gui/gold_chest_double.png");
    private static final Identifier SEARCH_BAR_TEXTURE = Identifier.fromNamespaceAndPath("upgraded-iron-chests",
            "textures/gui/search_bar_gold.png");
    private static final Identifier BTN_WITHDRAW_TEXTURE = Identifier.fromNamespaceAndPath("upgraded-iron-chests",
            "textures/gui/btn_deposit_gold.png");
    private static final Identifier BTN_DEPOSIT_TEXTURE = Identifier.fromNamespaceAndPath("upgraded-iron-chests",
            "textures/gui/btn_withdraw_gold.png");
    private static final int TEX_SIZE = 256;

    /**
     * Thumb position as a fraction from 0 (top of track) to 1 (bottom), written by dragging and by
     * the wheel and read by getScrollerY.
     */
    private float scrollOffs;
    /**
     * True from a left press inside the scroll track until the left button is released; only then
     * do drags move the thumb.
     */
    private boolean scrolling;
    private final Identifier texture;

    private EditBox searchBox;
    private String searchText = "";
    /**
     * Chest slot indices with matching stacks first, then other non-empty stacks; null while the
     * query is empty.
     */
    private List<Integer> searchSortedIndices = null;
    /**
     * How many leading entries of searchSortedIndices match; entries from this index on are dimmed
     * when drawn.
     */
    private int searchMatchCount = 0;

    public GoldChestScreen(GoldChestMenu menu, Inventory inventory, Component title) {
        // 10 px wider for the scroll bar on the right.
        super(menu, inventory, title, BASE_WIDTH + EXTRA_SCROLL_PANEL_WIDTH, 114 + menu.getVisibleRows() * 18);
        this.texture = TEXTURE;
        // With 222 px of height the inventory label sits at y 128, 94 px above the bottom edge.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        // Right-aligns the 75 px search bar 9 px in from the 176 px panel edge, at leftPos + 92;
        // extractBackground and extractRenderState repeat this formula and must stay in step.
        int sx = this.leftPos + BASE_WIDTH - SEARCH_BOX_W - 9;
        int sy = this.topPos + 5;
        // A new layout (a resized window) keeps the query that the slots are still filtered by.
        String query = this.searchBox == null ? "" : this.searchBox.getValue();
        // The text field sits 2 px inside the bar texture on each side and 1 px down, so the bar
        // graphic frames the borderless field.
        this.searchBox = new EditBox(this.font, sx + 2, sy + 1, SEARCH_BOX_W - 4, 9, Component.literal(""));
        this.searchBox.setMaxLength(30);
        this.searchBox.setValue(query);
        this.searchBox.setBordered(false);
        this.searchBox.setTextColor(SEARCH_TEXT_COL);
        this.searchBox.setHint(Component.literal("Search..."));
        this.searchBox.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.search_box")));
        this.searchBox.setResponder(text -> {
            this.searchText = text.toLowerCase(Locale.ROOT);
            applySearchDisplay();
        });
        this.addRenderableWidget(this.searchBox);

        // Both 11 px buttons sit left of the search bar, 12 px apart, leaving a 1 px gap between
        // them.
        this.addRenderableWidget(createTransferButton(sx - 24, sy, BTN_WITHDRAW_TEXTURE, this::withdrawAll));
        this.addRenderableWidget(createTransferButton(sx - 12, sy, BTN_DEPOSIT_TEXTURE, this::depositAll));
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        guiGraphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, TITLE_TEXT_COLOR, false);
        guiGraphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040,
                false);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        int left = (this.width - this.imageWidth) / 2;
        int top = (this.height - this.imageHeight) / 2;
        int rows = menu.getVisibleRows();

        // The top blit covers the title strip plus the visible rows (17 + rows * 18 px); the
        // second copies the 96 px player inventory section from texture row 126 directly beneath
        // it, whatever the row count.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, left, top, 0, 0,
                BASE_WIDTH, rows * 18 + 17, TEX_SIZE, TEX_SIZE);
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, left, top + rows * 18 + 17, 0, 126,
                BASE_WIDTH, 96, TEX_SIZE, TEX_SIZE);

        if (menu.isScrollable()) {
            int panelHeight = rows * 18 + 17;
            // The 10 px scroll panel is taken from the texture column just right of the base 176
            // px panel and spans only the chest rows.
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, left + BASE_WIDTH, top, BASE_WIDTH, 0,
                    EXTRA_SCROLL_PANEL_WIDTH, panelHeight, TEX_SIZE, TEX_SIZE);

            int scrollerX = left + BASE_WIDTH + SCROLLER_LEFT_PADDING;
            int scrollerY = getScrollerY(top, rows);
            // The thumb sprite is read from texture (176, 128).
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, scrollerX, scrollerY, BASE_WIDTH, 128, SCROLLER_WIDTH, SCROLLER_HEIGHT, TEX_SIZE, TEX_SIZE);
        }

        int sx = left + BASE_WIDTH - SEARCH_BOX_W - 9;
        int sy = top + 5;
        // The search bar texture is exactly 75 by 11, so its full image is drawn once.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, SEARCH_BAR_TEXTURE, sx, sy, 0, 0, SEARCH_BOX_W, SEARCH_BOX_H, SEARCH_BOX_W, SEARCH_BOX_H);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);

        // Dims non-matching stacks that were placed in the visible grid; matches come first, so
        // only indices from searchMatchCount up to the grid size are shaded.
        if (!searchText.isEmpty() && searchSortedIndices != null) {
            int visibleCount = menu.getVisibleRows() * 9;
            for (int i = searchMatchCount; i < searchSortedIndices.size() && i < visibleCount; i++) {
                Slot s = this.menu.slots.get(searchSortedIndices.get(i));
                // Slots parked at -2000 by applySearchDisplay fail this bound and are skipped.
                if (s.x >= 0 && s.x < 10000) {
                    guiGraphics.fill(this.leftPos + s.x, this.topPos + s.y,
                            this.leftPos + s.x + 16, this.topPos + s.y + 16,
                            0xAA000000);
                }
            }
        }

        int sx = this.leftPos + BASE_WIDTH - SEARCH_BOX_W - 9;
        int sy = this.topPos + 5;

        // An x of -1 with a zero-height track gives the tooltip hit test no scroller area when the
        // menu cannot scroll.
        int scrollerX = -1;
        int scrollerTop = 0;
        int scrollerBottom = 0;
        if (menu.isScrollable()) {
            scrollerX = this.leftPos + BASE_WIDTH + SCROLLER_LEFT_PADDING;
            scrollerTop = getScrollerTrackTop(this.topPos);
            scrollerBottom = scrollerTop + getScrollerTrackTravel(menu.getVisibleRows()) + SCROLLER_HEIGHT;
        }

        String tooltipKey = ModUiTooltips.chestControlKey(
                mouseX, mouseY,
                sx - 24, sx - 12, sy,
                scrollerX, scrollerTop, scrollerBottom);

        ModUiTooltips.showDelayed(
                this, guiGraphics, this.font,
                tooltipKey,
                tooltipKey == null ? null : Component.translatable(tooltipKey),
                mouseX, mouseY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (searchBox != null && searchBox.isFocused()) {
            if (searchBox.keyPressed(event))
                return true;
            // Every key but Escape is swallowed while typing, so the inventory key cannot close the
            // screen mid-search and a letter or digit cannot drop or swap the hovered slot.
            if (event.key() != 256)
                return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (searchBox != null && searchBox.isFocused()) {
            if (searchBox.charTyped(event))
                return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A left press anywhere on the track, from its top through the full travel plus thumb
        // height, starts a drag; returning true keeps the press from reaching the slots
        // underneath.
        if (menu.isScrollable() && event.button() == 0) {
            int left = (this.width - this.imageWidth) / 2;
            int top = (this.height - this.imageHeight) / 2;
            int rows = menu.getVisibleRows();
            int scrollerX = left + BASE_WIDTH + SCROLLER_LEFT_PADDING;
            int scrollerTop = getScrollerTrackTop(top);
            int scrollerBottom = scrollerTop + getScrollerTrackTravel(rows) + SCROLLER_HEIGHT;

            if (event.x() >= scrollerX && event.x() < scrollerX + SCROLLER_WIDTH
                    && event.y() >= scrollerTop && event.y() < scrollerBottom) {
                scrolling = true;
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private Button createTransferButton(int x, int y, Identifier texture, Runnable action) {
        // Each button plays the UI click sound itself before running its action.
        return new Button(x, y, 11, 11, Component.empty(), b -> {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            action.run();
        }, s -> s.get()) {
            @Override
            protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float pt) {
                // The button texture is an 11 by 22 strip: the upper half is idle and the lower
                // half is used when hovered or focused.
                g.blit(RenderPipelines.GUI_TEXTURED, texture, getX(), getY(), 0, isHoveredOrFocused() ? 11 : 0, 11, 11, 11, 22);
            }
        };
    }

    /**
     * Button id 100 goes to the server through the game mode; nothing is sent when no game mode
     * exists.
     */
    private void depositAll() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null)
            mc.gameMode.handleInventoryButtonClick(menu.containerId, 100);
    }

    private void withdrawAll() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null)
            mc.gameMode.handleInventoryButtonClick(menu.containerId, 101);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (menu.isScrollable() && event.button() == 0) {
            scrolling = false;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // While a query is active, slot positions come from the search order rather than the
        // scroll offset, so dragging never scrolls.
        if (!searchText.isEmpty()) {
            return super.mouseDragged(event, dragX, dragY);
        }
        if (!menu.isScrollable() || !scrolling) {
            return super.mouseDragged(event, dragX, dragY);
        }
        int top = (this.height - this.imageHeight) / 2;
        int rows = menu.getVisibleRows();
        int scrollerTop = getScrollerTrackTop(top);
        int trackTravel = getScrollerTrackTravel(rows);
        float thumbHalfHeight = SCROLLER_HEIGHT / 2f;
        // Centres the thumb on the cursor: with 6 rows the track starts 18 px below the top and
        // travels 74 px, so a cursor 55 px below the top gives (55 - 18 - 7.5) / 74, about 0.4.
        this.scrollOffs = ((float) event.y() - scrollerTop - thumbHalfHeight) / Math.max(1, trackTravel);
        this.scrollOffs = Mth.clamp(this.scrollOffs, 0.0f, 1.0f);
        int max = menu.getMaxScrollOffset();
        // Rounds to the nearest row: a fraction of 0.5 with a maximum of 3 gives (int) (1.5 + 0.5)
        // = 2.
        int offset = (int) (this.scrollOffs * max + 0.5);
        // Only a changed offset is synced, so a drag sends one button click per row crossed rather
        // than one per mouse event.
        if (offset != menu.getScrollOffset()) {
            setScrollOffsetSynced(offset);
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Returning false during a search leaves the wheel event unhandled by this screen.
        if (!searchText.isEmpty())
            return false;
        if (!menu.isScrollable() || scrollY == 0.0) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        int max = menu.getMaxScrollOffset();
        // Each wheel event moves one row, whatever its magnitude; a positive scrollY (wheel up)
        // lowers the offset, for example 2 to 1.
        int offset = menu.getScrollOffset() - (int) Math.signum(scrollY);
        offset = Mth.clamp(offset, 0, max);
        if (offset != menu.getScrollOffset()) {
            // Keeps the thumb in step with the wheel; the max == 0 check avoids dividing by zero.
            this.scrollOffs = max == 0 ? 0 : (float) offset / max;
            setScrollOffsetSynced(offset);
        }
        return true;
    }

    private void setScrollOffsetSynced(int offset) {
        // The local menu is updated first so the view changes at once, before the server hears of
        // it.
        menu.setScrollOffset(offset);
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null) {
            // Button ids from 1000 upward carry the scroll offset to the server
            mc.gameMode.handleInventoryButtonClick(menu.containerId, 1000 + offset);
        }
    }

    private void applySearchDisplay() {
        int total = menu.getFullContainerSize();
        int visibleCount = menu.getVisibleRows() * 9;
        // An empty query drops the search order and hands the current offset back to the menu
        // instead of placing slots here.
        if (searchText.isEmpty()) {
            this.searchSortedIndices = null;
            this.searchMatchCount = 0;
            menu.setScrollOffset(menu.getScrollOffset());
            return;
        }
        List<Integer> matching = new ArrayList<>();
        List<Integer> rest = new ArrayList<>();
        // Only non-empty stacks are ranked; empty slots stay parked off screen while a query is
        // set. A match is a substring of the lowercased display name, so "iron" matches "Iron
        // Ingot".
        for (int i = 0; i < total; i++) {
            ItemStack stack = menu.slots.get(i).getItem();
            if (!stack.isEmpty()) {
                String name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
                if (name.contains(this.searchText))
                    matching.add(i);
                else
                    rest.add(i);
            }
        }
        List<Integer> sorted = new ArrayList<>(matching);
        sorted.addAll(rest);
        this.searchSortedIndices = sorted;
        this.searchMatchCount = matching.size();
        // Every chest slot is parked far off screen first, so slots beyond the visible grid, empty
        // slots and stale positions cannot be drawn or clicked.
        for (int i = 0; i < total; i++)
            setSlotPos(menu.slots.get(i), -2000, -2000);
        // Display position d maps to row d / 9 and column d % 9; d = 10 lands at (26, 36). Only
        // the first visible-rows * 9 entries are placed, and the scroll offset is ignored here.
        for (int d = 0; d < sorted.size() && d < visibleCount; d++) {
            int r = d / 9;
            int c = d % 9;
            setSlotPos(menu.slots.get(sorted.get(d)), 8 + c * 18, 18 + r * 18);
        }
    }

    private void setSlotPos(Slot slot, int x, int y) {
        ((SlotMixin) slot).setX(x);
        ((SlotMixin) slot).setY(y);
    }

    private int getScrollerTrackTop(int guiTop) {
        return guiTop + SCROLLER_TRACK_TOP_PADDING;
    }

    /**
     * Travel is the panel height minus both paddings and the thumb height: 6 rows give 125 - 18 -
     * 18 - 15 = 74 px. Very few rows would make this negative, so it is floored at 0.
     */
    private int getScrollerTrackTravel(int rows) {
        int panelHeight = rows * 18 + 17;
        int travel = panelHeight - SCROLLER_TRACK_TOP_PADDING - SCROLLER_TRACK_BOTTOM_PADDING - SCROLLER_HEIGHT;
        return Math.max(0, travel);
    }

    private int getScrollerY(int guiTop, int rows) {
        // scrollOffs of 0.5 with 74 px of travel puts the thumb 37 px below the track top.
        return getScrollerTrackTop(guiTop) + (int) (getScrollerTrackTravel(rows) * scrollOffs);
    }
}
