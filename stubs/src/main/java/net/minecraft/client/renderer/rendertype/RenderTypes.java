// Stand-in for Minecraft's RenderTypes: only what this mod calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType debugFilledBox() {
        return new RenderType("debug_filled_box", null);
    }
}
