/*
 * Draws the safe chest from a JSON model of boxes that is loaded once in the constructor.
 * extractRenderState copies facing, openness, light and break progress into a
 * SafeChestRenderState. submit turns that openness into a door angle and queues renderGeometry,
 * which walks the elements and hands each of their six sides to emitFace. emitFace rotates the
 * corners and normals, swings door-group parts about the door pivot, and writes four vertices per
 * face.
 */
package in2bubble.upgradedironchests.client.renderer;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import in2bubble.upgradedironchests.block.entity.SafeChestBlockEntity;

import java.io.Reader;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.ChestRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.phys.Vec3;

public class SafeChestRenderer<T extends SafeChestBlockEntity> implements BlockEntityRenderer<T, SafeChestRenderState> {
    private static final Identifier DEFAULT_TEXTURE = Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/block/safe_chest.png");
    private static final Identifier DEFAULT_GEOMETRY = Identifier.fromNamespaceAndPath("upgraded-iron-chests", "safe/forest_safe_geometry.json");
    /**
     * Only elements whose group equals this string swing with the door, and all other elements
     * stay fixed.
     */
    private static final String DOOR_GROUP = "02_door_pivot_left";

    private final Identifier texture;
    private final Identifier geometryId;
    /**
     * Parsed model shared by every draw of this renderer, holding pixel-unit boxes, texture size
     * and the door pivot.
     */
    private final Geometry geometry;

    public SafeChestRenderer(BlockEntityRendererProvider.Context context) {
        this(context, DEFAULT_TEXTURE, DEFAULT_GEOMETRY);
    }

    protected SafeChestRenderer(BlockEntityRendererProvider.Context context, Identifier texture, Identifier geometryId) {
        this.texture = texture;
        this.geometryId = geometryId;
        // Loads geometry eagerly, so a missing or malformed file fails renderer construction
        // rather than the first frame.
        this.geometry = loadGeometry();
    }

    @Override
    public SafeChestRenderState createRenderState() {
        return new SafeChestRenderState();
    }

    @Override
    public void extractRenderState(
            T safe,
            SafeChestRenderState state,
            float partialTick,
            Vec3 cameraPosition,
            ModelFeatureRenderer.CrumblingOverlay breakProgress
    ) {
        // extractBase fills the shared fields that submit relies on, including lightCoords and
        // breakProgress.
        BlockEntityRenderState.extractBase(safe, state, breakProgress);
        state.facing = safe.getBlockState().getValue(ChestBlock.FACING);
        state.open = safe.getOpenNess(partialTick);
    }

    @Override
    public void submit(SafeChestRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState cameraState) {
        pose.pushPose();
        pose.mulPose(ChestRenderer.modelTransformation(state.facing.getOpposite()));

        // Ease-out cubic: fast start, slow finish. For open 0.5, 1 - 0.5^3 = 0.875, giving 91.875
        // degrees; open 0 gives 0 and open 1 gives the full 105.
        float eased = 1.0F - (float) Math.pow(1.0F - state.open, 3.0);
        float doorAngle = eased * 105.0F;
        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(texture),
                (entry, consumer) -> renderGeometry(entry, consumer, state.lightCoords, doorAngle));

        if (state.breakProgress != null) {
            // Clamps the crumbling stage into the destroy texture list: progress -1 becomes 0, and
            // anything past the last index becomes that index.
            int stage = Math.max(0, Math.min(ModelBakery.DESTROY_TYPES.size() - 1, state.breakProgress.progress()));
            // Re-emits the same door-posed geometry with the destroy-stage render type on
            // collector order 1, separate from the base pass.
            collector.order(1).submitCustomGeometry(pose,
                    ModelBakery.DESTROY_TYPES.get(stage),
                    (entry, consumer) -> renderGeometry(entry, consumer, state.lightCoords, doorAngle));
        }
        pose.popPose();
    }

    private void renderGeometry(PoseStack.Pose pose, VertexConsumer consumer, int light, float doorAngle) {
        // Index matters: it sets each element's depth bias, so reordering elements in the JSON
        // changes which coplanar layer wins.
        for (int elementIndex = 0; elementIndex < geometry.elements.size(); ++elementIndex) {
            Element element = geometry.elements.get(elementIndex);
            // Raised coplanar layers are separated by a tiny per-part normal offset so the
            // depth buffer has one dominant surface instead of an unstable tie.
            float depthBias = (elementIndex + 1) * 0.0002F;
            // With that bias, element 0 shifts 0.0002 pixels out along each face normal and
            // element 4 shifts 0.001, so later elements sit slightly outside earlier ones.
            float[] min = element.from;
            float[] max = element.to;
            // Each side passes four corners whose order matches the uv corners built in emitFace,
            // plus the side's unrotated outward normal.
            emitFace(pose, consumer, light, element, "north", new float[][] {
                    {max[0], max[1], min[2]}, {max[0], min[1], min[2]},
                    {min[0], min[1], min[2]}, {min[0], max[1], min[2]}
            }, 0, 0, -1, doorAngle, depthBias);
            emitFace(pose, consumer, light, element, "south", new float[][] {
                    {min[0], max[1], max[2]}, {min[0], min[1], max[2]},
                    {max[0], min[1], max[2]}, {max[0], max[1], max[2]}
            }, 0, 0, 1, doorAngle, depthBias);
            emitFace(pose, consumer, light, element, "east", new float[][] {
                    {max[0], max[1], max[2]}, {max[0], min[1], max[2]},
                    {max[0], min[1], min[2]}, {max[0], max[1], min[2]}
            }, 1, 0, 0, doorAngle, depthBias);
            emitFace(pose, consumer, light, element, "west", new float[][] {
                    {min[0], max[1], min[2]}, {min[0], min[1], min[2]},
                    {min[0], min[1], max[2]}, {min[0], max[1], max[2]}
            }, -1, 0, 0, doorAngle, depthBias);
            emitFace(pose, consumer, light, element, "up", new float[][] {
                    {min[0], max[1], min[2]}, {min[0], max[1], max[2]},
                    {max[0], max[1], max[2]}, {max[0], max[1], min[2]}
            }, 0, 1, 0, doorAngle, depthBias);
            emitFace(pose, consumer, light, element, "down", new float[][] {
                    {min[0], min[1], max[2]}, {min[0], min[1], min[2]},
                    {max[0], min[1], min[2]}, {max[0], min[1], max[2]}
            }, 0, -1, 0, doorAngle, depthBias);
        }
    }

    private void emitFace(PoseStack.Pose pose, VertexConsumer consumer, int light, Element element, String side,
                          float[][] corners, float nx, float ny, float nz,
                          float doorAngle, float depthBias) {
        Face face = element.faces.get(side);
        // Sides that are absent from the JSON, or present without uv, are not drawn, which lets
        // the model omit hidden faces.
        if (face == null || face.uv == null) {
            return;
        }
        // face.uv is [u0, v0, u1, v1] in texture pixels; corners 0 to 3 take (u0,v0), (u0,v1),
        // (u1,v1) and (u1,v0), matching the corner order passed in.
        float[][] uv = {
                {face.uv[0], face.uv[1]}, {face.uv[0], face.uv[3]},
                {face.uv[2], face.uv[3]}, {face.uv[2], face.uv[1]}
        };
        // Normals get the same X-then-Y-then-Z element rotation as the points but no translation,
        // then the door swing if it applies, so lighting follows the moved face.
        float[] normal = rotateVector(new float[]{nx, ny, nz}, element.rotation);
        if (DOOR_GROUP.equals(element.group)) {
            normal = rotateY(normal, doorAngle);
        }
        for (int i = 0; i < 4; ++i) {
            // Element rotation is applied first, about element.origin; door parts are then swung
            // about the shared door pivot, so tilted parts still hinge together.
            float[] point = rotatePoint(corners[i], element.origin, element.rotation);
            if (DOOR_GROUP.equals(element.group)) {
                point = rotatePointY(point, geometry.doorPivot, doorAngle);
            }
            // Dividing by 16 converts model pixels to block units after the bias nudge; for UVs, a
            // u of 16 on a 64-wide texture becomes 0.25.
            consumer.addVertex(pose,
                            (point[0] + normal[0] * depthBias) / 16.0F,
                            (point[1] + normal[1] * depthBias) / 16.0F,
                            (point[2] + normal[2] * depthBias) / 16.0F)
                    .setColor(255, 255, 255, 255)
                    .setUv(uv[i][0] / geometry.textureWidth, uv[i][1] / geometry.textureHeight)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, normal[0], normal[1], normal[2]);
        }
    }

    /**
     * Rotates about origin by translating to it, rotating on X, Y and then Z in degrees, and
     * translating back; origin and rotation each need three entries.
     */
    private static float[] rotatePoint(float[] point, float[] origin, float[] rotation) {
        float[] out = {point[0] - origin[0], point[1] - origin[1], point[2] - origin[2]};
        out = rotateX(out, rotation[0]);
        out = rotateY(out, rotation[1]);
        out = rotateZ(out, rotation[2]);
        return new float[]{out[0] + origin[0], out[1] + origin[1], out[2] + origin[2]};
    }

    private static float[] rotateVector(float[] vector, float[] rotation) {
        return rotateZ(rotateY(rotateX(vector, rotation[0]), rotation[1]), rotation[2]);
    }

    private static float[] rotatePointY(float[] point, float[] origin, float degrees) {
        float[] shifted = {point[0] - origin[0], point[1] - origin[1], point[2] - origin[2]};
        float[] rotated = rotateY(shifted, degrees);
        return new float[]{rotated[0] + origin[0], rotated[1] + origin[1], rotated[2] + origin[2]};
    }

    private static float[] rotateX(float[] p, float degrees) {
        double a = Math.toRadians(degrees), c = Math.cos(a), s = Math.sin(a);
        return new float[]{p[0], (float) (p[1] * c - p[2] * s), (float) (p[1] * s + p[2] * c)};
    }

    /**
     * Standard Y rotation computed in double into a new array: 90 degrees takes (1, 0, 0) to (0,
     * 0, -1).
     */
    private static float[] rotateY(float[] p, float degrees) {
        double a = Math.toRadians(degrees), c = Math.cos(a), s = Math.sin(a);
        return new float[]{(float) (p[0] * c + p[2] * s), p[1], (float) (-p[0] * s + p[2] * c)};
    }

    private static float[] rotateZ(float[] p, float degrees) {
        double a = Math.toRadians(degrees), c = Math.cos(a), s = Math.sin(a);
        return new float[]{(float) (p[0] * c - p[1] * s), (float) (p[0] * s + p[1] * c), p[2]};
    }

    /**
     * Reads the geometry id through the client resource manager and parses it with Gson; any
     * failure, including the missing-resource exception from orElseThrow, is wrapped into one
     * IllegalStateException.
     */
    private Geometry loadGeometry() {
        try (Reader reader = Minecraft.getInstance().getResourceManager().getResource(geometryId)
                .orElseThrow(() -> new IllegalStateException("Missing safe geometry: " + geometryId))
                .openAsReader()) {
            return new Gson().fromJson(reader, Geometry.class);
        } catch (Exception exception) {
            throw new IllegalStateException("Unable to load the safe model", exception);
        }
    }

    /**
     * Gson target for the geometry JSON; snake_case keys map through SerializedName, and other
     * fields map by their own names.
     */
    private static final class Geometry {
        @SerializedName("texture_width") float textureWidth;
        @SerializedName("texture_height") float textureHeight;
        /**
         * Point, in model pixels, that door-group elements rotate around on Y.
         */
        @SerializedName("door_pivot") float[] doorPivot;
        List<Element> elements;
    }
    private static final class Element {
        String name;
        String group;
        float[] from;
        float[] to;
        float[] origin;
        /**
         * Degrees about X, Y and Z, applied in that order around origin.
         */
        float[] rotation;
        /**
         * Keyed by side name (north, south, east, west, up, down), as looked up in emitFace.
         */
        Map<String, Face> faces;
    }
    private static final class Face {
        float[] uv;
    }
}
