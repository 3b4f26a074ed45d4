// Stand-in for the part of Minecraft's client that holds the open screen: setting a screen tells
// the old one it was removed (Fabric's remove event) and lays the new one out at the GUI size.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    /** The scaled GUI size of a 1920x1080 window at GUI scale 4. */
    public static final int WIDTH = 480;
    public static final int HEIGHT = 270;

    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        if (old != null) {
            ScreenEvents.remove(old).invoker().onRemove(old);
        }
        if (screen != null) {
            screen.init(minecraft, WIDTH, HEIGHT);
        }
    }
}
