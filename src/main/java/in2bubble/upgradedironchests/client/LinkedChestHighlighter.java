package in2bubble.upgradedironchests.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.phys.Vec3;

/**
 * Marks the chest found by "locate" (and the other half of a double chest) with a see-through box
 * and its outline, drawn through walls every frame until a new target, or null, replaces it.
 */
public final class LinkedChestHighlighter {
    private static final int BOX_COLOR = 0x4033CCFF;
    private static final int LINE_COLOR = 0xE033CCFF;
    /** The box stands a little proud of the block, so it never fights with the chest's faces. */
    private static final float INFLATE = 0.002F;
    private static final float LINE_WIDTH = 0.02F;

    private static GlobalPos target;
    private static GlobalPos partner;

    private LinkedChestHighlighter() {
    }

    public static void initialize() {
        WorldRenderEvents.AFTER_ENTITIES.register(LinkedChestHighlighter::render);
        // A highlight from one world must not show up in the next.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> setTarget(null, null));
    }

    /**
     * A null target clears the highlight; a null partner marks a single chest.
     */
    public static void setTarget(GlobalPos target, GlobalPos partner) {
        LinkedChestHighlighter.target = target;
        LinkedChestHighlighter.partner = target == null ? null : partner;
    }

    private static void render(WorldRenderContext context) {
        Minecraft client = Minecraft.getInstance();
        if (target == null || client.level == null) {
            return;
        }
        Vec3 camera = ModClientCompat.getCameraPosition(client);
        for (GlobalPos pos : partner == null ? new GlobalPos[] {target} : new GlobalPos[] {target, partner}) {
            // Chests in another dimension are not drawn.
            if (pos.dimension().equals(client.level.dimension())) {
                draw(context, pos.pos(), camera);
            }
        }
    }

    /**
     * The box geometry is submitted before the lines, both under one translation to the block.
     */
    private static void draw(WorldRenderContext context, BlockPos pos, Vec3 camera) {
        PoseStack stack = context.matrices();
        stack.pushPose();
        stack.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
        context.commandQueue().submitCustomGeometry(stack, ModClientCompat.getXrayBox(),
                (pose, consumer) -> box(pose, consumer, -INFLATE, -INFLATE, -INFLATE, 1 + INFLATE, 1 + INFLATE, 1 + INFLATE, BOX_COLOR));
        context.commandQueue().submitCustomGeometry(stack, ModClientCompat.getXrayLines(), LinkedChestHighlighter::outline);
        stack.popPose();
    }

    /**
     * The twelve edges of the block, each a thin box along one axis.
     */
    private static void outline(PoseStack.Pose pose, VertexConsumer consumer) {
        float min = -INFLATE - LINE_WIDTH / 2;
        float max = 1 + INFLATE + LINE_WIDTH / 2;
        for (int axis = 0; axis < 3; axis++) {
            for (int corner = 0; corner < 4; corner++) {
                float[] low = new float[3];
                float[] high = new float[3];
                // The two other axes sit at the low or high side, as the corner's two bits say.
                int bit = 0;
                for (int other = 0; other < 3; other++) {
                    if (other == axis) {
                        low[other] = min;
                        high[other] = max;
                    } else {
                        float side = (corner >> bit++ & 1) == 0 ? min : max - LINE_WIDTH;
                        low[other] = side;
                        high[other] = side + LINE_WIDTH;
                    }
                }
                box(pose, consumer, low[0], low[1], low[2], high[0], high[1], high[2], LINE_COLOR);
            }
        }
    }

    private static void box(PoseStack.Pose pose, VertexConsumer consumer,
                            float x0, float y0, float z0, float x1, float y1, float z1, int argb) {
        float[][] faces = {
                {x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0},
                {x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1},
                {x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0},
                {x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1},
                {x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0},
                {x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1}
        };
        for (float[] face : faces) {
            for (int i = 0; i < 12; i += 3) {
                consumer.addVertex(pose, face[i], face[i + 1], face[i + 2])
                        .setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
            }
        }
    }
}
