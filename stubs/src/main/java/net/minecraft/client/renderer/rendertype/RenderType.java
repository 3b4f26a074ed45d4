// Stand-in for Minecraft's RenderType: how submitted geometry would be drawn, here its name and
// texture only.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}
