// Stand-in for Minecraft's Transformation: a 4x4 affine matrix (row-major) applied to model space.
package com.mojang.math;

public record Transformation(float[] matrix) {
    /** A turn of the given degrees about the vertical axis through the point (x, y, z). */
    public static Transformation rotationYAround(float degrees, float x, float y, float z) {
        double a = Math.toRadians(degrees);
        float c = (float) Math.cos(a);
        float s = (float) Math.sin(a);
        // p' = R (p - o) + o, with R turning +X toward -Z for positive angles.
        return new Transformation(new float[] {
                c, 0, s, x - c * x - s * z,
                0, 1, 0, 0,
                -s, 0, c, z + s * x - c * z,
                0, 0, 0, 1
        });
    }
}
