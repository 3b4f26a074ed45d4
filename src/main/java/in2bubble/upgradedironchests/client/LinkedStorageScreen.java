/*
 * Shows a client-side snapshot of items stored across linked chests, with a search box that
 * filters the entries by item name, a 12 by 7 grid where clicking an item sends a selection
 * request and closes the screen, and a side list of chests that can be renamed inline or toggled
 * for search. The constructor copies the snapshot into fields, and init() builds the widgets and
 * clamps the carried scroll and selection state against that snapshot. Invisible button hit boxes
 * turn clicks into grid or chest actions. Rename edits are tracked by a dirty flag and sent before
 * any other chest action, item selection or closing. sendChestUpdate both sends the change and
 * patches the local chest list.
 */
package in2bubble.upgradedironchests.client;

import in2bubble.upgradedironchests.network.ConfigureLinkedChestPayload;
import in2bubble.upgradedironchests.network.LinkedStorageSnapshotPayload;
import in2bubble.upgradedironchests.network.SelectLinkedItemPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/**
 * All drawing and hit testing is relative to a fixed-size panel centred in the window, recomputed
 * from width and height on each use.
 */
public class LinkedStorageScreen extends Screen {
    private static final int PANEL_WIDTH = 384;
    private static final int PANEL_HEIGHT = 232;
    private static final int ITEM_AREA_WIDTH = 234;
    private static final int SIDE_LEFT = 252;
    private static final int SIDE_WIDTH = 122;
    /**
     * Twelve 18 px columns span 216 px, so a grid starting at GRID_LEFT 14 ends at 230.
     */
    private static final int COLUMNS = 12;
    /**
     * Seven rows of twelve means at most 84 entries are visible at once.
     */
    private static final int VISIBLE_ROWS = 7;
    private static final int SLOT_SIZE = 18;
    private static final int GRID_LEFT = 14;
    private static final int GRID_TOP = 58;
    private static final int CHEST_TOP = 56;
    private static final int CHEST_ROW_HEIGHT = 20;
    /**
     * Eight 20 px chest rows starting at CHEST_TOP 56 end at 216, inside the side panel that ends
     * at 222.
     */
    private static final int VISIBLE_CHEST_ROWS = 8;

    private final Screen parent;
    private final int linkedChestCount;
    /**
     * Unfiltered entries from the snapshot; filteredEntries is either this same list or an
     * immutable filtered copy.
     */
    private final List<LinkedStorageSnapshotPayload.Entry> allEntries;
    private final List<LinkedStorageSnapshotPayload.Chest> chests;
    private List<LinkedStorageSnapshotPayload.Entry> filteredEntries;
    private EditBox searchBox;
    private EditBox renameBox;
    /**
     * Scroll offset measured in whole grid rows of COLUMNS entries.
     */
    private int scrollRow;
    /**
     * -1 means no chest selected.
     */
    private int selectedChestIndex = -1;
    private int chestScroll;
    /**
     * Set while this code writes renameBox itself, so the box's responder does not mark the chest
     * as edited.
     */
    private boolean suppressChestFieldUpdates;
    /**
     * True once the user has edited the rename box, until the edit is sent or the box is reloaded.
     */
    private boolean selectedChestDirty;
    /**
     * Reset at the start of every frame and filled by whichever element is hovered, then handed to
     * ModUiTooltips.showDelayed.
     */
    private String pendingTooltipKey;
    private List<Component> pendingTooltip;
    /**
     * View state carried into a rebuilt screen by refreshed(); init() clamps these against the new
     * snapshot.
     */
    private final String initialSearch;
    private final int initialScrollRow;
    private final int initialChestScroll;
    private final int initialSelectedChestIndex;

    public LinkedStorageScreen(Screen parent, LinkedStorageSnapshotPayload snapshot) {
        // Starts with no search text, both lists scrolled to the top and no selection; init()
        // turns -1 into 0 when any chest exists.
        this(parent, snapshot, "", 0, 0, -1);
    }

    private LinkedStorageScreen(Screen parent, LinkedStorageSnapshotPayload snapshot, String searchText, int scrollRow, int chestScroll, int selectedChestIndex) {
        super(Component.translatable("screen.upgraded-iron-chests.linked_storage"));
        this.parent = parent;
        this.linkedChestCount = snapshot.linkedChestCount();
        this.allEntries = snapshot.entries();
        // Only chests flagged searchable in the snapshot are listed, collected into a mutable
        // ArrayList because sendChestUpdate replaces elements with set.
        this.chests = snapshot.chests().stream()
            .filter(LinkedStorageSnapshotPayload.Chest::searchable)
            .collect(Collectors.toCollection(ArrayList::new));
        this.filteredEntries = snapshot.entries();
        this.initialSearch = searchText;
        this.initialScrollRow = scrollRow;
        this.initialChestScroll = chestScroll;
        this.initialSelectedChestIndex = selectedChestIndex;
    }

    Screen parentScreen() {
        return parent;
    }

    /**
     * Builds a new screen for a fresh snapshot, keeping the search text, both scroll offsets and
     * the selected chest index. It falls back to an empty query if init() has not yet created the
     * search box. Unsent rename text is not carried over.
     */
    LinkedStorageScreen refreshed(LinkedStorageSnapshotPayload snapshot) {
        return new LinkedStorageScreen(
            parent,
            snapshot,
            searchBox == null ? "" : searchBox.getValue(),
            scrollRow,
            chestScroll,
            selectedChestIndex
        );
    }

    @Override
    protected void init() {
        // Centres the panel; on a window smaller than the panel these offsets go negative.
        int left = (width - PANEL_WIDTH) / 2;
        int top = (height - PANEL_HEIGHT) / 2;

        // A new layout (a resized window) keeps the query that the entries are filtered by.
        String search = searchBox == null ? initialSearch : searchBox.getValue();
        searchBox = new EditBox(font, left + 35, top + 35, 202, 12, Component.translatable("screen.upgraded-iron-chests.search"));
        searchBox.setMaxLength(50);
        searchBox.setBordered(false);
        searchBox.setTextColor(0xFFE2EDF5);
        searchBox.setHint(Component.translatable("screen.upgraded-iron-chests.search"));
        searchBox.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.linked_search_box")));
        // Every edit refilters the entries and resets the grid to its first row.
        searchBox.setResponder(value -> applyFilters());
        addRenderableWidget(searchBox);
        if (!search.isEmpty()) {
            // Setting the value fires the responder, so the carried query is applied before the
            // grid scroll is restored below.
            searchBox.setValue(search);
        }

        int sideX = left + SIDE_LEFT;
        // Starts hidden in the chest area; beginInlineRename moves it over the clicked row.
        renameBox = new EditBox(font, sideX + 17, top + CHEST_TOP + 4, 70, 12, Component.translatable("screen.upgraded-iron-chests.chest_name"));
        renameBox.setMaxLength(32);
        renameBox.setBordered(true);
        renameBox.setTextColor(0xFFE2EDF5);
        renameBox.setHint(Component.translatable("screen.upgraded-iron-chests.chest_name"));
        renameBox.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.rename_chest")));
        renameBox.setResponder(value -> markSelectedChestDirty());
        renameBox.visible = false;
        addRenderableWidget(renameBox);
        if (!chests.isEmpty()) {
            // Clamps the carried offset to the last full page, e.g. 10 chests allow at most 2; a
            // carried 5 becomes 2. An out-of-range selection falls back to the first chest.
            chestScroll = Mth.clamp(initialChestScroll, 0, Math.max(0, chests.size() - VISIBLE_CHEST_ROWS));
            selectedChestIndex = initialSelectedChestIndex >= 0 && initialSelectedChestIndex < chests.size() ? initialSelectedChestIndex : 0;
            syncSelectedChestFields(false);
        }

        // Ceiling of entries over COLUMNS, minus the visible rows: 100 entries make 9 rows, so the
        // grid can scroll 2 rows.
        int maxRows = Math.max(0, ((filteredEntries.size() + COLUMNS - 1) / COLUMNS) - VISIBLE_ROWS);
        // Runs after the search value is set, because applying the filter resets scrollRow to 0.
        scrollRow = Mth.clamp(initialScrollRow, 0, maxRows);
        addInteractiveControls(left, top);

        setInitialFocus(searchBox);
    }

    /**
     * Adds one hit box per grid slot and two per chest row. Each lambda captures only the
     * on-screen row and column, so the entry or chest index is worked out at click time from the
     * current scroll; empty positions still get boxes and their handlers range-check.
     */
    private void addInteractiveControls(int left, int top) {
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                final int clickedRow = row;
                final int clickedColumn = column;
                addRenderableWidget(createHitBox(
                    left + GRID_LEFT + column * SLOT_SIZE,
                    top + GRID_TOP + row * SLOT_SIZE,
                    16,
                    16,
                    () -> selectVisibleItem(clickedRow, clickedColumn)
                ));
            }
        }

        int sideX = left + SIDE_LEFT;
        for (int row = 0; row < VISIBLE_CHEST_ROWS; row++) {
            final int clickedRow = row;
            int rowY = top + CHEST_TOP + row * CHEST_ROW_HEIGHT;
            // Row body is 90 px wide and the toggle starts 98 px in, so the two boxes never
            // overlap.
            addRenderableWidget(createHitBox(sideX, rowY, 90, 18, () -> selectChestForRename(clickedRow)));
            addRenderableWidget(createHitBox(sideX + SIDE_WIDTH - 24, rowY + 2, 13, 13, () -> toggleChestSearch(clickedRow)));
        }
    }

    /**
     * A button with an empty label whose contents draw nothing, so it stays clickable and
     * focusable while the screen paints the visuals itself.
     */
    private Button createHitBox(int x, int y, int width, int height, Runnable action) {
        return new Button(x, y, width, height, Component.empty(), button -> action.run(), Supplier::get) {
            @Override
            protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            }
        };
    }

    /**
     * Commits any pending rename first, because the screen closes afterwards; this happens even
     * when the slot is empty.
     */
    private void selectVisibleItem(int row, int column) {
        commitSelectedChestIfDirty();
        // E.g. scrollRow 2, row 1, column 3 gives 24 + 12 + 3 = 39.
        int index = scrollRow * COLUMNS + row * COLUMNS + column;
        if (index < 0 || index >= filteredEntries.size()) return;
        // Sends a single-count copy of the entry's stack, then closes to no screen rather than
        // returning to the parent.
        ClientPlayNetworking.send(new SelectLinkedItemPayload(filteredEntries.get(index).stack().copyWithCount(1)));
        if (minecraft != null) {
            ModClientCompat.setScreen(minecraft, null);
        }
    }

    private void selectChestForRename(int row) {
        int index = chestScroll + row;
        if (index < 0 || index >= chests.size()) return;
        // Must run before selectedChestIndex changes, since the commit sends the edit for the
        // previously selected chest.
        commitSelectedChestIfDirty();
        selectedChestIndex = index;
        int top = (height - PANEL_HEIGHT) / 2;
        // Places the rename box at the clicked row's Y, worked out from the current panel top.
        beginInlineRename(top + CHEST_TOP + row * CHEST_ROW_HEIGHT);
    }

    private void toggleChestSearch(int row) {
        int index = chestScroll + row;
        if (index < 0 || index >= chests.size()) return;
        commitSelectedChestIfDirty();
        // Set before sending because sendChestUpdate patches the local copy at selectedChestIndex.
        selectedChestIndex = index;
        LinkedStorageSnapshotPayload.Chest chest = chests.get(index);
        // Flips only the search flag and resends the existing name.
        sendChestUpdate(chest, !chest.searchable(), chest.name());
        playClick();
        if (renameBox != null) {
            renameBox.visible = false;
        }
    }

    private void applyFilters() {
        // Query is trimmed and lower-cased with Locale.ROOT, e.g. "  Iron " becomes "iron", then
        // matched as a substring of each lower-cased hover name.
        String query = searchBox == null ? "" : searchBox.getValue().strip().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            filteredEntries = allEntries;
        } else {
            ArrayList<LinkedStorageSnapshotPayload.Entry> matches = new ArrayList<>();
            for (LinkedStorageSnapshotPayload.Entry entry : allEntries) {
                String itemName = entry.stack().getHoverName().getString().toLowerCase(Locale.ROOT);
                if (itemName.contains(query)) {
                    matches.add(entry);
                }
            }
            filteredEntries = List.copyOf(matches);
        }
        // Any change to the results puts the grid back at its first row.
        scrollRow = 0;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the dimmed backdrop, a bevelled panel, header strip, search well, item area, side
        // panel and an empty frame for every slot; items are drawn later on top.
        extractTransparentBackground(graphics);
        int left = (width - PANEL_WIDTH) / 2;
        int top = (height - PANEL_HEIGHT) / 2;

        graphics.fill(left - 4, top - 4, left + PANEL_WIDTH + 5, top + PANEL_HEIGHT + 6, 0x70000000);
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xFF344252);
        graphics.fill(left + 1, top + 1, left + PANEL_WIDTH - 1, top + 2, 0xFF7890A6);
        graphics.fill(left + 1, top + 2, left + 2, top + PANEL_HEIGHT - 1, 0xFF657B90);
        graphics.fill(left + PANEL_WIDTH - 2, top + 2, left + PANEL_WIDTH - 1, top + PANEL_HEIGHT - 1, 0xFF151D26);
        graphics.fill(left + 2, top + PANEL_HEIGHT - 2, left + PANEL_WIDTH - 1, top + PANEL_HEIGHT - 1, 0xFF151D26);
        graphics.fill(left + 3, top + 3, left + PANEL_WIDTH - 3, top + PANEL_HEIGHT - 3, 0xFF1D2732);

        graphics.fill(left + 5, top + 5, left + PANEL_WIDTH - 5, top + 29, 0xFF293746);
        graphics.fill(left + 5, top + 28, left + PANEL_WIDTH - 5, top + 30, 0xFF476783);
        graphics.fill(left + 5, top + 28, left + 104, top + 30, 0xFF7FA5C5);
        graphics.fill(left + 12, top + 33, left + 244, top + 50, 0xFF536A7D);
        graphics.fill(left + 13, top + 34, left + 243, top + 49, 0xFF17222D);
        graphics.fill(left + 10, top + 54, left + 244, top + 205, 0xFF3E5062);
        graphics.fill(left + 11, top + 55, left + 243, top + 204, 0xFF18232E);

        graphics.fill(left + SIDE_LEFT - 2, top + 33, left + SIDE_LEFT + SIDE_WIDTH, top + 222, 0xFF3E5062);
        graphics.fill(left + SIDE_LEFT - 1, top + 34, left + SIDE_LEFT + SIDE_WIDTH - 1, top + 221, 0xFF23303C);

        for (int row = 0; row < VISIBLE_ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                int x = left + GRID_LEFT + column * SLOT_SIZE;
                int y = top + GRID_TOP + row * SLOT_SIZE;
                // Each slot is an 18 px border around a 16 px inner square, matching the hit
                // boxes.
                graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF2D3B48);
                graphics.fill(x, y, x + 16, y + 16, 0xFF1C2833);
            }
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Cleared every frame so a tooltip only shows while something is hovered; later
        // assignments in this frame win, so the chest list overrides the grid.
        pendingTooltipKey = null;
        pendingTooltip = null;

        int left = (width - PANEL_WIDTH) / 2;
        int top = (height - PANEL_HEIGHT) / 2;

        drawFinderIcon(graphics, left + 13, top + 8);
        graphics.text(font, title, left + 35, top + 10, 0xFFF0F5F9, false);

        Component countText = Component.translatable("screen.upgraded-iron-chests.linked_count", linkedChestCount);
        // Right-aligns the linked-count badge 14 px in from the panel's right edge.
        int countLeft = left + PANEL_WIDTH - 14 - font.width(countText);
        graphics.fill(countLeft - 6, top + 8, left + PANEL_WIDTH - 9, top + 23, 0xFF344A5E);
        graphics.text(font, countText, countLeft, top + 11, 0xFFC7DCEB, false);

        drawMagnifier(graphics, left + 18, top + 37, 0xFF86B8D6);

        int start = scrollRow * COLUMNS;
        // E.g. scrollRow 2 shows entries 24 up to 107, or fewer if the list ends earlier.
        int end = Math.min(filteredEntries.size(), start + VISIBLE_ROWS * COLUMNS);
        for (int index = start; index < end; index++) {
            int visibleIndex = index - start;
            int x = left + GRID_LEFT + (visibleIndex % COLUMNS) * SLOT_SIZE;
            int y = top + GRID_TOP + (visibleIndex / COLUMNS) * SLOT_SIZE;
            boolean hovered = mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16;
            if (hovered) {
                graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF82AAC7);
                graphics.fill(x, y, x + 16, y + 16, 0xFF2D4558);
            }
            LinkedStorageSnapshotPayload.Entry entry = filteredEntries.get(index);
            graphics.item(entry.stack(), x, y);
            // The formatted total count is passed as the text drawn over the item.
            graphics.itemDecorations(font, entry.stack(), x, y, formatCount(entry.count()));
            if (hovered) {
                // The key is built from the item name, so entries with the same name share one
                // tooltip key.
                pendingTooltipKey = "item:" + entry.stack().getHoverName().getString();
                pendingTooltip = List.of(
                    entry.stack().getHoverName(),
                    Component.translatable("tooltip.upgraded-iron-chests.locate_item")
                );
            }
        }

        graphics.text(
            font,
            Component.translatable("screen.upgraded-iron-chests.results", filteredEntries.size()),
            left + 13,
            top + PANEL_HEIGHT - 18,
            0xFFAFC4D3,
            false
        );
        // Chest list is drawn before super draws the widgets, and the tooltip comes last so it
        // sits above everything.
        extractChestManager(graphics, mouseX, mouseY, left, top);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        ModUiTooltips.showDelayed(this, graphics, font, pendingTooltipKey, pendingTooltip, mouseX, mouseY);
    }

    /**
     * Draws up to eight chest rows from chestScroll, each coloured by selected first, then
     * hovered, then normal, with a status strip, a label, a search toggle and, when needed, a
     * scrollbar.
     */
    private void extractChestManager(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int left, int top) {
        int sideX = left + SIDE_LEFT;
        graphics.text(font, Component.translatable("screen.upgraded-iron-chests.chests"), sideX + 5, top + 39, 0xFFDDEAF2, false);

        // Row bodies stop 8 px short of the side panel's right edge, leaving room for the
        // scrollbar track.
        int listRight = sideX + SIDE_WIDTH - 8;
        for (int row = 0; row < VISIBLE_CHEST_ROWS; row++) {
            int index = chestScroll + row;
            if (index >= chests.size()) break;
            LinkedStorageSnapshotPayload.Chest chest = chests.get(index);
            int rowY = top + CHEST_TOP + row * CHEST_ROW_HEIGHT;
            boolean selected = index == selectedChestIndex;
            boolean hovered = mouseX >= sideX && mouseX < listRight && mouseY >= rowY && mouseY < rowY + 18;
            int border = selected ? 0xFF7FA5C5 : hovered ? 0xFF587A96 : 0xFF354758;
            int fill = selected ? 0xFF314C61 : hovered ? 0xFF2B3D4C : 0xFF1D2A35;
            graphics.fill(sideX, rowY, listRight, rowY + 18, border);
            graphics.fill(sideX + 1, rowY + 1, listRight - 1, rowY + 17, fill);
            int status = chest.searchable() ? 0xFF8FC8E3 : 0xFF6B7C89;
            graphics.fill(sideX + 3, rowY + 4, sideX + 7, rowY + 14, status);

            // The selected row's label is hidden while the rename box is shown, since the box is
            // placed over it.
            if (!selected || renameBox == null || !renameBox.visible) {
                Component label = Component.literal(trimToWidth(displayChestName(chest, index), 74));
                graphics.text(font, label, sideX + 11, rowY + 5, 0xFFE3EDF3, false);
            }

            int toggleX = sideX + SIDE_WIDTH - 24;
            boolean toggleHovered = mouseX >= toggleX && mouseX < toggleX + 13 && mouseY >= rowY + 2 && mouseY < rowY + 15;
            drawChestSearchToggle(graphics, toggleX, rowY + 2, chest.searchable(), toggleHovered);
            // The toggle tooltip takes precedence over the row's rename tooltip.
            if (toggleHovered) {
                pendingTooltipKey = "linked_chest_toggle";
                pendingTooltip = List.of(Component.translatable("tooltip.upgraded-iron-chests.linked_chest_toggle"));
            } else if (hovered) {
                // The key includes the chest index, so moving between rows gives each row its own
                // key.
                pendingTooltipKey = "rename_chest:" + index;
                pendingTooltip = List.of(Component.translatable("tooltip.upgraded-iron-chests.rename_chest"));
            }
        }

        int maxChestScroll = Math.max(0, chests.size() - VISIBLE_CHEST_ROWS);
        if (maxChestScroll > 0) {
            int trackX = sideX + SIDE_WIDTH - 5;
            int trackTop = top + CHEST_TOP;
            int trackHeight = VISIBLE_CHEST_ROWS * CHEST_ROW_HEIGHT - 2;
            // E.g. 12 chests: track 158 px, thumb max(18, 158 * 8 / 12) = 105, travel 53; at
            // chestScroll 2 of 4 the thumb sits 26 px down after truncation.
            int thumbHeight = Math.max(18, trackHeight * VISIBLE_CHEST_ROWS / chests.size());
            int thumbTravel = Math.max(1, trackHeight - thumbHeight);
            int thumbY = trackTop + (int) ((float) thumbTravel * chestScroll / maxChestScroll);
            graphics.fill(trackX, trackTop, trackX + 3, trackTop + trackHeight, 0xFF18232D);
            graphics.fill(trackX, thumbY, trackX + 3, thumbY + thumbHeight, 0xFF7298B5);
        }
    }

    /**
     * Builds a small icon from filled rectangles with a magnifier overlaid.
     */
    private static void drawFinderIcon(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x, y + 2, x + 17, y + 14, 0xFF14202B);
        graphics.fill(x + 1, y + 3, x + 16, y + 13, 0xFF4B687F);
        graphics.fill(x + 2, y + 4, x + 15, y + 7, 0xFF7898B0);
        graphics.fill(x + 7, y, x + 10, y + 3, 0xFF9AB8CC);
        drawMagnifier(graphics, x + 9, y + 7, 0xFFC5E0F0);
    }

    /**
     * A 6 by 6 ring outline plus a 2 by 2 handle at the lower right, 7 px square in all.
     */
    private static void drawMagnifier(GuiGraphicsExtractor graphics, int x, int y, int color) {
        graphics.fill(x + 1, y, x + 5, y + 1, color);
        graphics.fill(x, y + 1, x + 1, y + 5, color);
        graphics.fill(x + 5, y + 1, x + 6, y + 5, color);
        graphics.fill(x + 1, y + 5, x + 5, y + 6, color);
        graphics.fill(x + 5, y + 5, x + 7, y + 7, color);
    }

    private static void drawChestSearchToggle(GuiGraphicsExtractor graphics, int x, int y, boolean searchable, boolean hovered) {
        // Hover brightens the border in both states; the fill only reacts to hover when the chest
        // is searchable, and non-searchable chests get a strike line across the glass.
        int border = hovered ? 0xFFA7CAE1 : searchable ? 0xFF6F9AB8 : 0xFF536676;
        int fill = searchable ? hovered ? 0xFF395C73 : 0xFF2C485D : 0xFF26343F;
        graphics.fill(x, y, x + 13, y + 13, border);
        graphics.fill(x + 1, y + 1, x + 12, y + 12, fill);
        drawMagnifier(graphics, x + 3, y + 3, searchable ? 0xFFE2F1F8 : 0xFF8798A5);
        if (!searchable) {
            graphics.fill(x + 3, y + 8, x + 10, y + 9, 0xFFA1ADB6);
        }
    }

    private static String formatCount(long count) {
        // Groups thousands with commas under Locale.ROOT, e.g. 1234567 becomes "1,234,567".
        return String.format(Locale.ROOT, "%,d", count);
    }

    /**
     * Moves the rename box onto the given row, loads the stored name under suppression so the load
     * does not count as an edit, and focuses the box. The dirty flag is cleared last.
     */
    private void beginInlineRename(int rowY) {
        if (selectedChestIndex < 0 || selectedChestIndex >= chests.size()) return;
        int left = (width - PANEL_WIDTH) / 2;
        int sideX = left + SIDE_LEFT;
        LinkedStorageSnapshotPayload.Chest chest = chests.get(selectedChestIndex);
        suppressChestFieldUpdates = true;
        renameBox.setX(sideX + 11);
        renameBox.setY(rowY + 4);
        renameBox.setValue(chest.name());
        renameBox.visible = true;
        renameBox.setFocused(true);
        setFocused(renameBox);
        suppressChestFieldUpdates = false;
        selectedChestDirty = false;
    }

    private void markSelectedChestDirty() {
        // Ignores programmatic writes to renameBox.
        if (suppressChestFieldUpdates) return;
        selectedChestDirty = true;
    }

    /**
     * Sends the box text as the new name while keeping the chest's current search flag, then hides
     * the box.
     */
    private void commitSelectedChestIfDirty() {
        if (!selectedChestDirty) return;
        if (selectedChestIndex < 0 || selectedChestIndex >= chests.size()) return;
        LinkedStorageSnapshotPayload.Chest chest = chests.get(selectedChestIndex);
        sendChestUpdate(chest, chest.searchable(), renameBox.getValue());
        selectedChestDirty = false;
        if (renameBox != null) {
            renameBox.visible = false;
        }
    }

    /**
     * Called for Enter: an edited name is sent with a click sound, otherwise the box is just
     * hidden.
     */
    private void finishInlineRename() {
        if (selectedChestDirty) {
            commitSelectedChestIfDirty();
            playClick();
        } else if (renameBox != null) {
            renameBox.visible = false;
        }
    }

    private void sendChestUpdate(LinkedStorageSnapshotPayload.Chest chest, boolean searchable, String name) {
        // If the server cannot receive this payload type, nothing is sent and the local list is
        // left as it is.
        if (!ClientPlayNetworking.canSend(ConfigureLinkedChestPayload.TYPE)) return;
        String cleanName = sanitizeText(name);
        ClientPlayNetworking.send(new ConfigureLinkedChestPayload(
            chest.location(),
            chest.identity(),
            searchable,
            cleanName,
            ""
        ));
        // Patches the entry at selectedChestIndex, not the chest passed in, so callers must select
        // the chest before calling.
        if (selectedChestIndex >= 0 && selectedChestIndex < chests.size()) {
            chests.set(selectedChestIndex, new LinkedStorageSnapshotPayload.Chest(
                chest.location(),
                chest.identity(),
                searchable,
                cleanName,
                ""
            ));
        }
    }

    /**
     * Loads the selected chest's stored name into renameBox with updates suppressed, leaving the
     * dirty flag cleared; init() calls it with notifyServer false.
     */
    private void syncSelectedChestFields(boolean notifyServer) {
        if (selectedChestIndex < 0 || selectedChestIndex >= chests.size()) return;
        LinkedStorageSnapshotPayload.Chest chest = chests.get(selectedChestIndex);
        suppressChestFieldUpdates = true;
        if (renameBox != null) {
            renameBox.setValue(chest.name());
        }
        suppressChestFieldUpdates = false;
        selectedChestDirty = false;
        if (notifyServer) {
            commitSelectedChestIfDirty();
        }
    }

    private static String sanitizeText(String value) {
        if (value == null) return "";
        // Keeps at most 32 characters that are not ISO control characters, then trims, e.g.
        // "\tBox\n" becomes "Box"; null becomes "".
        StringBuilder cleaned = new StringBuilder(Math.min(value.length(), 32));
        for (int i = 0; i < value.length() && cleaned.length() < 32; i++) {
            char c = value.charAt(i);
            if (!Character.isISOControl(c)) {
                cleaned.append(c);
            }
        }
        return cleaned.toString().strip();
    }

    private static String displayChestName(LinkedStorageSnapshotPayload.Chest chest, int index) {
        // Blank names are shown as "Chest N" using the 1-based position in this list, so index 0
        // shows "Chest 1".
        if (!chest.name().isBlank()) return chest.name();
        return "Chest " + (index + 1);
    }

    /**
     * Text that fits is returned unchanged; otherwise characters are added while the text plus
     * "..." still fits, and the result always ends with "...".
     */
    private String trimToWidth(String value, int maxWidth) {
        if (font.width(value) <= maxWidth) return value;
        String suffix = "...";
        int suffixWidth = font.width(suffix);
        StringBuilder trimmed = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            String next = trimmed.toString() + value.charAt(i);
            if (font.width(next) + suffixWidth > maxWidth) break;
            trimmed.append(value.charAt(i));
        }
        return trimmed + suffix;
    }

    private static void playClick() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /**
     * Scrolls the chest list when the pointer is over it and the list can scroll; otherwise it
     * scrolls the item grid, wherever the pointer is. Each event moves one row whatever the wheel
     * magnitude, and a positive scrollY moves towards the top.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int left = (width - PANEL_WIDTH) / 2;
        int top = (height - PANEL_HEIGHT) / 2;
        int sideX = left + SIDE_LEFT;
        if (mouseX >= sideX && mouseX < sideX + SIDE_WIDTH && mouseY >= top + CHEST_TOP && mouseY < top + CHEST_TOP + VISIBLE_CHEST_ROWS * CHEST_ROW_HEIGHT) {
            int maxChestScroll = Math.max(0, chests.size() - VISIBLE_CHEST_ROWS);
            if (scrollY != 0 && maxChestScroll > 0) {
                chestScroll = Mth.clamp(chestScroll - (int) Math.signum(scrollY), 0, maxChestScroll);
                if (renameBox != null) {
                    // Hidden because the box's position belongs to a row that has just moved.
                    renameBox.visible = false;
                }
                return true;
            }
        }
        int maxRows = Math.max(0, ((filteredEntries.size() + COLUMNS - 1) / COLUMNS) - VISIBLE_ROWS);
        if (scrollY != 0 && maxRows > 0) {
            scrollRow = Mth.clamp(scrollRow - (int) Math.signum(scrollY), 0, maxRows);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The search box gets keys first when focused; only keys it does not consume fall through.
        if (searchBox != null && searchBox.isFocused() && searchBox.keyPressed(event)) return true;
        if (renameBox != null && renameBox.isFocused()) {
            // Enter and keypad Enter finish the rename instead of being passed to the box.
            if (event.key() == 257 || event.key() == 335) {
                finishInlineRename();
                return true;
            }
            if (renameBox.keyPressed(event)) return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Typed characters go to whichever edit box is focused, the search box first.
        if (searchBox != null && searchBox.isFocused() && searchBox.charTyped(event)) return true;
        if (renameBox != null && renameBox.isFocused() && renameBox.charTyped(event)) return true;
        return super.charTyped(event);
    }

    @Override
    public void onClose() {
        // A pending rename is sent before returning to the screen this one was opened from.
        commitSelectedChestIfDirty();
        if (minecraft != null) {
            ModClientCompat.setScreen(minecraft, parent);
        }
    }
}
