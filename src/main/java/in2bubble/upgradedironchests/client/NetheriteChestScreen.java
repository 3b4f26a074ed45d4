/*
 * Draws and drives a client screen for a chest menu whose container rows can scroll, with a side
 * scrollbar, a name search box and two transfer buttons. The menu's visible row count sets the
 * image height. The thumb fraction in scrollOffs and the menu's integer scroll offset are kept in
 * step, and each offset change is also sent to the server as a button click of 1000 plus the
 * offset; the transfer buttons send ids 100 and 101. Typing a query reorders container slots on
 * screen, matches first, and dims the non-matches that land in view. While a query is present,
 * wheel and drag scrolling are turned off.
 */
package in2bubble.upgradedironchests.client;

import in2bubble.upgradedironchests.inventory.NetheriteChestMenu;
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

public class NetheriteChestScreen extends AbstractContainerScreen<NetheriteChestMenu> {
    private static final int BASE_WIDTH = 176;
    private static final int EXTRA_SCROLL_PANEL_WIDTH = 10;
    private static final int SCROLLER_WIDTH = 6;
    private static final int SCROLLER_HEIGHT = 15;
    private static final int SCROLLER_LEFT_PADDING = 2;
    private static final int SCROLLER_TRACK_TOP_PADDING = 18;
    private static final int SCROLLER_TRACK_BOTTOM_PADDING = 18;
    private static final int TITLE_TEXT_COLOR = 0xFFFF8C42;
    private static final int SEARCH_BOX_W       = 75;
    private static final int SEARCH_BOX_H       = 11;
    private static final int SEARCH_TEXT_COL    = 0xFFE8C090;

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/netherite_chest_double.png");
    private static final Identifier SEARCH_BAR_TEXTURE =
            Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/search_bar_netherite.png");
    private static final Identifier BTN_WITHDRAW_TEXTURE =
            Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/btn_deposit_netherite.png");
    private static final Identifier BTN_DEPOSIT_TEXTURE =
            Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/gui/btn_withdraw_netherite.png");
    private static final int TEX_SIZE = 256;

    /**
     * Thumb position as a fraction of the track, 0 at the top and 1 at the bottom; drag and wheel
     * set it and getScrollerY reads it.
     */
    private float scrollOffs;
    /**
     * Set by a left press on the scroller column and cleared on left release; only while it is set
     * do drags move the thumb.
     */
    private boolean scrolling;
    private final Identifier texture;

    private EditBox      searchBox;
    private String       searchText        = "";
    /**
     * Container slot indices with matches first, then the other non-empty slots; null while no
     * query is active.
     */
    private List<Integer> searchSortedIndices = null;
    /**
     * Number of leading entries in searchSortedIndices that matched, so the entries from this
     * index on are the ones dimmed.
     */
    private int          searchMatchCount  = 0;

    public NetheriteChestScreen(NetheriteChestMenu menu, Inventory inventory, Component title) {
        // Width is 176 plus the 10-pixel scroll panel, 186; height grows 18 per visible row, e.g.
        // 6 rows gives 114 + 108 = 222.
        super(menu, inventory, title, BASE_WIDTH + EXTRA_SCROLL_PANEL_WIDTH, 114 + menu.getVisibleRows() * 18);
        this.texture = TEXTURE;
        // Puts the player inventory label 94 pixels above the bottom edge, e.g. y 128 for a
        // 222-high image.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        // The search bar's left edge sits 176 - 75 - 9 = 92 pixels right of leftPos; the text
        // field below is inset 2 pixels inside the drawn bar.
        int sx = this.leftPos + BASE_WIDTH - SEARCH_BOX_W - 9;
        int sy = this.topPos + 5;

        // A new layout (a resized window) keeps the query that the slots are still filtered by.
        String query = this.searchBox == null ? "" : this.searchBox.getValue();
        this.searchBox = new EditBox(this.font, sx + 2, sy + 1, SEARCH_BOX_W - 4, SEARCH_BOX_H - 2, Component.literal(""));
        this.searchBox.setMaxLength(30);
        // The value is restored before the responder is attached, so rebuilding the box does not
        // rerun the slot layout; searchText still holds the lowercased query.
        this.searchBox.setValue(query);
        this.searchBox.setBordered(false);
        this.searchBox.setTextColor(SEARCH_TEXT_COL);
        this.searchBox.setHint(Component.literal("Search..."));
        this.searchBox.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.search_box")));
        this.searchBox.setResponder(text -> {
            // Lowercasing with Locale.ROOT matches how applySearchDisplay lowercases item names,
            // so the search ignores case.
            this.searchText = text.toLowerCase(Locale.ROOT);
            this.applySearchDisplay();
        });
        this.addRenderableWidget(this.searchBox);

        // The 11-pixel buttons sit 24 and 12 pixels left of the search bar, leaving a 1-pixel gap
        // between them.
        this.addRenderableWidget(createTransferButton(sx - 24, sy, BTN_WITHDRAW_TEXTURE, this::withdrawAll));
        this.addRenderableWidget(createTransferButton(sx - 12, sy, BTN_DEPOSIT_TEXTURE,  this::depositAll));
    }

    protected void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        guiGraphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, TITLE_TEXT_COLOR, false);
        guiGraphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
    }

    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        int left = (this.width - this.imageWidth) / 2;
        int top = (this.height - this.imageHeight) / 2;
        int rows = this.menu.getVisibleRows();
        // Upper part is rows * 18 + 17 pixels tall, taken from the texture's top; the next blit
        // appends a 96-pixel inventory strip read from v = 126.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, left, top, 0.0F, 0.0F, BASE_WIDTH, rows * 18 + 17, TEX_SIZE, TEX_SIZE);
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, this.texture, left, top + rows * 18 + 17, 0.0F, 126.0F, BASE_WIDTH, 96, TEX_SIZE, TEX_SIZE);

        if (this.menu.isScrollable()) {
            int panelHeight = rows * 18 + 17;
            // The side panel copies the texture column from u = 176, 10 pixels wide, as tall as
            // the container area.
            guiGraphics.blit(
                    RenderPipelines.GUI_TEXTURED,
                    this.texture,
                    left + BASE_WIDTH,
                    top,
                    BASE_WIDTH,
                    0.0F,
                    EXTRA_SCROLL_PANEL_WIDTH,
                    panelHeight,
                    TEX_SIZE,
                    TEX_SIZE
            );
            int scrollerLeft = left + BASE_WIDTH + SCROLLER_LEFT_PADDING;
            int scrollerY = getScrollerY(top, rows);
            // Thumb sprite is read from u = 176, v = 128.
            guiGraphics.blit(
                    RenderPipelines.GUI_TEXTURED,
                    this.texture,
                    scrollerLeft,
                    scrollerY,
                    BASE_WIDTH,
                    128.0F,
                    SCROLLER_WIDTH,
                    SCROLLER_HEIGHT,
                    TEX_SIZE,
                    TEX_SIZE
            );
        }

        int sx = left + BASE_WIDTH - SEARCH_BOX_W - 9;
        int sy = top + 5;
        // The search bar texture is drawn whole, since its region and texture size are both 75 by
        // 11.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, SEARCH_BAR_TEXTURE, sx, sy, 0.0F, 0.0F, SEARCH_BOX_W, SEARCH_BOX_H, SEARCH_BOX_W, SEARCH_BOX_H);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);

        // Dim the visible slots that do not match the current search
        if (!this.searchText.isEmpty() && this.searchSortedIndices != null) {
            int visibleCount = this.menu.getVisibleRows() * 9;
            // Entries before searchMatchCount are matches, and only the first visibleCount entries
            // received grid positions; the x check skips slots still parked at -2000.
            for (int i = this.searchMatchCount; i < this.searchSortedIndices.size() && i < visibleCount; i++) {
                Slot s = this.menu.slots.get(this.searchSortedIndices.get(i));
                if (s.x < 0 || s.x >= 10000) continue;
                guiGraphics.fill(this.leftPos + s.x, this.topPos + s.y,
                        this.leftPos + s.x + 16, this.topPos + s.y + 16,
                        0xAA000000);
            }
        }

        // These positions come from the same layout constants as init and are passed to
        // ModUiTooltips.chestControlKey; scrollerX stays -1 when the menu cannot scroll.
        int sx = this.leftPos + BASE_WIDTH - SEARCH_BOX_W - 9 + 2;
        int sy = this.topPos + 3;
        int withdrawAllX = sx - 24, depositAllX = sx - 12;
        int scrollerX = -1;
        int scrollerTop = 0;
        int scrollerBottom = 0;
        if (this.menu.isScrollable()) {
            scrollerX = this.leftPos + BASE_WIDTH + SCROLLER_LEFT_PADDING;
            scrollerTop = getScrollerTrackTop(this.topPos);
            scrollerBottom = scrollerTop + getScrollerTrackTravel(this.menu.getVisibleRows()) + SCROLLER_HEIGHT;
        }
        String tooltipKey = ModUiTooltips.chestControlKey(
                mouseX,
                mouseY,
                withdrawAllX,
                depositAllX,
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
            // The box gets the key first, so editing keys it handles never reach the container
            // screen.
            if (this.searchBox.keyPressed(event)) return true;
            // Keep every key but Escape from super while typing: the inventory key would close the
            // screen, a letter or digit would drop or swap the hovered slot.
            if (event.key() != 256) return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (this.searchBox != null && this.searchBox.isFocused() && this.searchBox.charTyped(event)) return true;
        return super.charTyped(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A left press inside the 6-pixel column from track top to track end plus thumb height
        // starts a drag; for 6 rows that spans top + 18 to top + 107.
        if (this.menu.isScrollable() && event.button() == 0) {
            int left = (this.width - this.imageWidth) / 2;
            int top = (this.height - this.imageHeight) / 2;
            int rows = this.menu.getVisibleRows();
            int scrollerX = left + BASE_WIDTH + SCROLLER_LEFT_PADDING;
            int scrollerTop = getScrollerTrackTop(top);
            int scrollerBottom = scrollerTop + getScrollerTrackTravel(rows) + SCROLLER_HEIGHT;
            if (event.x() >= scrollerX && event.x() < scrollerX + SCROLLER_WIDTH && event.y() >= scrollerTop && event.y() < scrollerBottom) {
                this.scrolling = true;
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private Button createTransferButton(int x, int y, Identifier texture, Runnable action) {
        // An 11 by 11 button with no label; a press plays the UI click sound, then runs the given
        // action.
        return new Button(x, y, 11, 11,
                Component.empty(), pressed -> {
                    Minecraft.getInstance().getSoundManager().play(
                            SimpleSoundInstance.forUI(
                                    SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    action.run();
                }, messageSupplier -> messageSupplier.get()) {
            protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float pt) {
                // Texture holds the normal state on top and the hovered state below
                g.blit(
                        RenderPipelines.GUI_TEXTURED,
                        texture,
                        getX(),
                        getY(),
                        0.0F,
                        isHoveredOrFocused() ? 11.0F : 0.0F,
                        11,
                        11,
                        11,
                        22
                );
            }
        };
    }

    /**
     * Asks the server's menu for button id 100; withdrawAll sends 101. The button placed further
     * left runs withdrawAll.
     */
    private void depositAll() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null) {
            mc.gameMode.handleInventoryButtonClick(this.menu.containerId, 100);
        }
    }

    private void withdrawAll() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null) {
            mc.gameMode.handleInventoryButtonClick(this.menu.containerId, 101);
        }
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (this.menu.isScrollable() && event.button() == 0) {
            this.scrolling = false;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // While a query is active, drags skip the thumb so the search layout of the slots stays
        // put.
        if (!this.searchText.isEmpty()) return super.mouseDragged(event, dragX, dragY);

        if (this.menu.isScrollable() && this.scrolling) {
            int top = (this.height - this.imageHeight) / 2;
            int rows = this.menu.getVisibleRows();
            int scrollerTop = getScrollerTrackTop(top);
            int trackTravel = getScrollerTrackTravel(rows);
            float thumbHalfHeight = SCROLLER_HEIGHT / 2.0F;
            // Centres the thumb on the cursor: for 6 rows the travel is 74, so a cursor at track
            // top + 44.5 gives (44.5 - 7.5) / 74 = 0.5. The max with 1 keeps a zero travel from
            // dividing by zero.
            this.scrollOffs = ((float)event.y() - scrollerTop - thumbHalfHeight) / Math.max(1, trackTravel);
            this.scrollOffs = Mth.clamp(this.scrollOffs, 0.0F, 1.0F);
            int max = this.menu.getMaxScrollOffset();
            // Rounds to the nearest row, e.g. 0.5 of a maximum 3 gives 1.5 + 0.5 = 2.0, so offset
            // 2.
            int offset = (int)(this.scrollOffs * max + 0.5D);
            if (offset != this.menu.getScrollOffset()) {
                setScrollOffsetSynced(offset);
            }
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Returning false here means the wheel neither scrolls nor reaches the parent screen
        // during a search.
        if (!this.searchText.isEmpty()) return false;

        if (this.menu.isScrollable() && scrollY != 0.0D) {
            int max = this.menu.getMaxScrollOffset();
            // Each event moves exactly one row whatever its magnitude; a positive scrollY lowers
            // the offset, so the view moves up.
            int offset = this.menu.getScrollOffset() - (int)Math.signum(scrollY);
            offset = Mth.clamp(offset, 0, max);
            if (offset != this.menu.getScrollOffset()) {
                // Keeps the thumb fraction in step with the new row, e.g. offset 1 of 4 gives
                // 0.25.
                this.scrollOffs = max == 0 ? 0.0F : offset / (float)max;
                setScrollOffsetSynced(offset);
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void setScrollOffsetSynced(int offset) {
        // The local menu moves first so the slots change at once; the offset is never below 0, so
        // ids start at 1000 and stay clear of 100 and 101.
        this.menu.setScrollOffset(offset);

        // The server receives the scroll position as button id 1000 + offset
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null) {
            mc.gameMode.handleInventoryButtonClick(this.menu.containerId, 1000 + offset);
        }
    }

    private void applySearchDisplay() {
        int total = this.menu.getFullContainerSize();
        int visibleCount = this.menu.getVisibleRows() * 9;

        if (this.searchText.isEmpty()) {
            this.searchSortedIndices = null;
            this.searchMatchCount    = 0;
            // With no query, passes the menu its own current offset again, leaving the slot layout
            // to the menu's scroll handling.
            this.menu.setScrollOffset(this.menu.getScrollOffset());
            return;
        }

        List<Integer> matching = new ArrayList<>();
        List<Integer> rest     = new ArrayList<>();

        // Only the first total slots are searched, which are the container's; player inventory
        // slots are never moved.
        for (int i = 0; i < total; i++) {
            ItemStack stack = this.menu.slots.get(i).getItem();
            // Empty slots join neither list, so after the parking loop they stay off screen for as
            // long as the query lasts.
            if (stack.isEmpty()) continue;
            String name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
            if (name.contains(this.searchText)) {
                matching.add(i);
            } else {
                rest.add(i);
            }
        }

        List<Integer> sorted = new ArrayList<>(matching);
        sorted.addAll(rest);
        this.searchSortedIndices = sorted;
        this.searchMatchCount    = matching.size();

        // Move every container slot off screen, then lay out matches first, followed by the rest
        for (int i = 0; i < total; i++) {
            // -2000 parks a slot far outside the image; the dimming loop skips it through its x <
            // 0 check.
            setSlotPos(this.menu.slots.get(i), -2000, -2000);
        }

        // Fills a 9-wide grid row by row, e.g. display index 10 lands in column 1, row 1, at (26,
        // 36). Entries past visibleCount stay parked even if they match.
        for (int displayIndex = 0; displayIndex < sorted.size() && displayIndex < visibleCount; displayIndex++) {
            setSlotPos(this.menu.slots.get(sorted.get(displayIndex)),
                    8 + (displayIndex % 9) * 18,
                    18 + (displayIndex / 9) * 18);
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
        // The thumb moves over the panel less both paddings and its own height: 6 rows gives 125 -
        // 18 - 18 - 15 = 74, while 1 row would go negative and clamps to 0.
        int travel = panelHeight - SCROLLER_TRACK_TOP_PADDING - SCROLLER_TRACK_BOTTOM_PADDING - SCROLLER_HEIGHT;
        return Math.max(0, travel);
    }

    private int getScrollerY(int guiTop, int rows) {
        // Truncates toward the track top, so the thumb reaches the bottom only when scrollOffs is
        // 1.
        return getScrollerTrackTop(guiTop) + (int)(getScrollerTrackTravel(rows) * this.scrollOffs);
    }
}
