/*
 * Static helpers that route client screen access, camera position, primary mouse button checks and
 * render type lookups through one set of methods, so callers avoid touching these client internals
 * directly.
 */
package in2bubble.upgradedironchests.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.Vec3;

/**
 * Static pass-through helpers that put client screen, camera, input and render-type lookups in one
 * place for the rest of the client code.
 */
public final class ModClientCompat {
    private ModClientCompat() {
    }

    public static Screen getCurrentScreen(Minecraft client) {
        return client.gui.screen();
    }

    public static void setScreen(Minecraft client, Screen screen) {
        client.gui.setScreen(screen);
    }

    public static Vec3 getCameraPosition(Minecraft client) {
        return client.gameRenderer.mainCamera().position();
    }

    /**
     * Button index 0 is the primary button in GLFW numbering; every other index returns false.
     */
    public static boolean isPrimaryMouseButton(MouseButtonEvent event) {
        return event.button() == 0;
    }

    /**
     * Both x-ray lookups return the debug filled box render type, so lines and boxes are drawn
     * with the same render type.
     */
    public static RenderType getXrayLines() {
        return RenderTypes.debugFilledBox();
    }

    public static RenderType getXrayBox() {
        return RenderTypes.debugFilledBox();
    }
}
