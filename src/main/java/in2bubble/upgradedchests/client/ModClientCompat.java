package in2bubble.upgradedchests.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderHighlightEvent;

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

    public static boolean isPrimaryMouseButton(MouseButtonEvent event) {
        return event.button() == 1;
    }

    public static RenderType getXrayLines() {
        return RenderTypes.debugFilledBox();
    }

    public static RenderType getXrayBox() {
        return RenderTypes.debugFilledBox();
    }

    /**
     * The box and line renderers share one translation to (x, y, z). The box geometry is submitted
     * before the lines.
     */
    public static void setHighlightRenderer(RenderHighlightEvent event,
                                            RenderType boxType,
                                            RenderType lineType,
                                            BiConsumer<PoseStack.Pose, VertexConsumer> boxRenderer,
                                            BiConsumer<PoseStack.Pose, VertexConsumer> lineRenderer,
                                            double x,
                                            double y,
                                            double z) {
        event.setCustomRenderer((collector, stack, state) -> {
            // Push and pop keep the translation local to this highlight, so later geometry using
            // the same stack is not offset.
            stack.pushPose();
            stack.translate(x, y, z);
            collector.submitCustomGeometry(stack, boxType, boxRenderer::accept);
            collector.submitCustomGeometry(stack, lineType, lineRenderer::accept);
            stack.popPose();
        });
    }
}
