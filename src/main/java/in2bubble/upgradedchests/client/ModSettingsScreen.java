/*
 * Shows an editable panel for five mod settings and sends the player's choices to the client side
 * of the mod when the screen closes. The constructor copies the current values from
 * In2bubbleClient into local fields. init builds the widgets and calls requestSettings, and
 * applySettings can later replace those local values, but only while the player has made no edits.
 * Edits stay local until Done or onClose calls saveSettings, which sends them at most once and
 * only when the access state allows editing. The same access state turns the controls on or off
 * and decides whether a permission overlay covers the rows.
 */
package in2bubble.upgradedchests.client;

import in2bubble.upgradedchests.settings.ModSettingsValues;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class ModSettingsScreen extends Screen {
    /**
     * Size of the panel in GUI pixels. init and both render methods center it the same way, and
     * many other offsets (top + 201, top + 208, the overlay band) are fixed against these two
     * numbers.
     */
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 238;
    /**
     * Row index i starts at top + 44 + i * 31 and is 28 high, which leaves a 3-pixel gap between
     * rows. Row 4, for example, spans top + 168 to top + 196.
     */
    private static final int ROW_TOP = 44;
    private static final int ROW_HEIGHT = 28;
    private static final int ROW_STEP = 31;
    private static final int ACCENT = 0xFF7FA5C5;
    private static final int ACCENT_DIM = 0xFF476783;
    /**
     * The index order is shared with the rowY calls in init and with drawRowIcon. Index 2 is the
     * range row, which showRowTooltip treats specially. The length of this array drives the row
     * loops in both render methods.
     */
    private static final String[] ROW_LABELS = {
            "screen.upgraded_chests.settings.quick_stack",
            "screen.upgraded_chests.settings.deposit_all",
            "screen.upgraded_chests.settings.range",
            "screen.upgraded_chests.settings.compaction",
            "screen.upgraded_chests.settings.particles"
    };
    /**
     * Parallel to ROW_LABELS. It must have the same length, because showRowTooltip loops over this
     * array while extractBackground loops over ROW_LABELS.
     */
    private static final String[] ROW_TOOLTIPS = {
            "tooltip.upgraded_chests.settings.quick_stack",
            "tooltip.upgraded_chests.settings.deposit_all",
            "tooltip.upgraded_chests.settings.range",
            "tooltip.upgraded_chests.settings.compaction",
            "tooltip.upgraded_chests.settings.particles"
    };
    private final Screen parent;
    private boolean quickStackEnabled;
    private boolean depositAllEnabled;
    private boolean autoCompactionEnabled;
    private boolean particlesEnabled;
    private int transferRange;
    /**
     * Set by every player edit and never cleared. Once it is true, applySettings keeps the
     * player's values instead of the incoming ones.
     */
    private boolean dirty;
    /**
     * Set on the first saveSettings call so that Done followed by onClose, or any repeated close,
     * sends the values only once.
     */
    private boolean saved;
    /**
     * Starts from the client's cached access state. applySettings replaces it, and while it cannot
     * edit the controls are off and an overlay is drawn.
     */
    private SettingsAccessState access;
    /**
     * Widget fields stay null until init runs, which is why each refresh method checks them before
     * use.
     */
    private ToggleButton quickStackButton;
    private ToggleButton depositAllButton;
    private ToggleButton compactionButton;
    private ToggleButton particlesButton;
    private StepButton decreaseRangeButton;
    private StepButton increaseRangeButton;
    private FlatButton defaultsButton;

    /**
     * Takes a snapshot of the client's current settings and access so that the first frame has
     * values to show before any refresh arrives.
     */
    public ModSettingsScreen(Screen parent) {
        super(Component.translatable("screen.upgraded_chests.settings"));
        this.parent = parent;
        this.quickStackEnabled = In2bubbleClient.isQuickStackEnabled();
        this.depositAllEnabled = In2bubbleClient.isDepositAllEnabled();
        this.autoCompactionEnabled = In2bubbleClient.isAutoCompactionEnabled();
        this.transferRange = In2bubbleClient.getTransferRange();
        this.particlesEnabled = In2bubbleClient.areParticlesEnabled();
        this.access = In2bubbleClient.getSettingsAccess();
    }

    @Override
    protected void init() {
        // Centers the panel with integer division: a 480-wide screen gives left = (480 - 360) / 2
        // = 60. A screen narrower than 360 gives a negative left, and the panel spills off both
        // sides.
        int left = (this.width - PANEL_WIDTH) / 2;
        int top = (this.height - PANEL_HEIGHT) / 2;
        // Toggles are 59 wide, so starting at PANEL_WIDTH - 79 puts their right edge 20 pixels
        // inside the panel's right edge.
        int toggleX = left + PANEL_WIDTH - 79;

        // The +5 centers an 18-high button in a 28-high row, with 5 pixels above and below. The
        // supplier reads the live field, so the knob follows the state on every frame.
        this.quickStackButton = this.addRenderableWidget(new ToggleButton(toggleX, rowY(top, 0) + 5, 59, 18, () -> this.quickStackEnabled, button -> {
            this.quickStackEnabled = !this.quickStackEnabled;
            markChanged();
        }));
        this.depositAllButton = this.addRenderableWidget(new ToggleButton(toggleX, rowY(top, 1) + 5, 59, 18, () -> this.depositAllEnabled, button -> {
            this.depositAllEnabled = !this.depositAllEnabled;
            markChanged();
        }));
        int rangeY = rowY(top, 2) + 5;
        // The minus button covers PANEL_WIDTH - 138 to -118 and the plus button covers -42 to -22,
        // with the value box drawn between them. showRowTooltip repeats these x ranges in its hit
        // tests, so move both together.
        this.decreaseRangeButton = this.addRenderableWidget(new StepButton(left + PANEL_WIDTH - 138, rangeY, Component.literal("\u2212"), button -> changeRange(-4)));
        this.decreaseRangeButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded_chests.settings.range_decrease")));
        this.increaseRangeButton = this.addRenderableWidget(new StepButton(left + PANEL_WIDTH - 42, rangeY, Component.literal("+"), button -> changeRange(4)));
        this.increaseRangeButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded_chests.settings.range_increase")));
        this.compactionButton = this.addRenderableWidget(new ToggleButton(toggleX, rowY(top, 3) + 5, 59, 18, () -> this.autoCompactionEnabled, button -> {
            this.autoCompactionEnabled = !this.autoCompactionEnabled;
            markChanged();
        }));
        this.particlesButton = this.addRenderableWidget(new ToggleButton(toggleX, rowY(top, 4) + 5, 59, 18, () -> this.particlesEnabled, button -> {
            this.particlesEnabled = !this.particlesEnabled;
            markChanged();
        }));

        // y = top + 208 places the bottom buttons below the divider at top + 201, and their
        // 20-pixel height ends at top + 228, inside the 238-high panel.
        this.defaultsButton = this.addRenderableWidget(new FlatButton(left + 14, top + 208, 104, 20, Component.translatable("button.upgraded_chests.defaults"), false, button -> resetDefaults()));
        this.defaultsButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded_chests.settings.defaults")));

        FlatButton done = this.addRenderableWidget(new FlatButton(left + PANEL_WIDTH - 98, top + 208, 84, 20, Component.translatable("gui.done"), true, button -> saveAndClose()));
        done.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded_chests.settings.done")));

        // Labels are set here because toggles are created with an empty message. Access is applied
        // before the first frame so that controls are already off when editing is not allowed.
        // Fresh settings are requested only after every widget exists.
        refreshButtonLabels();
        refreshAccessState();
        In2bubbleClient.requestSettings();
    }

    /**
     * For example, index 2 gives top + 44 + 2 * 31 = top + 106.
     */
    private static int rowY(int top, int index) {
        return top + ROW_TOP + index * ROW_STEP;
    }

    /**
     * Only the toggle labels need refreshing. The range text is rebuilt from transferRange on
     * every frame, which is why changeRange skips this call.
     */
    private void markChanged() {
        this.dirty = true;
        refreshButtonLabels();
    }

    /**
     * Clamps to 4..32 and marks the screen dirty only when the value really moves. At 32, +4 gives
     * 36, which clamps back to 32, so nothing changes. The value is not snapped to multiples of 4:
     * starting from 18, the steps up are 22, 26, 30, 32.
     */
    private void changeRange(int amount) {
        int next = Mth.clamp(this.transferRange + amount, 4, 32);
        if (next != this.transferRange) {
            this.transferRange = next;
            this.dirty = true;
        }
    }

    /**
     * Sets local values only and marks the screen dirty even when they already match. Nothing is
     * sent until saveSettings runs.
     */
    private void resetDefaults() {
        this.quickStackEnabled = true;
        this.depositAllEnabled = true;
        this.autoCompactionEnabled = true;
        this.particlesEnabled = true;
        this.transferRange = 16;
        markChanged();
    }

    private void refreshButtonLabels() {
        if (this.quickStackButton != null) {
            this.quickStackButton.setMessage(toggleLabel(this.quickStackEnabled));
        }
        if (this.depositAllButton != null) {
            this.depositAllButton.setMessage(toggleLabel(this.depositAllEnabled));
        }
        if (this.compactionButton != null) {
            this.compactionButton.setMessage(toggleLabel(this.autoCompactionEnabled));
        }
        if (this.particlesButton != null) {
            this.particlesButton.setMessage(toggleLabel(this.particlesEnabled));
        }
    }

    private static Component toggleLabel(boolean enabled) {
        return Component.translatable(enabled
                ? "button.upgraded_chests.enabled"
                : "button.upgraded_chests.disabled");
    }

    /**
     * Access is always updated, but values are copied from the normalized record only while the
     * player has made no edits. After any toggle, step or reset, later refreshes cannot undo the
     * player's choices.
     */
    void applySettings(ModSettingsValues values, SettingsAccessState access) {
        this.access = access;
        // Incoming values do not overwrite edits the player has already made
        if (!this.dirty) {
            ModSettingsValues normalized = values.normalized();
            this.quickStackEnabled = normalized.quickStackEnabled();
            this.depositAllEnabled = normalized.depositAllEnabled();
            this.autoCompactionEnabled = normalized.autoCompactionEnabled();
            this.particlesEnabled = normalized.particlesEnabled();
            this.transferRange = normalized.transferRange();
        }
        refreshButtonLabels();
        refreshAccessState();
    }

    /**
     * The Done button is not in this list, so the player can always leave the screen even when
     * editing is off.
     */
    private void refreshAccessState() {
        boolean editable = this.access.canEdit();
        if (this.quickStackButton != null) this.quickStackButton.active = editable;
        if (this.depositAllButton != null) this.depositAllButton.active = editable;
        if (this.compactionButton != null) this.compactionButton.active = editable;
        if (this.particlesButton != null) this.particlesButton.active = editable;
        if (this.decreaseRangeButton != null) this.decreaseRangeButton.active = editable;
        if (this.increaseRangeButton != null) this.increaseRangeButton.active = editable;
        if (this.defaultsButton != null) this.defaultsButton.active = editable;
    }

    private void saveAndClose() {
        saveSettings();
        if (this.minecraft != null) {
            ModClientCompat.setScreen(this.minecraft, this.parent);
        }
    }

    /**
     * saved is set before the access check. A screen that first saves without edit rights
     * therefore never sends values later, even if access changes afterwards. When access allows
     * editing, the values are sent whether or not anything was changed.
     */
    private void saveSettings() {
        if (this.saved) {
            return;
        }
        this.saved = true;
        if (!this.access.canEdit()) {
            return;
        }
        In2bubbleClient.saveSettings(new ModSettingsValues(
                this.quickStackEnabled,
                this.depositAllEnabled,
                this.autoCompactionEnabled,
                this.particlesEnabled,
                this.transferRange));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws in layers from back to front: a translucent shadow, the panel body, light top and
        // left bevels, dark right and bottom bevels, the inner face, the header band, and the
        // accent underline. Each later fill paints over the earlier ones.
        extractTransparentBackground(graphics);
        int left = (this.width - PANEL_WIDTH) / 2;
        int top = (this.height - PANEL_HEIGHT) / 2;
        // The shadow extends 4 pixels left and up but 5 right and 6 down, which offsets it toward
        // the lower right.
        graphics.fill(left - 4, top - 4, left + PANEL_WIDTH + 5, top + PANEL_HEIGHT + 6, 0x70000000);
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xFF344252);
        graphics.fill(left + 1, top + 1, left + PANEL_WIDTH - 1, top + 2, 0xFF7890A6);
        graphics.fill(left + 1, top + 2, left + 2, top + PANEL_HEIGHT - 1, 0xFF657B90);
        graphics.fill(left + PANEL_WIDTH - 2, top + 2, left + PANEL_WIDTH - 1, top + PANEL_HEIGHT - 1, 0xFF151D26);
        graphics.fill(left + 2, top + PANEL_HEIGHT - 2, left + PANEL_WIDTH - 1, top + PANEL_HEIGHT - 1, 0xFF151D26);
        graphics.fill(left + 3, top + 3, left + PANEL_WIDTH - 3, top + PANEL_HEIGHT - 3, 0xFF1D2732);
        // The header band runs to top + 40, and the underline at top + 39 to 41 overlaps its last
        // row. Only the first 91 pixels of the underline get the bright accent.
        graphics.fill(left + 5, top + 5, left + PANEL_WIDTH - 5, top + 40, 0xFF293746);
        graphics.fill(left + 5, top + 39, left + PANEL_WIDTH - 5, top + 41, ACCENT_DIM);
        graphics.fill(left + 5, top + 39, left + 96, top + 41, ACCENT);

        for (int index = 0; index < ROW_LABELS.length; index++) {
            int y = rowY(top, index);
            // This is the same row rectangle that showRowTooltip tests, so the highlight and the
            // tooltip appear over exactly the same area.
            boolean hovered = mouseX >= left + 10 && mouseX < left + PANEL_WIDTH - 10
                    && mouseY >= y && mouseY < y + ROW_HEIGHT;
            int border = hovered ? 0xFF6686A2 : 0xFF3E5062;
            int fill = hovered ? 0xFF2D3B49 : 0xFF25313D;
            graphics.fill(left + 10, y, left + PANEL_WIDTH - 10, y + ROW_HEIGHT, border);
            graphics.fill(left + 11, y + 1, left + PANEL_WIDTH - 11, y + ROW_HEIGHT - 1, fill);
            // A 2-pixel stripe on the row's left edge brightens on hover.
            graphics.fill(left + 11, y + 1, left + 13, y + ROW_HEIGHT - 1, hovered ? ACCENT : ACCENT_DIM);
        }

        graphics.fill(left + 12, top + 201, left + PANEL_WIDTH - 12, top + 202, 0xFF3B5165);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = (this.width - PANEL_WIDTH) / 2;
        int top = (this.height - PANEL_HEIGHT) / 2;

        drawHeaderIcon(graphics, left + 14, top + 10);
        graphics.text(this.font, this.title, left + 40, top + 8, 0xFFF0F5F9, false);
        graphics.text(this.font, Component.translatable("screen.upgraded_chests.settings.subtitle"), left + 40, top + 23, 0xFFAFBFCD, false);

        for (int index = 0; index < ROW_LABELS.length; index++) {
            int y = rowY(top, index);
            drawRowIcon(graphics, left + 19, y + 6, index);
            graphics.text(this.font, Component.translatable(ROW_LABELS[index]), left + 49, y + 9, 0xFFE3EBF1, false);
        }

        int rangeY = rowY(top, 2);
        // The value box spans PANEL_WIDTH - 114 to -46, which is 68 pixels, between the minus
        // button ending at -118 and the plus button starting at -42.
        int valueLeft = left + PANEL_WIDTH - 114;
        int valueRight = left + PANEL_WIDTH - 46;
        graphics.fill(valueLeft, rangeY + 5, valueRight, rangeY + 23, 0xFF17222D);
        graphics.fill(valueLeft, rangeY + 5, valueRight, rangeY + 6, 0xFF557896);
        Component rangeText = Component.translatable("screen.upgraded_chests.settings.blocks", this.transferRange);
        // Centers the text in the box: with a 40-pixel text, the offset is (68 - 40) / 2 = 14.
        graphics.text(this.font, rangeText, valueLeft + ((valueRight - valueLeft) - this.font.width(rangeText)) / 2, rangeY + 10, 0xFFDCEAF4, false);

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (this.access.canEdit()) {
            showRowTooltip(graphics, mouseX, mouseY, left, top);
        } else {
            drawPermissionOverlay(graphics, left, top);
        }
    }

    /**
     * The dark band covers top + 42 to top + 198, which hides all five rows (the last ends at top
     * + 196) but leaves the header and the bottom buttons at top + 208 visible.
     */
    private void drawPermissionOverlay(GuiGraphicsExtractor graphics, int left, int top) {
        graphics.fill(left + 8, top + 42, left + PANEL_WIDTH - 8, top + 198, 0xB8141B23);
        int noticeLeft = left + 27;
        int noticeRight = left + PANEL_WIDTH - 27;
        int noticeTop = top + 99;
        graphics.fill(noticeLeft, noticeTop, noticeRight, noticeTop + 39, 0xFF42586B);
        graphics.fill(noticeLeft + 1, noticeTop + 1, noticeRight - 1, noticeTop + 38, 0xFF1B2732);
        // CHECKING shows a waiting message, and any other non-editable state shows the
        // operator-required message.
        Component message = Component.translatable(this.access == SettingsAccessState.CHECKING
                ? "screen.upgraded_chests.settings.checking_permission"
                : "screen.upgraded_chests.settings.op_required");
        graphics.text(this.font, message, left + (PANEL_WIDTH - this.font.width(message)) / 2, noticeTop + 15, 0xFFE3EDF4, false);
    }

    /**
     * Finds the first row under the mouse and takes its tooltip key. On row 2, the narrower
     * step-button ranges override it. The key stays null outside every row and is passed through
     * together with its component.
     */
    private void showRowTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int left, int top) {
        String tooltipKey = null;
        for (int index = 0; index < ROW_TOOLTIPS.length; index++) {
            int y = rowY(top, index);
            if (mouseX >= left + 10 && mouseX < left + PANEL_WIDTH - 10 && mouseY >= y && mouseY < y + ROW_HEIGHT) {
                tooltipKey = ROW_TOOLTIPS[index];
                // These x ranges match the 20-pixel-wide step buttons placed in init at
                // PANEL_WIDTH - 138 and PANEL_WIDTH - 42.
                if (index == 2 && mouseX >= left + PANEL_WIDTH - 138 && mouseX < left + PANEL_WIDTH - 118) {
                    tooltipKey = "tooltip.upgraded_chests.settings.range_decrease";
                } else if (index == 2 && mouseX >= left + PANEL_WIDTH - 42 && mouseX < left + PANEL_WIDTH - 22) {
                    tooltipKey = "tooltip.upgraded_chests.settings.range_increase";
                }
                break;
            }
        }
        ModUiTooltips.showDelayed(this, graphics, this.font, tooltipKey, tooltipKey == null ? null : Component.translatable(tooltipKey), mouseX, mouseY);
    }

    private void drawHeaderIcon(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x + 2, y + 3, x + 20, y + 17, 0xFF14202B);
        graphics.fill(x + 3, y + 4, x + 19, y + 16, 0xFF536C82);
        graphics.fill(x + 4, y + 5, x + 18, y + 8, 0xFF8EA8BE);
        graphics.fill(x + 4, y + 9, x + 18, y + 15, 0xFF3D556A);
        graphics.fill(x + 9, y + 10, x + 13, y + 14, 0xFF8DB7D3);
        graphics.fill(x + 10, y + 11, x + 12, y + 13, 0xFF172530);
        graphics.fill(x + 5, y + 1, x + 17, y + 4, 0xFF6D879D);
    }

    /**
     * The cases follow the ROW_LABELS order. default draws index 4 and would also handle any index
     * added past it.
     */
    private void drawRowIcon(GuiGraphicsExtractor graphics, int x, int y, int index) {
        int wood = 0xFF8EC9E5;
        int cloth = 0xFF86AAC5;
        int metal = 0xFF71889B;
        switch (index) {
            case 0 -> {
                drawItemSlot(graphics, x, y + 2, wood);
                graphics.fill(x + 6, y + 6, x + 10, y + 8, cloth);
                graphics.fill(x + 9, y + 5, x + 12, y + 9, cloth);
                drawMiniChest(graphics, x + 12, y + 3);
            }
            case 1 -> {
                graphics.fill(x, y + 1, x + 4, y + 5, metal);
                graphics.fill(x + 1, y + 2, x + 3, y + 4, wood);
                graphics.fill(x + 5, y + 1, x + 9, y + 5, metal);
                graphics.fill(x + 6, y + 2, x + 8, y + 4, 0xFFA5B6C4);
                graphics.fill(x + 7, y + 6, x + 9, y + 11, cloth);
                graphics.fill(x + 5, y + 9, x + 11, y + 11, cloth);
                drawMiniChest(graphics, x + 12, y + 4);
            }
            case 2 -> {
                drawMiniChest(graphics, x + 7, y + 3);
                graphics.fill(x + 3, y + 7, x + 7, y + 9, cloth);
                graphics.fill(x, y + 6, x + 3, y + 10, cloth);
                graphics.fill(x + 19, y + 7, x + 23, y + 9, cloth);
                graphics.fill(x + 22, y + 6, x + 24, y + 10, cloth);
            }
            case 3 -> {
                graphics.fill(x + 1, y + 1, x + 7, y + 4, metal);
                graphics.fill(x + 9, y + 1, x + 15, y + 4, metal);
                graphics.fill(x + 7, y + 5, x + 9, y + 9, cloth);
                graphics.fill(x + 5, y + 8, x + 11, y + 10, cloth);
                graphics.fill(x + 4, y + 11, x + 12, y + 14, wood);
            }
            default -> {
                drawMiniChest(graphics, x + 4, y + 5);
                graphics.fill(x + 1, y + 1, x + 3, y + 5, 0xFFB7D9ED);
                graphics.fill(x, y + 2, x + 4, y + 4, 0xFFB7D9ED);
                graphics.fill(x + 18, y, x + 20, y + 4, 0xFFB7D9ED);
                graphics.fill(x + 17, y + 1, x + 21, y + 3, 0xFFB7D9ED);
            }
        }
    }

    /**
     * Draws a 6 by 6 slot: a grey frame, a dark inset, and a 2 by 2 center in the given color.
     */
    private void drawItemSlot(GuiGraphicsExtractor graphics, int x, int y, int color) {
        graphics.fill(x, y, x + 6, y + 6, 0xFF777A80);
        graphics.fill(x + 1, y + 1, x + 5, y + 5, 0xFF25272C);
        graphics.fill(x + 2, y + 2, x + 4, y + 4, color);
    }

    /**
     * Draws an 11 by 10 chest from an outline, a body, a lighter lid strip, and a latch, all
     * offset 2 pixels down from y.
     */
    private void drawMiniChest(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x, y + 2, x + 11, y + 10, 0xFF172530);
        graphics.fill(x + 1, y + 3, x + 10, y + 9, 0xFF496A83);
        graphics.fill(x + 1, y + 3, x + 10, y + 5, 0xFF7697B0);
        graphics.fill(x + 5, y + 5, x + 7, y + 8, 0xFFB8D5E8);
    }

    @Override
    public void onClose() {
        saveSettings();
        if (this.minecraft != null) {
            ModClientCompat.setScreen(this.minecraft, this.parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Colors and the knob come from the supplier on every frame, while the text comes from the
     * message that refreshButtonLabels sets. The two can differ until that refresh runs.
     */
    private static final class ToggleButton extends Button {
        private final BooleanSupplier enabledState;

        private ToggleButton(int x, int y, int width, int height, BooleanSupplier enabledState, OnPress onPress) {
            // Starts with an empty message, which refreshButtonLabels replaces in init. Narration
            // uses the default text unchanged.
            super(x, y, width, height, Component.empty(), onPress, message -> message.get());
            this.enabledState = enabledState;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            boolean on = this.enabledState.getAsBoolean();
            boolean hovered = this.active && this.isHoveredOrFocused();
            // When inactive, the button is a flat grey box with dim text and no knob, and the
            // method returns early.
            if (!this.active) {
                graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0xFF38434D);
                graphics.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, 0xFF222A31);
                Component label = this.getMessage();
                graphics.text(Minecraft.getInstance().font, label, this.getX() + (this.width - Minecraft.getInstance().font.width(label)) / 2, this.getY() + 5, 0xFF77838D, false);
                return;
            }
            int border = on ? (hovered ? 0xFF9BC4DF : 0xFF648EAC) : (hovered ? 0xFF8799A8 : 0xFF566879);
            int fill = on ? 0xFF294153 : 0xFF26333F;
            int knob = on ? 0xFF88B6D2 : 0xFF718494;
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, border);
            graphics.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, fill);
            // The knob is 7 wide, with a 4-pixel inset on either side. For a 59-wide toggle it
            // sits at x + 48 to x + 55 when on.
            int knobX = on ? this.getX() + this.width - 11 : this.getX() + 4;
            graphics.fill(knobX, this.getY() + 4, knobX + 7, this.getY() + this.height - 4, knob);
            Component label = this.getMessage();
            graphics.text(Minecraft.getInstance().font, label, this.getX() + (this.width - Minecraft.getInstance().font.width(label)) / 2, this.getY() + 5, on ? 0xFFE7F2F8 : 0xFFD2DCE3, false);
        }
    }

    /**
     * Fixed at 20 by 18, which matches the hit ranges in showRowTooltip. When inactive it draws no
     * label at all.
     */
    private static final class StepButton extends Button {
        private StepButton(int x, int y, Component message, OnPress onPress) {
            super(x, y, 20, 18, message, onPress, narration -> narration.get());
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = this.active && this.isHoveredOrFocused();
            if (!this.active) {
                graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0xFF3A4650);
                graphics.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, 0xFF242C33);
                return;
            }
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, hovered ? 0xFFA7CAE1 : 0xFF577A96);
            graphics.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, hovered ? 0xFF36566D : 0xFF243746);
            Component label = this.getMessage();
            graphics.text(Minecraft.getInstance().font, label, this.getX() + (this.width - Minecraft.getInstance().font.width(label)) / 2, this.getY() + 5, 0xFFF3F8FB, false);
        }
    }

    /**
     * primary picks the stronger color set. The active flag only suppresses the hover colors here,
     * so a disabled Defaults button still shows its label.
     */
    private static final class FlatButton extends Button {
        private final boolean primary;

        private FlatButton(int x, int y, int width, int height, Component message, boolean primary, OnPress onPress) {
            super(x, y, width, height, message, onPress, narration -> narration.get());
            this.primary = primary;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = this.active && this.isHoveredOrFocused();
            int border = this.primary ? (hovered ? 0xFFA9CCE3 : 0xFF476783) : (hovered ? 0xFF8EA3B3 : 0xFF526779);
            int fill = this.primary ? (hovered ? 0xFF3D6078 : 0xFF2A465B) : (hovered ? 0xFF344653 : 0xFF283641);
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, border);
            graphics.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, fill);
            Component label = this.getMessage();
            graphics.text(Minecraft.getInstance().font, label, this.getX() + (this.width - Minecraft.getInstance().font.width(label)) / 2, this.getY() + 6, this.primary ? 0xFFF0F7FB : 0xFFE0E8ED, false);
        }
    }
}
