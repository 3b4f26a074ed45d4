// Stand-in for Minecraft's ModelFeatureRenderer: only its crack overlay record.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    /** How far a block is broken, 0 to 9. */
    public record CrumblingOverlay(int progress) {
    }
}
