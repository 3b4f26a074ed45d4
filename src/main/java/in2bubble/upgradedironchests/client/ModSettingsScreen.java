/*
 * Shows a settings panel with five rows: quick stack, deposit all and transfer range are server
 * policy, and auto compaction and particles are local preferences. The constructor copies the
 * current values from In2bubbleClient into fields, and init builds the widgets and asks for fresh
 * settings. Later data reaches the screen through applySettings, which never overwrites unsaved
 * local edits. Server-policy controls are disabled unless access.canEdit() is true, and their
 * labels and range value are greyed out. The values are sent once through saveSettings, when Done
 * is pressed or the screen closes, and then the parent screen is restored.
 */
package in2bubble.upgradedironchests.client;

import in2bubble.upgradedironchests.settings.ModSettingsValues;
import in2bubble.upgradedironchests.storage.LinkedChestManager;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Drawing is split in two: extractBackground paints the panel and row boxes, and
 * extractRenderState paints icons, text, widgets and then the delayed row tooltip. Both derive the
 * panel origin from the current width and height in the same way.
 */
public final class ModSettingsScreen extends Screen {
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 238;
    private static final int ROW_TOP = 44;
    /**
     * Row boxes are 28 high but spaced 31 apart, which leaves a 3-pixel gap where neither the
     * hover highlight nor a row tooltip applies.
     */
    private static final int ROW_HEIGHT = 28;
    private static final int ROW_STEP = 31;
    private static final int ACCENT = 0xFF7FA5C5;
    private static final int ACCENT_DIM = 0xFF476783;

    /**
     * Indexed by row number, so the order must match rowY, drawRowIcon and the rule that rows 0 to
     * 2 are server policy.
     */
    private static final String[] ROW_LABELS = {
            "screen.upgraded-iron-chests.settings.quick_stack",
            "screen.upgraded-iron-chests.settings.deposit_all",
            "screen.upgraded-iron-chests.settings.range",
            "screen.upgraded-iron-chests.settings.compaction",
            "screen.upgraded-iron-chests.settings.particles"
    };

    /**
     * Parallel to ROW_LABELS; showRowTooltip uses the same index for the hovered row.
     */
    private static final String[] ROW_TOOLTIPS = {
            "tooltip.upgraded-iron-chests.settings.quick_stack",
            "tooltip.upgraded-iron-chests.settings.deposit_all",
            "tooltip.upgraded-iron-chests.settings.range",
            "tooltip.upgraded-iron-chests.settings.compaction",
            "tooltip.upgraded-iron-chests.settings.particles"
    };

    private final Screen parent;

    private boolean quickStackEnabled;
    private boolean depositAllEnabled;
    private int transferRange;
    private boolean autoCompactionEnabled;
    private boolean particlesEnabled;
    /**
     * Set by any edit; its only effect is to stop applySettings from replacing the two local
     * preferences.
     */
    private boolean dirty;
    /**
     * Ensures settings are sent at most once per screen instance, whether Done or onClose runs
     * first.
     */
    private boolean saved;
    /**
     * Starts as the client's last known access and is replaced by applySettings; it is read on
     * every frame to grey out restricted rows.
     */
    private SettingsAccessState access;

    private ToggleButton quickStackButton;
    private ToggleButton depositAllButton;
    private ToggleButton compactionButton;
    private ToggleButton particlesButton;
    private StepButton decreaseRangeButton;
    private StepButton increaseRangeButton;
    private FlatButton defaultsButton;

    public ModSettingsScreen(Screen parent) {
        super(Component.translatable("screen.upgraded-iron-chests.settings"));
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
        // Centres the panel with integer division; for example, a 480-wide screen gives (480 -
        // 360) / 2 = 60. A screen narrower than the panel gives a negative origin.
        int panelLeft = (this.width - PANEL_WIDTH) / 2;
        int panelTop = (this.height - PANEL_HEIGHT) / 2;
        // The toggles are 59 wide and start 79 from the panel's right edge, so they end 20 pixels
        // inside it and within the row box, which ends 10 pixels inside.
        int controlX = panelLeft + PANEL_WIDTH - 79;
        // The +5 offset centres an 18-high control in a 28-high row, leaving 5 pixels above and 5
        // below. Toggles start with an empty message, and refreshButtonLabels fills it.
        this.quickStackButton = this.addRenderableWidget(new ToggleButton(
                controlX,
                rowY(panelTop, 0) + 5,
                59,
                18,
                () -> this.quickStackEnabled,
                button -> toggle(() -> this.quickStackEnabled = !this.quickStackEnabled)));
        this.depositAllButton = this.addRenderableWidget(new ToggleButton(
                controlX,
                rowY(panelTop, 1) + 5,
                59,
                18,
                () -> this.depositAllEnabled,
                button -> toggle(() -> this.depositAllEnabled = !this.depositAllEnabled)));

        // Range row layout from the panel's left edge: the minus button covers 222 to 242, the
        // value box 246 to 314 and the plus button 318 to 338. showRowTooltip hard-codes the same
        // button spans.
        int rangeRowY = rowY(panelTop, 2) + 5;
        this.decreaseRangeButton = this.addRenderableWidget(new StepButton(
                panelLeft + PANEL_WIDTH - 138,
                rangeRowY,
                Component.literal("−"),
                button -> changeRange(-4)));
        this.decreaseRangeButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.settings.range_decrease")));
        this.increaseRangeButton = this.addRenderableWidget(new StepButton(
                panelLeft + PANEL_WIDTH - 42,
                rangeRowY,
                Component.literal("+"),
                button -> changeRange(4)));
        this.increaseRangeButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.settings.range_increase")));

        this.compactionButton = this.addRenderableWidget(new ToggleButton(
                controlX,
                rowY(panelTop, 3) + 5,
                59,
                18,
                () -> this.autoCompactionEnabled,
                button -> toggle(() -> this.autoCompactionEnabled = !this.autoCompactionEnabled)));
        this.particlesButton = this.addRenderableWidget(new ToggleButton(
                controlX,
                rowY(panelTop, 4) + 5,
                59,
                18,
                () -> this.particlesEnabled,
                button -> toggle(() -> this.particlesEnabled = !this.particlesEnabled)));

        // Both footer buttons sit 30 above the panel bottom, below the separator line drawn at 37
        // above it.
        this.defaultsButton = this.addRenderableWidget(new FlatButton(
                panelLeft + 14,
                panelTop + PANEL_HEIGHT - 30,
                104,
                20,
                Component.translatable("button.upgraded-iron-chests.defaults"),
                false,
                button -> resetDefaults()));
        this.defaultsButton.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.settings.defaults")));
        FlatButton done = this.addRenderableWidget(new FlatButton(
                panelLeft + PANEL_WIDTH - 98,
                panelTop + PANEL_HEIGHT - 30,
                84,
                20,
                Component.translatable("gui.done"),
                true,
                button -> saveAndClose()));
        done.setTooltip(Tooltip.create(Component.translatable("tooltip.upgraded-iron-chests.settings.done")));
        // Labels and active flags have to be applied here because the widgets did not exist when
        // the constructor ran. After that the settings request is sent, and the constructor's
        // values stay on screen until applySettings replaces them.
        refreshButtonLabels();
        refreshAccessState();
        In2bubbleClient.requestSettings();
    }

    /**
     * Row 0 starts 44 below the panel top and row 4 at 44 + 4 * 31 = 168, ending at 196, above the
     * footer separator at 201.
     */
    private static int rowY(int panelTop, int row) {
        return panelTop + ROW_TOP + row * ROW_STEP;
    }

    /**
     * Runs the field flip before markChanged, so the refreshed label shows the new value.
     */
    private void toggle(Runnable action) {
        action.run();
        markChanged();
    }

    /**
     * Moves the range in steps of 4 within the manager's limits. A step that clamps back to the
     * current value, such as pressing plus at the maximum, leaves dirty untouched. No label
     * refresh is needed because the range text is rebuilt from transferRange on every frame.
     */
    private void changeRange(int delta) {
        int next = Mth.clamp(this.transferRange + delta, LinkedChestManager.MIN_TRANSFER_RANGE, LinkedChestManager.MAX_TRANSFER_RANGE);
        if (next != this.transferRange) {
            this.transferRange = next;
            this.dirty = true;
        }
    }

    /**
     * Local preferences are always reset to enabled. The screen is marked dirty even if every
     * value was already at its default.
     */
    private void resetDefaults() {
        // Server-policy values are only reset when the player may edit them
        if (this.access.canEdit()) {
            this.quickStackEnabled = true;
            this.depositAllEnabled = true;
            this.transferRange = LinkedChestManager.DEFAULT_TRANSFER_RANGE;
        }
        this.autoCompactionEnabled = true;
        this.particlesEnabled = true;
        markChanged();
    }

    /**
     * Every toggle and reset path goes through here, so the button labels never lag the fields.
     * changeRange sets dirty directly instead.
     */
    private void markChanged() {
        this.dirty = true;
        refreshButtonLabels();
    }

    /**
     * The null checks allow calls before init has created the widgets, for example when
     * applySettings runs first.
     */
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
                ? "button.upgraded-iron-chests.enabled"
                : "button.upgraded-iron-chests.disabled");
    }

    /**
     * The access state is stored first so that the refreshAccessState call at the end uses it.
     * Server-policy values are always overwritten by the incoming, normalized data, which discards
     * any unsaved quick stack, deposit all or range edits.
     */
    void applySettings(ModSettingsValues values, SettingsAccessState access) {
        this.access = access;
        ModSettingsValues normalized = values.normalized();
        this.quickStackEnabled = normalized.quickStackEnabled();
        this.depositAllEnabled = normalized.depositAllEnabled();
        this.transferRange = normalized.transferRange();
        // Local preferences keep the player's unsaved edits
        if (!this.dirty) {
            this.autoCompactionEnabled = normalized.autoCompactionEnabled();
            this.particlesEnabled = normalized.particlesEnabled();
        }
        refreshButtonLabels();
        refreshAccessState();
    }

    /**
     * Only the quick stack, deposit all and range controls depend on canEdit. The local toggles
     * and the defaults button stay active regardless; resetDefaults itself skips the policy values
     * when editing is not allowed.
     */
    private void refreshAccessState() {
        boolean serverPolicyEditable = this.access.canEdit();
        if (this.quickStackButton != null) {
            this.quickStackButton.active = serverPolicyEditable;
        }
        if (this.depositAllButton != null) {
            this.depositAllButton.active = serverPolicyEditable;
        }
        if (this.compactionButton != null) {
            this.compactionButton.active = true;
        }
        if (this.particlesButton != null) {
            this.particlesButton.active = true;
        }
        if (this.decreaseRangeButton != null) {
            this.decreaseRangeButton.active = serverPolicyEditable;
        }
        if (this.increaseRangeButton != null) {
            this.increaseRangeButton.active = serverPolicyEditable;
        }
        if (this.defaultsButton != null) {
            this.defaultsButton.active = true;
        }
    }

    /**
     * This path and onClose share the saved guard, so pressing Done sends the values once even if
     * onClose also runs.
     */
    private void saveAndClose() {
        saveSettings();
        if (this.minecraft != null) {
            ModClientCompat.setScreen(this.minecraft, this.parent);
        }
    }

    /**
     * Sends all five current values, whether or not anything was changed.
     */
    private void saveSettings() {
        if (this.saved) {
            return;
        }
        this.saved = true;
        In2bubbleClient.saveSettings(new ModSettingsValues(
                this.quickStackEnabled,
                this.depositAllEnabled,
                this.autoCompactionEnabled,
                this.particlesEnabled,
                this.transferRange
        ));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Layer order matters: a translucent shadow 4 to 6 pixels larger than the panel, then the
        // panel body, then light top and left bevels and dark right and bottom ones, then the
        // inner fill inset by 3.
        extractTransparentBackground(graphics);

        int left = (this.width - PANEL_WIDTH) / 2;
        int top = (this.height - PANEL_HEIGHT) / 2;
        graphics.fill(left - 4, top - 4, left + PANEL_WIDTH + 5, top + PANEL_HEIGHT + 6, 0x70000000);
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xFF344252);
        graphics.fill(left + 1, top + 1, left + PANEL_WIDTH - 1, top + 2, 0xFF7890A6);
        graphics.fill(left + 1, top + 2, left + 2, top + PANEL_HEIGHT - 1, 0xFF657B90);
        graphics.fill(left + PANEL_WIDTH - 2, top + 2, left + PANEL_WIDTH - 1, top + PANEL_HEIGHT - 1, 0xFF151D26);
        graphics.fill(left + 2, top + PANEL_HEIGHT - 2, left + PANEL_WIDTH - 1, top + PANEL_HEIGHT - 1, 0xFF151D26);
        graphics.fill(left + 3, top + 3, left + PANEL_WIDTH - 3, top + PANEL_HEIGHT - 3, 0xFF1D2732);

        // Header band from 5 to 40, with a 2-pixel underline at 39 to 41 whose first 91 pixels use
        // the bright accent.
        graphics.fill(left + 5, top + 5, left + PANEL_WIDTH - 5, top + 40, 0xFF293746);
        graphics.fill(left + 5, top + 39, left + PANEL_WIDTH - 5, top + 41, ACCENT_DIM);
        graphics.fill(left + 5, top + 39, left + 96, top + 41, ACCENT);

        for (int row = 0; row < ROW_LABELS.length; row++) {
            int y = rowY(top, row);
            // Same hit box as showRowTooltip (panel x from 10 to width - 10, and the row's 28
            // pixels), so the highlight and the tooltip refer to the same row.
            boolean hovered = mouseX >= left + 10 && mouseX < left + PANEL_WIDTH - 10
                    && mouseY >= y && mouseY < y + ROW_HEIGHT;
            int border = hovered ? 0xFF6686A2 : 0xFF3E5062;
            int fill = hovered ? 0xFF2D3B49 : 0xFF25313D;
            graphics.fill(left + 10, y, left + PANEL_WIDTH - 10, y + ROW_HEIGHT, border);
            graphics.fill(left + 11, y + 1, left + PANEL_WIDTH - 11, y + ROW_HEIGHT - 1, fill);
            // A 2-pixel strip at the row's left edge, bright while hovered.
            graphics.fill(left + 11, y + 1, left + 13, y + ROW_HEIGHT - 1, hovered ? ACCENT : ACCENT_DIM);
        }

        graphics.fill(left + 12, top + PANEL_HEIGHT - 37, left + PANEL_WIDTH - 12, top + PANEL_HEIGHT - 36, 0xFF3B5165);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = (this.width - PANEL_WIDTH) / 2;
        int top = (this.height - PANEL_HEIGHT) / 2;

        drawHeaderIcon(graphics, left + 14, top + 10);
        graphics.text(this.font, this.title, left + 40, top + 8, 0xFFF0F5F9, false);
        graphics.text(this.font, Component.translatable("screen.upgraded-iron-chests.settings.subtitle"), left + 40, top + 23, 0xFFAFBFCD, false);

        for (int row = 0; row < ROW_LABELS.length; row++) {
            int y = rowY(top, row);
            drawRowIcon(graphics, left + 19, y + 6, row);
            // Rows 0 to 2 are the server-policy settings; their labels are greyed when the player
            // may not edit them.
            boolean restricted = row <= 2 && !this.access.canEdit();
            graphics.text(this.font, Component.translatable(ROW_LABELS[row]), left + 49, y + 9, restricted ? 0xFF7D8993 : 0xFFE3EBF1, false);
        }

        int rangeY = rowY(top, 2);
        int valueLeft = left + PANEL_WIDTH - 114;
        int valueRight = left + PANEL_WIDTH - 46;
        graphics.fill(valueLeft, rangeY + 5, valueRight, rangeY + 23, 0xFF17222D);
        graphics.fill(valueLeft, rangeY + 5, valueRight, rangeY + 6, 0xFF557896);
        // The value box spans 68 pixels; a 40-pixel-wide text is placed at valueLeft + (68 - 40) /
        // 2 = valueLeft + 14.
        Component rangeText = Component.translatable("screen.upgraded-iron-chests.settings.blocks", this.transferRange);
        graphics.text(this.font, rangeText, valueLeft + (valueRight - valueLeft - this.font.width(rangeText)) / 2, rangeY + 10, this.access.canEdit() ? 0xFFDCEAF4 : 0xFF77838D, false);

        // Widgets are drawn after the labels, and the row tooltip is requested last, after the
        // widgets.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        showRowTooltip(graphics, mouseX, mouseY, left, top);
    }

    /**
     * The first row whose box contains the mouse decides the key, and the rows cannot overlap.
     * When the mouse is in a gap or outside the rows, a null key is passed, which resets the hover
     * timer. A restricted row always shows the op_only text, even over its disabled step buttons.
     * On the editable range row, the 20-pixel spans of the two step buttons switch to their own
     * keys, so the delay restarts when the mouse moves onto a button.
     */
    private void showRowTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int left, int top) {
        String tooltipKey = null;
        for (int row = 0; row < ROW_TOOLTIPS.length; row++) {
            int y = rowY(top, row);
            if (mouseX >= left + 10 && mouseX < left + PANEL_WIDTH - 10
                    && mouseY >= y && mouseY < y + ROW_HEIGHT) {
                boolean restricted = row <= 2 && !this.access.canEdit();
                tooltipKey = restricted ? "tooltip.upgraded-iron-chests.settings.op_only" : ROW_TOOLTIPS[row];
                if (!restricted && row == 2 && mouseX >= left + PANEL_WIDTH - 138 && mouseX < left + PANEL_WIDTH - 118) {
                    tooltipKey = "tooltip.upgraded-iron-chests.settings.range_decrease";
                } else if (!restricted && row == 2 && mouseX >= left + PANEL_WIDTH - 42 && mouseX < left + PANEL_WIDTH - 22) {
                    tooltipKey = "tooltip.upgraded-iron-chests.settings.range_increase";
                }
                break;
            }
        }
        ModUiTooltips.showDelayed(this, graphics, this.font, tooltipKey, tooltipKey == null ? null : Component.translatable(tooltipKey), mouseX, mouseY);
    }

    /**
     * A small chest drawn from filled rectangles, with the lid strip drawn last so it overlaps the
     * top edge.
     */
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
     * Cases 0 to 3 draw icons for the first four rows; default covers row 4 and any higher index.
     */
    private void drawRowIcon(GuiGraphicsExtractor graphics, int x, int y, int row) {
        int item = 0xFF8EC9E5;
        int arrow = 0xFF86AAC5;
        int iron = 0xFF71889B;
        switch (row) {
            case 0 -> {
                drawItemSlot(graphics, x, y + 2, item);
                graphics.fill(x + 6, y + 6, x + 10, y + 8, arrow);
                graphics.fill(x + 9, y + 5, x + 12, y + 9, arrow);
                drawMiniChest(graphics, x + 12, y + 3);
            }
            case 1 -> {
                graphics.fill(x, y + 1, x + 4, y + 5, iron);
                graphics.fill(x + 1, y + 2, x + 3, y + 4, item);
                graphics.fill(x + 5, y + 1, x + 9, y + 5, iron);
                graphics.fill(x + 6, y + 2, x + 8, y + 4, 0xFFA5B6C4);
                graphics.fill(x + 7, y + 6, x + 9, y + 11, arrow);
                graphics.fill(x + 5, y + 9, x + 11, y + 11, arrow);
                drawMiniChest(graphics, x + 12, y + 4);
            }
            case 2 -> {
                drawMiniChest(graphics, x + 7, y + 3);
                graphics.fill(x + 3, y + 7, x + 7, y + 9, arrow);
                graphics.fill(x, y + 6, x + 3, y + 10, arrow);
                graphics.fill(x + 19, y + 7, x + 23, y + 9, arrow);
                graphics.fill(x + 22, y + 6, x + 24, y + 10, arrow);
            }
            case 3 -> {
                graphics.fill(x + 1, y + 1, x + 7, y + 4, iron);
                graphics.fill(x + 9, y + 1, x + 15, y + 4, iron);
                graphics.fill(x + 7, y + 5, x + 9, y + 9, arrow);
                graphics.fill(x + 5, y + 8, x + 11, y + 10, arrow);
                graphics.fill(x + 4, y + 11, x + 12, y + 14, item);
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
     * A 6-pixel square frame with a dark 4-pixel inside and a 2-pixel centre in the given colour.
     */
    private void drawItemSlot(GuiGraphicsExtractor graphics, int x, int y, int color) {
        graphics.fill(x, y, x + 6, y + 6, 0xFF777A80);
        graphics.fill(x + 1, y + 1, x + 5, y + 5, 0xFF25272C);
        graphics.fill(x + 2, y + 2, x + 4, y + 4, color);
    }

    /**
     * An 11 by 8 outlined body, a lighter 2-pixel lid band and a 2 by 3 latch in the middle.
     */
    private void drawMiniChest(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x, y + 2, x + 11, y + 10, 0xFF172530);
        graphics.fill(x + 1, y + 3, x + 10, y + 9, 0xFF496A83);
        graphics.fill(x + 1, y + 3, x + 10, y + 5, 0xFF7697B0);
        graphics.fill(x + 5, y + 5, x + 7, y + 8, 0xFFB8D5E8);
    }

    /**
     * Saves before returning to the parent; after Done this save call does nothing because saved
     * is already set.
     */
    @Override
    public void onClose() {
        saveSettings();
        if (this.minecraft != null) {
            ModClientCompat.setScreen(this.minecraft, this.parent);
        }
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Appearance comes from the supplier, which reads the screen field on every frame, while the
     * text comes from setMessage. A flip that skips markChanged would move the knob but leave a
     * stale label.
     */
    private static final class ToggleButton extends Button {
        private final BooleanSupplier enabledState;

        private ToggleButton(int x, int y, int width, int height, BooleanSupplier enabledState, OnPress onPress) {
            super(x, y, width, height, Component.empty(), onPress, message -> message.get());
            this.enabledState = enabledState;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            boolean enabled = this.enabledState.getAsBoolean();
            boolean hovered = this.active && this.isHoveredOrFocused();
            // The inactive style has no knob and no hover response, only a muted label.
            if (!this.active) {
                graphics.fill(getX(), getY(), getX() + this.width, getY() + this.height, 0xFF38434D);
                graphics.fill(getX() + 1, getY() + 1, getX() + this.width - 1, getY() + this.height - 1, 0xFF222A31);
                Component label = getMessage();
                graphics.text(Minecraft.getInstance().font, label, getX() + (this.width - Minecraft.getInstance().font.width(label)) / 2, getY() + 5, 0xFF77838D, false);
                return;
            }
            int border = enabled ? (hovered ? 0xFF9BC4DF : 0xFF648EAC) : (hovered ? 0xFF8799A8 : 0xFF566879);
            int fill = enabled ? 0xFF294153 : 0xFF26333F;
            int knob = enabled ? 0xFF88B6D2 : 0xFF718494;

            graphics.fill(getX(), getY(), getX() + this.width, getY() + this.height, border);
            graphics.fill(getX() + 1, getY() + 1, getX() + this.width - 1, getY() + this.height - 1, fill);

            // The 7-pixel knob sits 4 pixels from the right edge when enabled (width - 11 + 7 =
            // width - 4) and 4 pixels from the left edge otherwise.
            int knobX = enabled ? getX() + this.width - 11 : getX() + 4;
            graphics.fill(knobX, getY() + 4, knobX + 7, getY() + this.height - 4, knob);

            Component label = getMessage();
            graphics.text(Minecraft.getInstance().font, label, getX() + (this.width - Minecraft.getInstance().font.width(label)) / 2, getY() + 5, enabled ? 0xFFE7F2F8 : 0xFFD2DCE3, false);
        }
    }

    /**
     * Always 20 by 18, which matches the 20-pixel spans that showRowTooltip tests for the range
     * buttons.
     */
    private static final class StepButton extends Button {
        private StepButton(int x, int y, Component label, OnPress onPress) {
            super(x, y, 20, 18, label, onPress, message -> message.get());
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = this.active && this.isHoveredOrFocused();
            // When inactive, the label is not drawn at all, only an empty dark box.
            if (!this.active) {
                graphics.fill(getX(), getY(), getX() + this.width, getY() + this.height, 0xFF3A4650);
                graphics.fill(getX() + 1, getY() + 1, getX() + this.width - 1, getY() + this.height - 1, 0xFF242C33);
                return;
            }
            graphics.fill(getX(), getY(), getX() + this.width, getY() + this.height, hovered ? 0xFFA7CAE1 : 0xFF577A96);
            graphics.fill(getX() + 1, getY() + 1, getX() + this.width - 1, getY() + this.height - 1, hovered ? 0xFF36566D : 0xFF243746);

            Component label = getMessage();
            graphics.text(Minecraft.getInstance().font, label, getX() + (this.width - Minecraft.getInstance().font.width(label)) / 2, getY() + 5, 0xFFF3F8FB, false);
        }
    }

    /**
     * primary selects the accent colours; it is true for Done and false for Defaults.
     */
    private static final class FlatButton extends Button {
        private final boolean primary;

        private FlatButton(int x, int y, int width, int height, Component label, boolean primary, OnPress onPress) {
            super(x, y, width, height, label, onPress, message -> message.get());
            this.primary = primary;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = this.active && this.isHoveredOrFocused();
            int border = this.primary
                    ? (hovered ? 0xFFA9CCE3 : ACCENT_DIM)
                    : (hovered ? 0xFF8EA3B3 : 0xFF526779);
            int fill = this.primary
                    ? (hovered ? 0xFF3D6078 : 0xFF2A465B)
                    : (hovered ? 0xFF344653 : 0xFF283641);
            graphics.fill(getX(), getY(), getX() + this.width, getY() + this.height, border);
            graphics.fill(getX() + 1, getY() + 1, getX() + this.width - 1, getY() + this.height - 1, fill);

            Component label = getMessage();
            // y + 6 centres text vertically in the 20-high footer buttons, where the 18-high
            // controls use 5.
            graphics.text(Minecraft.getInstance().font, label, getX() + (this.width - Minecraft.getInstance().font.width(label)) / 2, getY() + 6, this.primary ? 0xFFF0F7FB : 0xFFE0E8ED, false);
        }
    }
}
