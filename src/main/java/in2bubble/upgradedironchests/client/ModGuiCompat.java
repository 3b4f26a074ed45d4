/*
 * Client-only forwarders to the GUI drawing context, so screens draw textures and tooltips through
 * one fixed signature. blit passes float texture coordinates together with the full texture size,
 * so the width-by-height region at (u, v) is read relative to an image of that size.
 */
package in2bubble.upgradedironchests.client;

import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
final class ModGuiCompat {
    private ModGuiCompat() {
    }

    static void blit(
            class_332 graphics,
            class_2960 texture,
            int x,
            int y,
            float u,
            float v,
            int width,
            int height,
            int textureWidth,
            int textureHeight
    ) {
        graphics.method_25290(texture, x, y, u, v, width, height, textureWidth, textureHeight);
    }

    static void showTooltip(class_332 graphics, class_327 font, class_2561 tooltip, int x, int y) {
        graphics.method_51438(font, tooltip, x, y);
    }

    /**
     * The list overload draws several text lines and supplies no extra tooltip content besides
     * them.
     */
    static void showTooltip(class_332 graphics, class_327 font, List<class_2561> tooltip, int x, int y) {
        graphics.method_51437(font, tooltip, Optional.empty(), x, y);
    }
}
