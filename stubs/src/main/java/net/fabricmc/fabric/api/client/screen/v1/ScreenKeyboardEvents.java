// Stand-in for Fabric API's ScreenKeyboardEvents: a per-screen veto on key presses, asked before
// the screen's keyPressed runs.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {
    }

    public static Event<AllowKeyPress> allowKeyPress(Screen screen) {
        return ScreenEvents.of(screen).allowKeyPress();
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        /** False stops the key from reaching the screen. */
        boolean allowKeyPress(Screen screen, KeyEvent event);
    }
}
