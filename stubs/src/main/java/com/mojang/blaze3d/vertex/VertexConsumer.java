// Stand-in for Blaze3D's VertexConsumer: nothing reaches a GPU; each vertex is recorded with its
// position and normal already moved by the pose given.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();

    public static final class Vertex {
        public float x;
        public float y;
        public float z;
        public int red;
        public int green;
        public int blue;
        public int alpha;
        public float u;
        public float v;
        public int overlay;
        public int light;
        public float normalX;
        public float normalY;
        public float normalZ;
    }

    public List<Vertex> vertices() {
        return vertices;
    }

    private Vertex current() {
        return vertices.getLast();
    }

    public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        float[] position = pose.transform(x, y, z, 1);
        Vertex vertex = new Vertex();
        vertex.x = position[0];
        vertex.y = position[1];
        vertex.z = position[2];
        vertices.add(vertex);
        return this;
    }

    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        current().red = red;
        current().green = green;
        current().blue = blue;
        current().alpha = alpha;
        return this;
    }

    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    public VertexConsumer setOverlay(int overlay) {
        current().overlay = overlay;
        return this;
    }

    public VertexConsumer setLight(int light) {
        current().light = light;
        return this;
    }

    public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        // The normal is not rescaled to unit length here, unlike Minecraft's setNormal, which
        // normalizes it after the transform.
        float[] normal = pose.transform(x, y, z, 0);
        current().normalX = normal[0];
        current().normalY = normal[1];
        current().normalZ = normal[2];
        return this;
    }
}
