// Stand-in for Fabric API's ScreenEvents: AFTER_INIT for every screen, and per-screen events
// (removed, after the background, after the whole screen is drawn) that start empty at each init.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class, listeners -> (client, screen, width, height) -> {
        for (AfterInit listener : listeners) {
            listener.afterInit(client, screen, width, height);
        }
    });

    private static final Map<Screen, PerScreen> SCREENS = new WeakHashMap<>();

    private ScreenEvents() {
    }

    record PerScreen(Event<Remove> remove, Event<AfterBackground> afterBackground, Event<AfterRender> afterRender,
                     Event<ScreenKeyboardEvents.AllowKeyPress> allowKeyPress) {
    }

    /**
     * In this stub the four events of a screen are made the first time any of them is asked for,
     * even before the screen was ever initialised, and a null screen is accepted because
     * WeakHashMap allows a null key. Fabric API instead rejects a null screen and throws when a
     * screen's events are asked for before its init.
     */
    static PerScreen of(Screen screen) {
        return SCREENS.computeIfAbsent(screen, key -> new PerScreen(
                EventFactory.createArrayBacked(Remove.class, listeners -> removed -> {
                    for (Remove listener : listeners) {
                        listener.onRemove(removed);
                    }
                }),
                EventFactory.createArrayBacked(AfterBackground.class, listeners -> (drawn, graphics, mouseX, mouseY, tickDelta) -> {
                    for (AfterBackground listener : listeners) {
                        listener.afterBackground(drawn, graphics, mouseX, mouseY, tickDelta);
                    }
                }),
                EventFactory.createArrayBacked(AfterRender.class, listeners -> (drawn, graphics, mouseX, mouseY, tickDelta) -> {
                    for (AfterRender listener : listeners) {
                        listener.afterRender(drawn, graphics, mouseX, mouseY, tickDelta);
                    }
                }),
                EventFactory.createArrayBacked(ScreenKeyboardEvents.AllowKeyPress.class, listeners -> (pressed, event) -> {
                    for (ScreenKeyboardEvents.AllowKeyPress listener : listeners) {
                        if (!listener.allowKeyPress(pressed, event)) {
                            return false;
                        }
                    }
                    return true;
                })));
    }

    /** Called by the stand-in Screen before each init: listeners from an earlier init are dropped. */
    public static void resetScreenEvents(Screen screen) {
        SCREENS.remove(screen);
    }

    public static Event<Remove> remove(Screen screen) {
        return of(screen).remove();
    }

    public static Event<AfterBackground> afterBackground(Screen screen) {
        return of(screen).afterBackground();
    }

    public static Event<AfterRender> afterRender(Screen screen) {
        return of(screen).afterRender();
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(Screen screen);
    }

    @FunctionalInterface
    public interface AfterBackground {
        void afterBackground(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }
}
