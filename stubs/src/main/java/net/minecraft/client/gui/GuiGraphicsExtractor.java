// Stand-in for Minecraft's GuiGraphicsExtractor: nothing is drawn; every call is recorded, in
// order and in screen coordinates, so a test can read what a frame showed (see drawn()).
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final List<Drawn> drawn = new ArrayList<>();
    private int offsetX;
    private int offsetY;

    public sealed interface Drawn {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) implements Drawn {
        public boolean covers(int x, int y) {
            return x >= Math.min(x1, x2) && x < Math.max(x1, x2) && y >= Math.min(y1, y2) && y < Math.max(y1, y2);
        }
    }

    public record Blit(Identifier texture, int x, int y, float u, float v, int width, int height) implements Drawn {
    }

    public record Text(String text, int x, int y, int color) implements Drawn {
    }

    /** An item at x, y; decoration is the count text drawn over it, or null. */
    public record Item(ItemStack stack, int x, int y, String decoration) implements Drawn {
    }

    public record Tooltip(List<String> lines, int x, int y) implements Drawn {
    }

    /** Everything drawn so far, oldest first. */
    public List<Drawn> drawn() {
        return drawn;
    }

    public <T extends Drawn> List<T> drawn(Class<T> kind) {
        return drawn.stream().filter(kind::isInstance).map(kind::cast).toList();
    }

    /** Moves what is drawn next by x, y (the screens draw their labels relative to the panel). */
    public void translate(int x, int y) {
        offsetX += x;
        offsetY += y;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Fill(x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY, color));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        drawn.add(new Blit(texture, x + offsetX, y + offsetY, u, v, width, height));
    }

    /** As in the game, text whose colour has a zero alpha is not drawn. */
    public void text(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (color >>> 24 != 0) {
            drawn.add(new Text(text, x + offsetX, y + offsetY, color));
        }
    }

    public void text(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        text(font, text.getString(), x, y, color, dropShadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x - font.width(text) / 2, y, color, true);
    }

    public void item(ItemStack stack, int x, int y) {
        drawn.add(new Item(stack, x + offsetX, y + offsetY, null));
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y, String countText) {
        drawn.add(new Item(stack, x + offsetX, y + offsetY, countText));
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        drawn.add(new Tooltip(List.of(text.getString()), x, y));
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        drawn.add(new Tooltip(lines.stream().map(Component::getString).toList(), x, y));
    }
}
