/*
 * Shows a tooltip only after the same key has stayed hovered for 650 ms, with the timer kept
 * separately for each owner object. Callers work out a key on every frame and pass it to
 * showDelayed; a null key or empty tooltip removes the owner's state, so the next hover starts
 * over. The owners are held as weak keys, so their entries do not keep them alive. chestControlKey
 * and inside are the hit tests callers use to pick a key.
 */
package in2bubble.upgradedironchests.client;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

final class ModUiTooltips {
    private static final long HOVER_DELAY_MS = 650L;
    /**
     * Access is synchronized on the map itself because WeakHashMap is not thread-safe.
     */
    private static final Map<Object, HoverState> HOVER_STATES = new WeakHashMap<>();

    private record HoverState(String key, long startedAt) {
    }

    private ModUiTooltips() {
    }

    /**
     * Checks the areas in a fixed order, so the withdraw button wins if the two action buttons
     * overlap. A negative scrollX means there is no scroll bar, and an inverted top and bottom
     * give an empty area.
     */
    static String chestControlKey(
            int mouseX,
            int mouseY,
            int withdrawAllX,
            int depositAllX,
            int actionY,
            int scrollX,
            int scrollTop,
            int scrollBottom
    ) {
        if (inside(mouseX, mouseY, withdrawAllX, actionY, 11, 11)) {
            return "tooltip.upgraded-iron-chests.withdraw_all";
        }
        if (inside(mouseX, mouseY, depositAllX, actionY, 11, 11)) {
            return "tooltip.upgraded-iron-chests.deposit_into_open_chest";
        }
        if (scrollX >= 0 && inside(mouseX, mouseY, scrollX, scrollTop, 6, Math.max(0, scrollBottom - scrollTop))) {
            return "tooltip.upgraded-iron-chests.scroll_chest";
        }
        return null;
    }

    static void showDelayed(
            Object owner,
            GuiGraphicsExtractor graphics,
            Font font,
            String key,
            Component tooltip,
            int mouseX,
            int mouseY
    ) {
        if (key == null || tooltip == null) {
            clear(owner);
            return;
        }
        if (!isReady(owner, key)) {
            return;
        }
        graphics.setTooltipForNextFrame(font, tooltip, mouseX, mouseY);
    }

    static void showDelayed(
            Object owner,
            GuiGraphicsExtractor graphics,
            Font font,
            String key,
            List<Component> tooltip,
            int mouseX,
            int mouseY
    ) {
        if (key == null || tooltip == null || tooltip.isEmpty()) {
            clear(owner);
            return;
        }
        if (!isReady(owner, key)) {
            return;
        }
        graphics.setComponentTooltipForNextFrame(font, tooltip, mouseX, mouseY);
    }

    // A tooltip shows only after the same key has been hovered for the full delay
    private static boolean isReady(Object owner, String key) {
        // Takes the time from the monotonic nanosecond clock, so wall-clock changes do not affect
        // the delay. A hover that started at 1000 ms is not ready at 1600 but is ready at 1650. A
        // new key records its start time and shows nothing on that frame.
        long now = System.nanoTime() / 1_000_000L;
        synchronized (HOVER_STATES) {
            HoverState current = HOVER_STATES.get(owner);
            if (current == null || !current.key().equals(key)) {
                HOVER_STATES.put(owner, new HoverState(key, now));
                return false;
            }
            return now - current.startedAt() >= HOVER_DELAY_MS;
        }
    }

    private static void clear(Object owner) {
        synchronized (HOVER_STATES) {
            HOVER_STATES.remove(owner);
        }
    }

    /**
     * The ranges are half-open: x is inside and x + width is not, so adjacent areas never both
     * match one point.
     */
    static boolean inside(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
