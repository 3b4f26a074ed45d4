/*
 * Shows a four-digit combination-dial prompt for a safe at a block position, in setup, unlock or
 * change mode, and sends the entered codes to the server. Clicks and scrolls on a dial select it
 * and step its digit; the confirm button packs the visible rows into a SafePasswordSubmitPayload.
 * The server's reply arrives through applyResult, which either closes the screen or shows an error
 * and clears the current code. A lockout message carries a seconds count that messageComponent
 * turns into a countdown, and submitting is blocked until it runs out. All layout is recomputed
 * from the screen size on each call.
 */
package in2bubble.upgradedironchests.client;

import in2bubble.upgradedironchests.block.DiamondSafeChestBlock;
import in2bubble.upgradedironchests.network.SafePasswordPromptPayload;
import in2bubble.upgradedironchests.network.SafePasswordResultPayload;
import in2bubble.upgradedironchests.network.SafePasswordSubmitPayload;

import java.util.Arrays;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public final class SafePasswordScreen extends Screen {

	private static final int PANEL_WIDTH = 232;
	/**
	 * Number of dials per row and of characters in each code string, since each digit is 0 to 9.
	 */
	private static final int DIGITS = 4;

	private final Screen parent;
	private final BlockPos pos;
	/** 0 = set up a new password, 1 = unlock, 2 = change the password. */
	private final byte mode;
	private final boolean diamondSafe;
	/**
	 * Digits stay in 0..9 because incrementActive wraps them with floorMod.
	 */
	private final int[] currentCode = new int[DIGITS];
	private final int[] newCode = new int[DIGITS];
	private String messageKey;
	/**
	 * 0 selects the current-code row and 1 the new-code row; activeCode and the selection
	 * highlight both read it.
	 */
	private int activeRow;
	private int activeDigit;
	/**
	 * Wall-clock millis when a lockout ends; 0 means no deadline has been derived from the message
	 * yet.
	 */
	private long lockedUntil;
	/**
	 * Shared by all instances: each constructor overwrites it, and changePasswordScreen reuses the
	 * last value, which is ZERO before any screen has opened.
	 */
	private static BlockPos lastSafePos = BlockPos.ZERO;

	public SafePasswordScreen(Screen parent, BlockPos pos, byte mode, String messageKey) {
		super(Component.translatable(mode == SafePasswordPromptPayload.SETUP
				? "screen.upgraded-iron-chests.safe_setup"
				: mode == SafePasswordPromptPayload.CHANGE
						? "screen.upgraded-iron-chests.safe_change"
						: "screen.upgraded-iron-chests.safe_unlock"));
		this.parent = parent;
		this.pos = pos;
		this.mode = mode;
		Minecraft minecraft = Minecraft.getInstance();
		// Checked once from the client level; with no level loaded the plain colours are used.
		this.diamondSafe = minecraft.level != null
				&& minecraft.level.getBlockState(pos).getBlock() instanceof DiamondSafeChestBlock;
		this.messageKey = messageKey;
		// Setup has no current-code row, so the first selection goes to the new-code row.
		activeRow = mode == SafePasswordPromptPayload.SETUP ? 1 : 0;
		lastSafePos = pos;
	}

	/**
	 * With a null parent, closing this screen returns to the game, and the empty message key shows
	 * no message.
	 */
	public static SafePasswordScreen changePasswordScreen() {
		return new SafePasswordScreen(null, lastSafePos, SafePasswordPromptPayload.CHANGE, "");
	}

	/**
	 * Setup shows only the new row, unlock only the current row, and change shows both.
	 */
	private boolean hasCurrentRow() {
		return mode != SafePasswordPromptPayload.SETUP;
	}

	private boolean hasNewRow() {
		return mode != SafePasswordPromptPayload.UNLOCK;
	}

	private boolean hasTwoRows() {
		return hasCurrentRow() && hasNewRow();
	}

	private int panelHeight() {
		return hasTwoRows() ? 260 : 172;
	}

	private int left() {
		return width / 2 - PANEL_WIDTH / 2;
	}

	private int top() {
		return height / 2 - panelHeight() / 2;
	}

	private int rowY(int row) {
		// With both rows, row 1 sits at 151; otherwise whichever single row exists sits at 74, so
		// in setup row 1 is at 74.
		return top() + (hasTwoRows() && row == 1 ? 151 : 74);
	}

	private int dialX(int digit) {
		// Dials are 38 px wide on a 45 px pitch, so digit 3 spans left+164 to left+202.
		return left() + 29 + digit * 45;
	}

	private int[] activeCode() {
		return activeRow == 0 ? currentCode : newCode;
	}

	private int diamond(int normal, int diamondColor) {
		return diamondSafe ? diamondColor : normal;
	}

	private void incrementActive(int delta) {
		int[] code = activeCode();
		int old = code[activeDigit];
		// Wraps both ways, so 9+1 gives 0 and 0-1 gives 9.
		code[activeDigit] = Math.floorMod(old + delta, 10);
		if (old != code[activeDigit]) {
			Minecraft.getInstance().getSoundManager().play(
					SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, delta > 0 ? 1.12F : 0.92F));
		}
	}

	/**
	 * Concatenates the digits, for example [1,0,4,2] becomes "1042".
	 */
	private String code(int[] digits) {
		StringBuilder builder = new StringBuilder(DIGITS);
		for (int digit : digits) {
			builder.append(digit);
		}
		return builder.toString();
	}

	private void submit() {
		// Clicks during an active lockout are ignored without any sound.
		if (lockedUntil > System.currentTimeMillis()) {
			return;
		}
		// A row that isn't shown is sent as an empty string.
		String current = hasCurrentRow() ? code(currentCode) : "";
		String next = hasNewRow() ? code(newCode) : "";
		// If the server can't receive the payload, nothing is sent and the message stays as it
		// was.
		if (ClientPlayNetworking.canSend(SafePasswordSubmitPayload.TYPE)) {
			ClientPlayNetworking.send(new SafePasswordSubmitPayload(pos, mode, current, next));
			// Shown until applyResult replaces it with the server's answer.
			messageKey = "message.upgraded-iron-chests.safe_checking";
			playClick(1.0F);
		}
	}

	private Component messageComponent() {
		if (messageKey == null || messageKey.isBlank()) {
			return null;
		}
		String prefix = "message.upgraded-iron-chests.safe_locked_out";
		// A lockout message carries the remaining seconds after a colon
		if (messageKey.startsWith(prefix + ":")) {
			// The deadline is set only once per lockout message; applyResult resets it to 0 so
			// that a fresh lockout is timed again. A non-numeric suffix yields a deadline that has
			// already passed.
			if (lockedUntil == 0L) {
				try {
					long seconds = Long.parseLong(messageKey.substring(prefix.length() + 1));
					lockedUntil = System.currentTimeMillis() + seconds * 1000L;
				} catch (NumberFormatException ignored) {
					lockedUntil = System.currentTimeMillis();
				}
			}
			long remainingMillis = lockedUntil - System.currentTimeMillis();
			if (remainingMillis <= 0L) {
				// Clearing both the message and the deadline removes the notice and lets submit
				// work again.
				messageKey = "";
				lockedUntil = 0L;
				return null;
			}
			// Rounds up, so 61500 ms remaining gives 62 s, shown as "1:02".
			long seconds = (remainingMillis + 999L) / 1000L;
			String duration = String.format("%d:%02d", seconds / 60L, seconds % 60L);
			return Component.translatable(prefix, duration);
		}
		return Component.translatable(messageKey);
	}

	/**
	 * Goes through messageComponent, so it can also start or expire a lockout.
	 */
	public String messageText() {
		Component component = messageComponent();
		return component == null ? "" : component.getString();
	}

	/**
	 * On success the chat line is posted and all screens close, whatever the parent is. On failure
	 * the screen stays, only the current-code digits reset to 0, and the new code is kept.
	 */
	public void applyResult(SafePasswordResultPayload payload) {
		if (payload.success()) {
			if (minecraft != null && minecraft.player != null) {
				minecraft.player.sendSystemMessage(Component.translatable(payload.messageKey()));
				ModClientCompat.setScreen(minecraft, null);
			}
			return;
		}
		messageKey = payload.messageKey();
		lockedUntil = 0L;
		Arrays.fill(currentCode, 0);
		Minecraft.getInstance().getSoundManager().play(
				SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BASS, 0.72F));
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Both buttons are 96x19 and sit 27 px above the panel bottom, confirm at left+15 and
		// cancel at left+121; drawing uses the same rectangles.
		int actionY = top() + panelHeight() - 27;
		if (inRect(event.x(), event.y(), left() + 15, actionY, 96, 19)) {
			submit();
			return true;
		}
		if (inRect(event.x(), event.y(), left() + 121, actionY, 96, 19)) {
			playClick(0.82F);
			onClose();
			return true;
		}
		for (int row = 0; row < 2; row++) {
			// Rows that aren't shown are skipped so that their hidden hit areas never react.
			if (row == 0 && !hasCurrentRow() || row == 1 && !hasNewRow()) {
				continue;
			}
			for (int digit = 0; digit < DIGITS; digit++) {
				int x = dialX(digit);
				int y = rowY(row);
				if (inRect(event.x(), event.y(), x, y, 38, 52)) {
					activeRow = row;
					activeDigit = digit;
					// A 52 px dial has three bands: the top 17 px step up, from 35 px down step
					// down, and the middle only selects. For example, a click at y+40 decrements.
					if (event.y() < y + 17) {
						incrementActive(1);
					} else if (event.y() >= y + 35) {
						incrementActive(-1);
					} else {
						playClick(0.98F);
					}
					return true;
				}
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (scrollY == 0.0) {
			return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
		}
		for (int row = 0; row < 2; row++) {
			if (row == 0 && !hasCurrentRow() || row == 1 && !hasNewRow()) {
				continue;
			}
			for (int digit = 0; digit < DIGITS; digit++) {
				if (inRect(mouseX, mouseY, dialX(digit), rowY(row), 38, 52)) {
					activeRow = row;
					activeDigit = digit;
					// Scrolling up (positive) raises the digit by one and scrolling down lowers
					// it, one step per event.
					incrementActive((int) Math.signum(scrollY));
					return true;
				}
			}
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	/**
	 * Draws the whole panel, dials, buttons and message. Its messageComponent call on each frame
	 * is what counts the lockout down and clears it once it ends.
	 */
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		extractTransparentBackground(graphics);
		int x = left();
		int y = top();
		int right = x + PANEL_WIDTH;
		int bottom = y + panelHeight();
		// Drop shadow offset 3 px right and 4 px down.
		graphics.fill(x + 3, y + 4, right + 3, bottom + 4, 0x8A000000);
		graphics.fill(x, y, right, bottom, diamond(0xFF3B4A50, 0xFF075660));
		graphics.fill(x + 1, y + 1, right - 1, y + 2, diamond(0xFF91A9AE, 0xFFF7D468));
		graphics.fill(x + 1, y + 2, x + 2, bottom - 1, diamond(0xFF6E858B, 0xFFA87919));
		graphics.fill(right - 2, y + 2, right - 1, bottom - 1, diamond(0xFF11191C, 0xFF01252D));
		graphics.fill(x + 2, bottom - 2, right - 1, bottom - 1, diamond(0xFF11191C, 0xFF01252D));
		graphics.fill(x + 3, y + 3, right - 3, bottom - 3, diamond(0xFF14262B, 0xFF01252D));
		graphics.fill(x + 5, y + 5, right - 5, y + 49, diamond(0xFF263C43, 0xFF043640));
		graphics.fill(x + 5, y + 49, right - 5, y + 51, diamond(0xFF4D7078, 0xFFA87919));
		graphics.fill(x + 5, y + 49, x + 72, y + 51, diamond(0xFF91BEC0, 0xFFF7D468));
		rivet(graphics, x + 10, y + 10);
		rivet(graphics, right - 14, y + 10);
		rivet(graphics, x + 10, bottom - 14);
		rivet(graphics, right - 14, bottom - 14);
		graphics.centeredText(font, title, width / 2, y + 17, diamond(0xFFFFE2A0, 0xFFF7D468));
		graphics.centeredText(font, Component.translatable("screen.upgraded-iron-chests.safe_rule"),
				width / 2, y + 34, diamond(0xFFC0D1D0, 0xFF8EDDE0));
		if (hasCurrentRow()) {
			// In change mode this row is labelled as the old code rather than the current
			// password.
			drawDialRow(graphics, 0, hasTwoRows()
					? "screen.upgraded-iron-chests.safe_old_code"
					: "screen.upgraded-iron-chests.safe_current_password", currentCode);
		}
		if (hasNewRow()) {
			drawDialRow(graphics, 1, "screen.upgraded-iron-chests.safe_new_password", newCode);
		}
		int actionY = bottom - 27;
		drawButton(graphics, x + 15, actionY, 96, 19, Component.translatable(
				mode == SafePasswordPromptPayload.CHANGE
						? "button.upgraded-iron-chests.safe_change"
						: "button.upgraded-iron-chests.safe_confirm"), true);
		drawButton(graphics, x + 121, actionY, 96, 19, Component.translatable("gui.cancel"), false);
		Component component = messageComponent();
		if (component != null) {
			// Placed 14 px above the buttons.
			graphics.centeredText(font, component, width / 2, actionY - 14, 0xFFE2A0A0);
		}
	}

	private void drawDialRow(GuiGraphicsExtractor graphics, int row, String label, int[] code) {
		int y = rowY(row);
		graphics.centeredText(font, Component.translatable(label), width / 2, y - 13, 0xFFE0B966);
		// Frame and inset behind the four dials, each 15 px inside the panel edges.
		graphics.fill(left() + 15, y - 2, left() + PANEL_WIDTH - 15, y + 54, 0xFF45636A);
		graphics.fill(left() + 16, y - 1, left() + PANEL_WIDTH - 16, y + 53, 0xFF13282E);
		for (int digit = 0; digit < DIGITS; digit++) {
			int x = dialX(digit);
			boolean selected = row == activeRow && digit == activeDigit;
			graphics.fill(x, y, x + 38, y + 52, selected ? 0xFFE1B85E : 0xFF49666C);
			graphics.fill(x + 2, y + 2, x + 36, y + 50, 0xFF1B343A);
			// Dark window for the digit, matching the middle click band from 17 to 35 px.
			graphics.fill(x + 4, y + 18, x + 34, y + 35, 0xFF0A1B20);
			int arrowColor = selected ? 0xFFFFE5AA : 0xFFD0A84E;
			// Arrows mark the increment and decrement bands that mouseClicked uses.
			triangle(graphics, x + 14, y + 6, true, arrowColor);
			triangle(graphics, x + 14, y + 41, false, arrowColor);
			graphics.centeredText(font, Component.literal(Integer.toString(code[digit])), x + 19, y + 22,
					selected ? 0xFFFFE5AA : 0xFFE4EEF0);
		}
	}

	private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int width, int height,
			Component message, boolean primary) {
		int frame = primary ? diamond(0xFFE0B966, 0xFFF7D468) : diamond(0xFF5A7E84, 0xFFA87919);
		int face = primary ? diamond(0xFF3B575E, 0xFF075660) : diamond(0xFF253E45, 0xFF043640);
		graphics.fill(x, y, x + width, y + height, frame);
		graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, face);
		graphics.fill(x + 3, y + 3, x + width - 3, y + 5, primary ? 0xFF769CA0 : 0xFF48666D);
		graphics.centeredText(font, message, x + width / 2, y + 6, 0xFFFFE8B0);
	}

	/**
	 * Half-open bounds, so a point on the right or bottom edge falls outside.
	 */
	private static boolean inRect(double mouseX, double mouseY, int x, int y, int width, int height) {
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}

	private static void triangle(GuiGraphicsExtractor graphics, int x, int y, boolean up, int color) {
		for (int row = 0; row < 8; row++) {
			// Eight rows of width 1..8 (reversed for down), each centred in 8 px; width 3 gets
			// offset 2 through integer division.
			int length = up ? row + 1 : 8 - row;
			int offset = (8 - length) / 2;
			graphics.fill(x + offset, y + row, x + offset + length, y + row + 1, color);
		}
	}

	private void rivet(GuiGraphicsExtractor graphics, int x, int y) {
		graphics.fill(x, y, x + 4, y + 4, 0xFF425E64);
		graphics.fill(x + 1, y + 1, x + 3, y + 3, 0xFFA8C9C9);
	}

	private void playClick(float pitch) {
		Minecraft.getInstance().getSoundManager().play(
				SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, pitch));
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Escape or E closes with the cancel click instead of the default key handling.
		if (event.key() == 256 || event.key() == 69) {
			playClick(0.82F);
			onClose();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void onClose() {
		// Returns to the parent, which for a null parent means back to the game.
		if (minecraft != null) {
			ModClientCompat.setScreen(minecraft, parent);
		}
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running while the prompt is open.
		return false;
	}
}
