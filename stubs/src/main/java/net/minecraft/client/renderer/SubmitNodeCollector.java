// Stand-in for Minecraft's SubmitNodeCollector: nothing is drawn; each submit is recorded with its
// render type, its order and the vertices its geometry produced (see submits()).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeCollector {
    private final List<Submit> submits;
    private final int order;

    public SubmitNodeCollector() {
        this(new ArrayList<>(), 0);
    }

    private SubmitNodeCollector(List<Submit> submits, int order) {
        this.submits = submits;
        this.order = order;
    }

    public record Submit(int order, RenderType renderType, List<VertexConsumer.Vertex> vertices) {
    }

    /** Every submit so far, oldest first. */
    public List<Submit> submits() {
        return submits;
    }

    /** The same collector, for geometry drawn after everything of a lower order. */
    public SubmitNodeCollector order(int order) {
        return new SubmitNodeCollector(submits, order);
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        VertexConsumer consumer = new VertexConsumer();
        renderer.render(poseStack.last().copy(), consumer);
        submits.add(new Submit(order, renderType, consumer.vertices()));
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
